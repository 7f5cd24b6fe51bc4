/*
 * Shows a two-page pager in the child fragment manager, Bwa_LocalFrag at position 0 and
 * Bwa_FirstFrag at position 1, switched by swiping or by tapping two header titles. The shown
 * page's title is drawn at 24sp and the other at 18sp. Moving to page 1 asks Bwa_FirstFrag to load
 * its list, while page 0 is loaded by a handler that onStart starts and onStop cancels.
 */
package born.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwc_DialogFrag;

import libs.model.Hwh_UserModel;

import ydv.frags.home.Bwa_FirstFrag;
import ydv.frags.home.Bwa_LocalFrag;

public class HwTopicFrag extends Hwc_DialogFrag
{
	private TextView mTitle0, mTitle1;
	private ViewPager mViewPager;

	private Bwa_LocalFrag findFragment;
	private Bwa_FirstFrag firstFragment;

	// Retries every 500 ms until the local list fragment is attached, then loads it
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (findFragment.isAdded())
			{
				findFragment.loadList();
			}
			else
			{
				// Clearing pending messages first keeps at most one retry queued, so repeated
				// misses do not stack timers.
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.hw_act_home, null);

		initView(view);

		// mUserModel is read in onStart, which runs after onCreateView, so it is set before the
		// gender check.
		mUserModel = Hwh_UserModel.getInstance();
		return view;
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		// After recreation FragmentPagerAdapter reuses the fragments restored in the child manager
		// instead of calling getItem, so the new instances from initView are not the ones on
		// screen; these lines point the fields at the restored ones. The casts expect index 0 to
		// hold Bwa_LocalFrag and index 1 Bwa_FirstFrag.
		if (getChildFragmentManager().getFragments().size() == 2)
		{
			findFragment = (Bwa_LocalFrag)getChildFragmentManager().getFragments().get(0);
			firstFragment = (Bwa_FirstFrag)getChildFragmentManager().getFragments().get(1);
		}
	}

	private void initView(View view)
	{
		mTitle0 = (TextView) view.findViewById(R.id.title_tv_0);
		mTitle0.setText("发现");
		mTitle0.setOnClickListener(this);

		mTitle1 = (TextView) view.findViewById(R.id.title_tv_1);
		mTitle1.setVisibility(View.VISIBLE);
		mTitle1.setText("附近");
		mTitle1.setSelected(true);
		mTitle1.setOnClickListener(this);

		findFragment = new Bwa_LocalFrag();

		firstFragment = new Bwa_FirstFrag();

		FragmentPagerAdapter adapter = new FragmentPagerAdapter(this.getChildFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				if (position == 0)
				{
					return findFragment;
				}
				else
				{
					return firstFragment;
				}
			}
			@Override
			public int getCount()
			{
				return 2;
			}
		};

		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mViewPager.setAdapter(adapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{}
			@Override
			public void onPageSelected(int position)
			{
				mTitle0.setSelected(position != 0);
				mTitle1.setSelected(position != 1);
				// Only page 1 triggers a load here; page 0 gets its list from the handler.
				if (position == 1)
				{
					mTitle0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					mTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					firstFragment.loadList();
				}
				else
				{
					mTitle0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					mTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_tv_0:
				// Sizes are set at once for the tapped title; when the page really changes,
				// onPageSelected sets the same sizes again.
				mTitle0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				mTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				if(mViewPager.getCurrentItem()!=0)
					mViewPager.setCurrentItem(0);
				break;
			case R.id.title_tv_1:
				mTitle0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				mTitle1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				if(mViewPager.getCurrentItem()!=1)
					mViewPager.setCurrentItem(1);
				break;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// A gender of -1 or lower skips the load of the local list.
		if(mUserModel.getGender()>-1)
			mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		mHandler.removeMessages(0);
	}
}
