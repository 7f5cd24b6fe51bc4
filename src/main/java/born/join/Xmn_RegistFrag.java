/*
 * Profile completion screen showing avatar, name, age, height and income views; their clicks,
 * together with the back and header buttons, are forwarded to mListener by id. Values arrive
 * through setInfo, which fills non-empty fields, loads the avatar with Glide and enables the right
 * button only when both name and avatar are present. onResume sends message 10 to mListener, and
 * onPause clears the remembered avatar URL.
 */
package born.join;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

/**
 * 完善资料
 */

public class Xmn_RegistFrag extends Hwd_EventFrag implements View.OnClickListener {

    private TextView age;
    private TextView tall;
    private TextView income;
    private TextView name;
    private TextView right;
    private ImageView avatar;

    /**
     * Last avatar URL passed to Glide, used to skip reloading the same image; cleared in onPause.
     */
    private String mAvatar;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.hw_fg_des, null);
        initView(view);
        return view;
    }

    private void initView(View view){
        view.findViewById(R.id.h_r_back).setOnClickListener(this);
        avatar=view.findViewById(R.id.h_r_avatar);
        avatar.setOnClickListener(this);

        name=view.findViewById(R.id.h_r_name);
        name.setOnClickListener(this);
        age=view.findViewById(R.id.h_r_age);
        age.setOnClickListener(this);
        tall=view.findViewById(R.id.h_r_tall);
        tall.setOnClickListener(this);
        income=view.findViewById(R.id.h_r_income);
        income.setOnClickListener(this);

        view.findViewById(R.id.h_r_left).setOnClickListener(this);
        right=view.findViewById(R.id.h_r_right);
        right.setOnClickListener(this);
        // Placed after setOnClickListener, which turns clickability on, so the button starts
        // disabled.
        right.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        mListener.sendEmptyMessage(v.getId());
    }

    public ImageView getAvatar(){
        return avatar;
    }

    /**
     * infos needs at least 6 entries: 0 age, 1 name, 3 income, 4 height, 5 avatar URL; entry 2 is
     * not read. An empty entry keeps the current text.
     */
    public void setInfo(String[] infos){
        if (!TextUtils.isEmpty(infos[0])){
            age.setText(infos[0]);
        }
        if (!TextUtils.isEmpty(infos[1])){
            name.setText(infos[1]);
        }
        // Two calls with the same URL load the image once; after a pause clears mAvatar, the next
        // call with that URL loads it again.
        if (!TextUtils.isEmpty(infos[5])&&!TextUtils.equals(infos[5],mAvatar)){
            mAvatar=infos[5];
            Glide.with(this).load(infos[5]).placeholder(R.drawable.hw_ic_head).dontAnimate().into(avatar);
        }
        if (!TextUtils.isEmpty(infos[3])){
            income.setText(infos[3]);
        }
        if (!TextUtils.isEmpty(infos[4])){
            tall.setText(infos[4]);
        }
        // Age, height and income do not affect the button; name and avatar must both be non-empty
        // in this call, so a later call missing either disables it again even though the views
        // still show earlier values.
        if (!TextUtils.isEmpty(infos[1])&&!TextUtils.isEmpty(infos[5])){
            right.setBackgroundResource(R.drawable.hw_round_b);
            right.setClickable(true);
        }else{
            right.setBackgroundResource(R.drawable.hw_round_bw);
            right.setClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.sendEmptyMessage(10);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes the first setInfo after returning reload the avatar even when the URL is
        // unchanged.
        mAvatar="";
    }
}
