/*
 * A single-choice grid of text cells spread over seven LinearLayout blocks. Each block's row
 * children get this fragment as their click listener. A tap paints the chosen cell white on the
 * red_new colour and returns the previous cell to plain text. It then sends message 102 with the
 * cell's text to the base fragment's listener. A separate pass button is forwarded as an empty
 * message carrying its id.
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

public class HwInfo1Frag extends Hwd_EventFrag {
	/**
	 * The currently highlighted cell. It is null until the first non-empty cell is tapped, and it
	 * is the only cell that ever carries the highlight.
	 */
	private TextView mClicked;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bn_fg_rg2, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		view.findViewById(R.id.hw_info_pass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.sendEmptyMessage(v.getId());
			}
		});
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.hw_age_40);
		// Starts at index 1, so the first child of each block never gets a listener. Only
		// LinearLayout children are treated as rows, and inside a row only TextView children are
		// wired.
		for (int i = 1; i < layout.getChildCount(); i++) {
			if (!(layout.getChildAt(i) instanceof LinearLayout))
				continue;
			LinearLayout row = (LinearLayout) layout.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (!(row.getChildAt(j) instanceof TextView))
					continue;
				row.getChildAt(j).setOnClickListener(this);
			}
		}
		// The same wiring is repeated for each remaining block. Adding a block to the layout needs
		// another pass here, or its cells stay unclickable.
		layout = (LinearLayout) view.findViewById(R.id.hw_age_50);
		for (int i = 1; i < layout.getChildCount(); i++) {
			if (!(layout.getChildAt(i) instanceof LinearLayout))
				continue;
			LinearLayout row = (LinearLayout) layout.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (!(row.getChildAt(j) instanceof TextView))
					continue;
				row.getChildAt(j).setOnClickListener(this);
			}
		}
		layout = (LinearLayout) view.findViewById(R.id.hw_age_60);
		for (int i = 1; i < layout.getChildCount(); i++) {
			if (!(layout.getChildAt(i) instanceof LinearLayout))
				continue;
			LinearLayout row = (LinearLayout) layout.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (!(row.getChildAt(j) instanceof TextView))
					continue;
				row.getChildAt(j).setOnClickListener(this);
			}
		}
		layout = (LinearLayout) view.findViewById(R.id.hw_age_70);
		for (int i = 1; i < layout.getChildCount(); i++) {
			if (!(layout.getChildAt(i) instanceof LinearLayout))
				continue;
			LinearLayout row = (LinearLayout) layout.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (!(row.getChildAt(j) instanceof TextView))
					continue;
				row.getChildAt(j).setOnClickListener(this);
			}
		}
		layout = (LinearLayout) view.findViewById(R.id.hw_age_80);
		for (int i = 1; i < layout.getChildCount(); i++) {
			if (!(layout.getChildAt(i) instanceof LinearLayout))
				continue;
			LinearLayout row = (LinearLayout) layout.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (!(row.getChildAt(j) instanceof TextView))
					continue;
				row.getChildAt(j).setOnClickListener(this);
			}
		}
		layout = (LinearLayout) view.findViewById(R.id.hw_age_90);
		for (int i = 1; i < layout.getChildCount(); i++) {
			if (!(layout.getChildAt(i) instanceof LinearLayout))
				continue;
			LinearLayout row = (LinearLayout) layout.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (!(row.getChildAt(j) instanceof TextView))
					continue;
				row.getChildAt(j).setOnClickListener(this);
			}
		}
		layout = (LinearLayout) view.findViewById(R.id.hw_age_00);
		for (int i = 1; i < layout.getChildCount(); i++) {
			if (!(layout.getChildAt(i) instanceof LinearLayout))
				continue;
			LinearLayout row = (LinearLayout) layout.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (!(row.getChildAt(j) instanceof TextView))
					continue;
				row.getChildAt(j).setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!(v instanceof TextView))
			return;
		TextView clicked = (TextView) v;
		String text = clicked.getText().toString();
		// Cells with empty text are ignored entirely. They neither move the highlight nor send a
		// message.
		if (TextUtils.isEmpty(text))
			return;
		// On the first pick there is nothing to reset, so only the new cell is painted.
		if (mClicked == null) {
			clicked.setTextColor(Color.WHITE);
			clicked.setBackgroundColor(getResources().getColor(R.color.red_new));
			mClicked = clicked;
		} else {
			// Reads the new cell's colour before repainting it, while it still shows the
			// unselected colour. That colour is then copied back onto the previous cell to
			// un-highlight it.
			int textColor = clicked.getCurrentTextColor();
			mClicked.setTextColor(textColor);
			mClicked.setBackgroundColor(Color.TRANSPARENT);
			clicked.setTextColor(Color.WHITE);
			clicked.setBackgroundColor(getResources().getColor(R.color.red_new));
			mClicked = clicked;
		}
		// Message 102 carries the cell text as its object. It is sent on every valid tap,
		// including a repeat tap on the same cell.
		mListener.obtainMessage(102, text).sendToTarget();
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
