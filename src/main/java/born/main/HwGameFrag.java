/*
 * Opens the activity from actUtil.getBlowAct from either of two buttons, passing the extra blow=1
 * only for the rank button. After starting it, each button sends an Action_Chat notice through
 * Hwe_NotiSer.
 */
package born.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import sers.Hwe_NotiSer;

public class HwGameFrag extends Hwd_EventFrag{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.hw_fg_game,null);
        view.findViewById(R.id.h_g_rank).setOnClickListener(this);
        view.findViewById(R.id.h_g_blow).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // One intent is built per click, so the extra added for the rank button never carries over
        // to the other button.
        Intent intent = actUtil.getBlowAct();
        switch (v.getId()){
            case R.id.h_g_rank:
                intent.putExtra("blow",1);
                startActivity(intent);
                Hwe_NotiSer.notiMsg(getActivity(),"Action_Chat");
                break;
            case R.id.h_g_blow:
                startActivity(intent);
                Hwe_NotiSer.notiMsg(getActivity(),"Action_Chat");
                break;
        }
    }
}
