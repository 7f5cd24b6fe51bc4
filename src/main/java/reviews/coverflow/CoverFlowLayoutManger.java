package reviews.coverflow;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lays the items out in one overlapping row, their centres half an item apart, with the selected
 * item in the middle and on top. Side items shrink and, when switched on, turn, fade and grey with
 * their distance from the middle. With loop on the row repeats without end.
 */
public class CoverFlowLayoutManger extends RecyclerView.LayoutManager {

    /**
     * Scrolled distance in px: item i (counting past the ends when looping) is centred when
     * mOffset == i * mInterval.
     */
    private int mOffset = 0;
    /**
     * 0 until the first layout measures an item; code that divides by it checks for 0 first.
     */
    private int mInterval;
    private int mItemWidth;
    private int mItemHeight;
    private int mSelected = RecyclerView.NO_POSITION;

    boolean mLoop;
    boolean m3DItem;
    boolean mGreyItem;
    boolean mAlphaItem;
    OnSelected mSelectedListener;

    public CoverFlowLayoutManger() {
        // With wrap_content the RecyclerView runs this layout during measure to size itself from
        // the items.
        setAutoMeasureEnabled(true);
    }

    public interface OnSelected {
        /**
         * @param position the adapter position of the centred item, 0..count-1
         */
        void onItemSelected(int position);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            // mSelected is kept, so onLayoutCompleted does not report again when items return.
            mOffset = 0;
            return;
        }
        if (!mLoop) {
            // Pulls the offset back when the list shrinks; before the first measure mInterval is
            // 0, so it becomes 0.
            mOffset = Math.min(mOffset, (state.getItemCount() - 1) * mInterval);
        }
        layoutItems(recycler, state.getItemCount());
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (mSelected == RecyclerView.NO_POSITION && state.getItemCount() > 0) {
            dispatchSelected();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0 || mInterval == 0) {
            return 0;
        }
        if (!mLoop) {
            // For example 3 items, interval 100, offset 150: dx 100 becomes 50, and the shortfall
            // tells RecyclerView the edge was hit.
            dx = Math.max(-mOffset, Math.min((state.getItemCount() - 1) * mInterval - mOffset, dx));
        }
        mOffset += dx;
        layoutItems(recycler, state.getItemCount());
        return dx;
    }

    /**
     * The scroll that centres the nearest item.
     */
    int getSnapDistance() {
        // For example offset 130, interval 100 gives -30; offset -130 gives 30.
        return mInterval == 0 ? 0 : Math.round((float) mOffset / mInterval) * mInterval - mOffset;
    }

    /**
     * Tells the listener when the centred item differs from the last one it heard.
     */
    void dispatchSelected() {
        int count = getItemCount();
        if (count == 0 || mInterval == 0) {
            return;
        }
        // Double modulo keeps looped negative offsets in range: offset -100, interval 100, 5 items
        // gives 4.
        int position = ((Math.round((float) mOffset / mInterval) % count) + count) % count;
        if (position != mSelected) {
            mSelected = position;
            if (mSelectedListener != null) {
                mSelectedListener.onItemSelected(position);
            }
        }
    }

    private void layoutItems(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        // Measured only once; callers must pass count > 0, since position 0 is fetched.
        if (mInterval == 0) {
            // All items share one size; it is read from the first one.
            View view = recycler.getViewForPosition(0);
            measureChildWithMargins(view, 0, 0);
            mItemWidth = getDecoratedMeasuredWidth(view);
            mItemHeight = getDecoratedMeasuredHeight(view);
            mInterval = Math.max(1, mItemWidth / 2);
            recycler.recycleView(view);
        }
        // Items within half the width plus one item of the middle can be seen.
        int center = Math.round((float) mOffset / mInterval);
        // For example width 1080, item 400, interval 200: 940 / 200 + 1 = 5 on each side.
        int side = (getWidth() / 2 + mItemWidth) / mInterval + 1;
        int first = center - side;
        int last = center + side;
        if (mLoop) {
            // A looping row shows each item at most once, so a short list shows fewer neighbours.
            first = center - Math.min(side, (count - 1) / 2);
            last = Math.min(last, first + count - 1);
        } else {
            first = Math.max(0, first);
            last = Math.min(count - 1, last);
        }
        // Items further from the middle are added first, so nearer ones are drawn over them.
        List<Integer> indexes = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            indexes.add(i);
        }
        final float current = (float) mOffset / mInterval;
        Collections.sort(indexes, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Float.compare(Math.abs(b - current), Math.abs(a - current));
            }
        });
        int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mItemHeight) / 2;
        for (int i : indexes) {
            // Maps a looped index to an adapter position, for example -1 with 5 items gives 4.
            View view = recycler.getViewForPosition(((i % count) + count) % count);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int left = centerX + i * mInterval - mOffset - mItemWidth / 2;
            layoutDecorated(view, left, top, left + mItemWidth, top + mItemHeight);
            transformItem(view, Math.min(2f, Math.abs(i - current)), Math.signum(i - current));
        }
        // Views scrolled out of sight go back to the pool.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    /**
     * @param distance how many items away from the middle, at most 2
     * @param side     -1 left of the middle, 1 right of it
     */
    private void transformItem(View view, float distance, float side) {
        // Scale 0.85 at 1 away, 0.7 at 2; alpha, when on, 0.7 and 0.4.
        float scale = 1 - 0.15f * distance;
        view.setScaleX(scale);
        view.setScaleY(scale);
        // Capped at 20 degrees from 1 away; the middle item, with side 0, stays flat.
        view.setRotationY(m3DItem ? -side * 20 * Math.min(1f, distance) : 0);
        view.setAlpha(mAlphaItem ? 1 - 0.3f * distance : 1);
        if (mGreyItem) {
            ColorMatrix matrix = new ColorMatrix();
            // Full colour in the middle, half at 1 away, grey at 2.
            matrix.setSaturation(1 - 0.5f * distance);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }
}
