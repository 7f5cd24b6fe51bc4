/*
 * Feeds a ViewPager an endless run of ad rows, each a text line with a leading icon, drawn in turn
 * from the two parallel arrays given to setData. Once both arrays are set, getCount reports
 * Integer.MAX_VALUE and instantiateItem folds each page position back into the arrays with a
 * modulo. Views removed in destroyItem are kept in a list and reused before any new layout is
 * inflated.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import java.util.ArrayList;

public class Hwk_Adapter extends PagerAdapter {

    private String[] ads;
    private int[] resources;
    private ArrayList<View> mCacheView;
    private Context context;

    public Hwk_Adapter(Context context) {
        this.context = context;
        mCacheView = new ArrayList<>();
    }

    public void setData(String[] ads, int[] resources) {
        this.ads = ads;
        this.resources = resources;
    }

    @Override
    public int getCount() {
        if (ads == null || resources == null) {
            return 0;
        }
        // Until setData has supplied both arrays the pager shows no pages; after that it can
        // scroll far in either direction.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mCacheView.add(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // The index comes from resources.length and is also used on ads, so ads must be at least
        // as long. With 3 icons, position 7 gives index 1.
        int index = position % resources.length;
        if (mCacheView.isEmpty()) {
            view = LayoutInflater.from(context).inflate(R.layout.hw_layout_item, null);
        } else {
            view = mCacheView.remove(0);
        }
        TextView item = (TextView) view.findViewById(R.id.tv_item_ad);
        item.setText(ads[index]);
        Drawable drawable = context.getResources().getDrawable(resources[index]);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置要显示的图标的位置
        item.setCompoundDrawables(drawable, null, null, null);
        container.addView(view);
        return view;
    }
}
