/*
 * A login screen whose agreement label doubles as a toggle and as two tappable links. The toggle
 * state is read from and written to the stored "RuleMark" boolean and mirrored in the label's
 * selected state. Each link starts the activity returned by actUtil.getSetAct with RuleMark extra
 * 17 or 18. The login button forwards its id to the base fragment's listener.
 */
package ydv.frags.acc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

public class HwLoginFrag extends Hwd_EventFrag {
	private TextView tAgree;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.hw_fg_login,null);
		initView(root);
		makeRule(root);
		return root;
	}

	private void initView(View view) {
		tAgree = (TextView) view.findViewById(R.id.bn_sp_rule);
		view.findViewById(R.id.bn_sp_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		mListener.sendEmptyMessage(v.getId());
	}

	/**
	 * Marks the label as agreed on screen only; the stored flag is not changed. It must run after
	 * onCreateView, because tAgree is assigned there.
	 */
	public void setAgree() {
		tAgree.setSelected(true);
	}

	private void makeRule(View view){
		// The label's initial state comes from the stored flag, which defaults to false when it is
		// absent.
		boolean agree = Hwj_AbSharedUtil.getBoolean(getActivity(), "RuleMark", false);
		tAgree.setSelected(agree);
		tAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle flips the stored value rather than the view state, then copies the
				// result onto the view.
				boolean mark = Hwj_AbSharedUtil.getBoolean(getActivity(),"RuleMark",false);
				Hwj_AbSharedUtil.putBoolean(getActivity(), "RuleMark",!mark);
				v.setSelected(!mark);
			}
		});
		SpannableStringBuilder builder = new SpannableStringBuilder("登陆注册即表示同意《用户服务协议》《用户隐私协议》");
		ClickableSpan span1 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent in = actUtil.getSetAct();
				in.putExtra("RuleMark", 17);
				startActivity(in);
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				ds.setColor(Color.parseColor("#F2DF1A"));
			}
		};
		// Covers characters 9 to 16, the first title. The flag only matters for later edits at the
		// span edges.
		builder.setSpan(span1,9,17,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ClickableSpan span2 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent in = actUtil.getSetAct();
				in.putExtra("RuleMark", 18);
				startActivity(in);
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				ds.setColor(Color.parseColor("#F2DF1A"));
			}
		};
		// Covers characters 17 to 24, the second bracketed title. Since the text is 25 characters
		// long, this span runs to the very end.
		builder.setSpan(span2,17,25,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tAgree.setText(builder);
		tAgree.setMovementMethod(LinkMovementMethod.getInstance());
		// Must come after setMovementMethod, which itself makes the TextView focusable and
		// clickable when a movement method is set.
		tAgree.setFocusable(false);
	}
}
