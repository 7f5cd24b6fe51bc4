/*
 * A cyclic wheel picker over a fixed list of 34 names. It keeps the most recently chosen name for
 * callers to read through getSelected. Each wheel change updates that value and shows it in a
 * short toast. The sure, back and pass buttons only forward their view ids to the base fragment's
 * listener.
 */
package ydv.frags.acc;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import java.util.Arrays;
import java.util.List;

public class HwInfo3Frag extends Hwd_EventFrag {
	/**
	 * The default equals the list's first entry, which matches setCurrentItem(0). getSelected is
	 * therefore correct even if the wheel is never moved.
	 */
	private String selected = "北京";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bn_fg_rg4,null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		WheelView wheel = (WheelView) view.findViewById(R.id.h_r_wheel);
		// Cyclic mode lets scrolling past the last entry wrap to the first.
		wheel.setCyclic(true);
		final List<String> provinces = Arrays.asList("北京", "上海", "天津", "重庆",
				"河北", "山西", "辽宁", "吉林", "黑龙江",
				"内蒙古", "江苏", "浙江", "安徽", "福建",
				"江西", "山东", "河南", "湖北", "湖南",
				"广东", "广西", "海南", "四川", "贵州",
				"云南", "陕西", "宁夏", "甘肃", "青海",
				"新疆", "西藏", "台湾", "香港", "澳门");
		wheel.setAdapter(new ArrayWheelAdapter<>(provinces));
		wheel.setCurrentItem(0);
		wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// The index comes from the wheel adapter built on this same list, so it stays
				// within 0 to 33.
				selected = provinces.get(index);
				Toast.makeText(getActivity(), ""+provinces.get(index),Toast.LENGTH_SHORT).show();
			}
		});
		view.findViewById(R.id.h_r_sure).setOnClickListener(this);
		view.findViewById(R.id.h_r_back).setOnClickListener(this);
		view.findViewById(R.id.hw_info_pass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.sendEmptyMessage(v.getId());
			}
		});
	}

	@Override
	public void onClick(View v) {
		mListener.sendEmptyMessage(v.getId());
	}

	public String getSelected() {
		return selected;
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
