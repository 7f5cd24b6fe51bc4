package frags.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import java.util.Calendar;

import libs.model.Hwh_UserModel;

//关于我们
public class Hwc_AboutFrag extends Hwd_EventFrag {

	/**
	 * Tap-sequence progress: 0 untouched, 1 after the icon, 2 after icon then info; 3, 4 and 5
	 * mean a broken sequence, and no branch resets it to 0, so it stays broken until the fragment
	 * is recreated.
	 */
	private int mark = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
		@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hw_fg_about, null);
		initView(view, "关于我们");
		return view;
	}

	@Override
	protected void initView(View view, String title) {
		super.initView(view, title);
		TextView tv = (TextView)view.findViewById(R.id.tv_about_version);
		tv.setOnClickListener(this);
		TextView ti = (TextView)view.findViewById(R.id.tv_about_info);
		ti.setOnClickListener(this);
		view.findViewById(R.id.iv_about_icon).setOnClickListener(this);
		tv.setText(getVerName());
		ti.setText("如有任何问题，请联系我们 \n全国统一客服电话：010-55550100 \n工作时间：9:00-18:00 (周一至周日）\nCopyright @" + Calendar.getInstance().get(Calendar.YEAR));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_about_icon:
				mark = mark == 0 ? 1 : 5;
				break;
			case R.id.tv_about_info:
				mark = mark == 1 ? 2 : 4;
				break;
			case R.id.tv_about_version:
				// icon, info, version tapped in order shows the debug info
				if (mark == 2) {
					// mark stays 2 after the toast, so each further version tap shows it again.
					Toast.makeText(getActivity(), getMChannel() + "v:" + getVerName() + "s:" + Hwh_UserModel.getInstance().isPushOpen(), Toast.LENGTH_SHORT).show();
				} else {
					mark = 3;
				}
				break;
		}
	}
}
