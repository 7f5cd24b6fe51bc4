/*
 * A two-option choice screen with a tappable name label. Every click is forwarded to the base
 * fragment's listener as an empty message keyed by the view id, and the two option views are kept
 * mutually exclusive through their selected state.
 */
package ydv.frags.acc;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

public class HwGenderFrag extends Hwd_EventFrag implements View.OnClickListener{
	private View woman,man;
	private TextView name;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hw_fg_gender,null);
		woman = view.findViewById(R.id.h_g_0);
		woman.setOnClickListener(this);
		man = view.findViewById(R.id.h_g_1);
		man.setOnClickListener(this);
		// The second option starts selected, so one option is always marked before the user taps.
		man.setSelected(true);
		view.findViewById(R.id.h_g_back).setOnClickListener(this);
		view.findViewById(R.id.h_g_enter).setOnClickListener(this);
		name = (TextView) view.findViewById(R.id.h_r_name);
		name.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Each click is forwarded first, including back, enter and the name label. Only the two
		// options then change the local selection.
		mListener.sendEmptyMessage(v.getId());
		if (v.getId()==R.id.h_g_0||v.getId()==R.id.h_g_1){
			woman.setSelected(v.getId()==R.id.h_g_0);
			man.setSelected(v.getId()==R.id.h_g_1);
		}
	}

	public void setName(String text) {
		// Skipped before onCreateView has run (name is still null) and for null or empty text, so
		// the current label stays.
		if (!TextUtils.isEmpty(text)&&name!=null){
			this.name.setText(text);
		}
	}
}
