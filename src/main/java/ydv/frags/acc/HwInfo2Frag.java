/*
 * A single-choice row of status options inside one LinearLayout. Tapping a TextView child gives it
 * the hw_btn_sure background with white text and returns the previous pick to bn_btn_3 with black
 * text. If the tapped text is not empty, it is sent as message 103.
 */
package ydv.frags.acc;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

public class HwInfo2Frag extends Hwd_EventFrag {
	private TextView clicked;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bn_fg_rg3, null);
		initView(v);
		return v;
	}

	private void initView(View view) {
		view.findViewById(R.id.hw_info_pass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.sendEmptyMessage(v.getId());
			}
		});
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.hw_info_status);
		// Every direct child gets this listener. Non-TextView children are filtered out later, in
		// onClick.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			child.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (!(v instanceof TextView))
			return;
		TextView status = (TextView) v;
		// The highlight moves even when the text is empty. Only the message below depends on the
		// text being non-empty.
		if (clicked==null){
			status.setTextColor(Color.WHITE);
			status.setBackgroundResource(R.drawable.hw_btn_sure);
		}else {
			clicked.setTextColor(Color.BLACK);
			clicked.setBackgroundResource(R.drawable.bn_btn_3);
			status.setTextColor(Color.WHITE);
			status.setBackgroundResource(R.drawable.hw_btn_sure);
		}
		clicked = status;
		String text = status.getText().toString();
		if (!TextUtils.isEmpty(text))
			mListener.obtainMessage(103, text).sendToTarget();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
