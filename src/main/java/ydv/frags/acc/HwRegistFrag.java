/*
 * Registration screen that forwards every click to its host through mListener, sending the clicked
 * view's id as the message code so the host decides what each button does. setInfo switches the
 * right button between an active and a greyed look and toggles whether it can be clicked.
 */
package ydv.frags.acc;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

public class HwRegistFrag extends Hwd_EventFrag implements View.OnClickListener {

    private ImageView avatar;
    private TextView  right;
    private String mAvatar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bn_fg_rg1,null);
        initView(view);

        return view;
    }

    private void initView(View view) {


        view.findViewById(R.id.h_r_back).setOnClickListener(this);
        avatar = view.findViewById(R.id.h_r_avatar);
        avatar.setOnClickListener(this);
        view.findViewById(R.id.h_r_left).setOnClickListener(this);
        right = view.findViewById(R.id.h_r_right);
        right.setOnClickListener(this);

        view.findViewById(R.id.hw_r_pass).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Every click is sent with no payload, only the view id as msg.what, so the receiver tells
        // the buttons apart purely by id.
        mListener.sendEmptyMessage(v.getId());
    }

    public ImageView getAvatar() {
        return avatar;
    }

    /**
     * infos needs at least six entries or indexing throws; the button is disabled if either index
     * 1 or 5 is null or empty, e.g. {"", "a", "", "", "", ""} disables it because index 5 is
     * empty.
     */
    public void setInfo(String[] infos) {
        if(TextUtils.isEmpty(infos[1]) || TextUtils.isEmpty(infos[5])){
            right.setBackgroundResource(R.drawable.hw_round_bw);
            right.setClickable(false);
        } else {
            right.setBackgroundResource(R.drawable.hw_round_b);
            right.setClickable(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mAvatar = "";
    }
}
