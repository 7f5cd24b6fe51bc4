/*
 * Hosts a two-page pager for topping up, with HwGiftFrag on page 0 and HwCardFrag on page 1,
 * switched by swiping or by tapping the two header titles. Both pages are built once in initView
 * and get the inherited mListener, so events they raise reach the same listener as this fragment.
 * The back icon closes the host activity.
 */
package born.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

public class HwPayFrag extends Hwd_EventFrag implements View.OnClickListener
{
	private TextView mTitle0, mTitle1;
	private ViewPager mViewPager;
	private HwGiftFrag presentFragment;
	private HwCardFrag vipFragment;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Inflated with no parent, so no layout params come from the container; initView must run
		// before the view is returned because it wires every listener.
		View view = inflater.inflate(R.layout.hw_act_userfee, null);

		initView(view);
		return view;
	}

	private void initView(View view)
	{
		view.findViewById(R.id.hw_ly_title).setVisibility(View.VISIBLE);
		view.findViewById(R.id.iv_common_back).setVisibility(View.VISIBLE);
		view.findViewById(R.id.iv_common_back).setOnClickListener(this);

		mTitle0 = (TextView) view.findViewById(R.id.title_tv_0);
		mTitle0.setText("充值玫瑰");
		mTitle0.setOnClickListener(this);

		mTitle1 = (TextView) view.findViewById(R.id.title_tv_1);
		mTitle1.setVisibility(View.VISIBLE);
		mTitle1.setText("充值VIP");
		mTitle1.setSelected(true);
		mTitle1.setOnClickListener(this);

		presentFragment = new HwGiftFrag();
		presentFragment.setListener(mListener);

		vipFragment = new HwCardFrag();
		vipFragment.setListener(mListener);

		// getItem hands back the same two prebuilt instances; any position other than 0 maps to
		// vipFragment, and getCount caps the pager at two pages.
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(this.getFragmentManager())
		{
			@Override
			public Fragment getItem(int position)
			{
				if (position == 0)
				{
					return presentFragment;
				}
				else
				{
					return vipFragment;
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
				// The selected flag goes to the title of the page not shown: position 0 leaves
				// mTitle0 unselected and mTitle1 selected, which matches the state set in
				// initView.
				mTitle0.setSelected(position != 0);
				mTitle1.setSelected(position != 1);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Ids other than the three handled ones fall through and do nothing.
		switch (v.getId())
		{
			case R.id.iv_common_back:
				getActivity().finish();
				break;
			case R.id.title_tv_0:
				changePage(0);
				break;
			case R.id.title_tv_1:
				changePage(1);
				break;
		}
	}

	public void changePage(int index)
	{
		// Ignores a request for the page already shown and any index of 2 or more, since the adapter
		// has only positions 0 and 1.
		if (mViewPager.getCurrentItem() != index && index < 2)
			mViewPager.setCurrentItem(index);
	}
}
