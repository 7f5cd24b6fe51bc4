/*
 * Gender choice screen with two mutually exclusive option views, the second one preselected, plus
 * back and enter buttons. Every click is forwarded to mListener by view id; for the two option
 * views the fragment then marks only the tapped one as selected.
 */
package born.join;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

/**
 * 性别
 */
public class Xmm_GenderFrag extends Hwd_EventFrag implements View.OnClickListener{

    private View woman;
    private View man;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.hw_fg_gender,null);

        woman=view.findViewById(R.id.h_g_0);
        woman.setOnClickListener(this);

        man=view.findViewById(R.id.h_g_1);
        man.setOnClickListener(this);
        man.setSelected(true);

        view.findViewById(R.id.h_g_back).setOnClickListener(this);
        view.findViewById(R.id.h_g_enter).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        mListener.sendEmptyMessage(v.getId());
        // Back and enter ids fall outside this check, so tapping them leaves the current choice
        // untouched.
        if (R.id.h_g_0==v.getId()||R.id.h_g_1==v.getId()){
            woman.setSelected(R.id.h_g_0==v.getId());
            man.setSelected(R.id.h_g_1==v.getId());
        }
    }
}
