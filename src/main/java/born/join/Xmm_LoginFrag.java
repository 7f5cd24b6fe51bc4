/*
 * Login screen with register and login buttons and an agreement line whose checked state is stored
 * under the RuleMark preference. Button clicks are forwarded to mListener by id. Tapping the
 * agreement text flips the stored flag and the view's selected state, while two clickable spans
 * inside it open the activity from actUtil.getSetAct with different RuleMark extras.
 */
package born.join;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import libs.utils.Hwj_AbSharedUtil;

/**
 * 登陆界面
 */

public class Xmm_LoginFrag extends Hwd_EventFrag {

    private TextView tAgree;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.hw_fg_login, null);
        initView(view);
        makeRule(view);
        return view;
    }

    private void initView(View view){
        tAgree=view.findViewById(R.id.h_rule);
        view.findViewById(R.id.h_regist).setOnClickListener(this);
        view.findViewById(R.id.h_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mListener.sendEmptyMessage(v.getId());
    }

    /**
     * Only marks the agreement view selected; the stored RuleMark flag is not written here.
     */
    public void setAgree(){
        tAgree.setSelected(true);
    }

    private void makeRule(View view){
        boolean ruleMark=Hwj_AbSharedUtil.getBoolean(getActivity(),"RuleMark",false);
        tAgree.setSelected(ruleMark);
        tAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored flag on every tap instead of the view state, so the view ends
                // up showing the inverted stored value.
                boolean ruleMark=Hwj_AbSharedUtil.getBoolean(getActivity(),"RuleMark",false);
                Hwj_AbSharedUtil.putBoolean(getActivity(),"RuleMark",!ruleMark);
                v.setSelected(!ruleMark);
            }
        });
        // The text has 21 characters; offsets 4 to 12 cover the first bracketed title and 13 to 21
        // the second, so changing the text means moving these offsets.
        SpannableStringBuilder stringBuilder=new SpannableStringBuilder("我已同意《用户服务协议》和《用户隐私协议》");
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent=actUtil.getSetAct();
                // The first span passes 17 and the second passes 18 under the same extra key.
                intent.putExtra("RuleMark",17);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#F2DF1A"));
            }
        };
        stringBuilder.setSpan(clickableSpan1,4,12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent=actUtil.getSetAct();
                intent.putExtra("RuleMark",18);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#F2DF1A"));
            }
        };
        stringBuilder.setSpan(clickableSpan2,13,21, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tAgree.setText(stringBuilder);
        // Without LinkMovementMethod the spans would be drawn but would not receive clicks.
        tAgree.setMovementMethod(LinkMovementMethod.getInstance());
        tAgree.setFocusable(false);
    }
}
