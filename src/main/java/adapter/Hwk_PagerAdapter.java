/*
 * Hands a fixed list of event fragments, with optional tab titles, to a ViewPager, one page per
 * list entry.
 */
package adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import frags.base.Hwd_EventFrag;

import java.util.List;

public class Hwk_PagerAdapter extends FragmentPagerAdapter {

	private List<Hwd_EventFrag> mFragments;
	private String[] mTitles;

	public Hwk_PagerAdapter(FragmentManager fm, List<Hwd_EventFrag> frag) {
		super(fm);
		this.mFragments = frag;
	}

	public Hwk_PagerAdapter(FragmentManager fm, List<Hwd_EventFrag> frag, String[] titles) {
		super(fm);
		this.mFragments = frag;
		this.mTitles = titles;
	}

	@Override
	public Fragment getItem(int pos) {
		return mFragments != null ? mFragments.get(pos) : null;
	}

	@Override
	public int getCount() {
		return mFragments != null ? mFragments.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// With a non-empty titles array, it must have an entry for every fragment position;
		// otherwise every tab gets an empty title.
		return mTitles != null && mTitles.length > 0 ? mTitles[position] : "";
	}

	/**
	 * Left empty so the base class never detaches a page's fragment when it scrolls out of range.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
