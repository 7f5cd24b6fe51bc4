package reviews.coverflow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 画廊效果的列表: a {@link CoverFlowLayoutManger} row that always comes to rest with one item
 * centred.
 */
public class Hwf_RecyclerCoverFlow extends RecyclerView {

    /**
     * Created in the constructor and never replaced; every setter below writes straight into it.
     */
    private CoverFlowLayoutManger mLayoutManger;

    public Hwf_RecyclerCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutManger = new CoverFlowLayoutManger();
        setLayoutManager(mLayoutManger);
    }

    /**
     * Side items turn towards the middle.
     */
    public void set3DItem(boolean d3) {
        mLayoutManger.m3DItem = d3;
        // requestLayout makes the changed flag show on the next layout pass, not only on the next
        // scroll.
        requestLayout();
    }

    /**
     * The row repeats without end in both directions.
     */
    public void setLoop() {
        mLayoutManger.mLoop = true;
        requestLayout();
    }

    /**
     * Side items lose colour.
     */
    public void setGreyItem(boolean greyItem) {
        mLayoutManger.mGreyItem = greyItem;
        requestLayout();
    }

    /**
     * Side items fade.
     */
    public void setAlphaItem(boolean alphaItem) {
        mLayoutManger.mAlphaItem = alphaItem;
        requestLayout();
    }

    public void setOnItemSelectedListener(CoverFlowLayoutManger.OnSelected listener) {
        // No layout is requested: the listener is only used when a scroll goes idle.
        mLayoutManger.mSelectedListener = listener;
    }

    /**
     * When a scroll stops between two items, the nearest one is scrolled to the middle; once an
     * item rests there it is reported as selected.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            // A snap ends in another idle state, which finds dx 0 and then reports. So the
            // listener only hears about an item once it is centred.
            int dx = mLayoutManger.getSnapDistance();
            if (dx != 0) {
                smoothScrollBy(dx, 0);
            } else {
                mLayoutManger.dispatchSelected();
            }
        }
    }
}
