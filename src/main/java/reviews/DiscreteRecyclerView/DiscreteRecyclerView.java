package reviews.DiscreteRecyclerView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that moves one item at a time and settles with that item centred. It lays itself out
 * (horizontal by default), so callers never set a layout manager.
 */
public class DiscreteRecyclerView extends RecyclerView {

    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper;
    private final List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();
    private int transitionTime = 150;
    /**
     * NO_POSITION until a centred item is first reported; onLayout keeps trying until then.
     */
    private int currentPosition = NO_POSITION;

    public DiscreteRecyclerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Snapping and notices use the field, so replacing the layout manager later leaves them on
        // this one.
        setLayoutManager(layoutManager);
        snapHelper = new PagerSnapHelper() {
            /**
             * A fling moves to the next item in transitionTime ms.
             */
            @Override
            protected LinearSmoothScroller createSnapScroller(final LayoutManager manager) {
                return new LinearSmoothScroller(context) {
                    @Override
                    protected void onTargetFound(View targetView, State state, Action action) {
                        int[] distance = calculateDistanceToFinalSnap(manager, targetView);
                        // The duration is fixed, so a longer snap moves faster.
                        action.update(distance[0], distance[1], transitionTime, new DecelerateInterpolator());
                    }
                };
            }
        };
        // Throws if another fling listener is already set on this view.
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation == DSVOrientation.HORIZONTAL
                ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
    }

    public void setItemTransitionTimeMillis(int millis) {
        // Read when a snap starts, so the change applies from the next snap.
        transitionTime = millis;
    }

    /**
     * The listener hears the centred item after the first layout with items and after every scroll
     * that settles on another item.
     */
    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> onItemChangedListener) {
        onItemChangedListeners.add(onItemChangedListener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super first, so children exist before looking for the centred one.
        super.onLayout(changed, l, t, r, b);
        // Once an item is known, later layouts such as data changes notify nothing until a scroll
        // settles.
        if (currentPosition == NO_POSITION) {
            notifyCurrentItem();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            notifyCurrentItem();
        }
    }

    /**
     * Listeners are raw, so a listener typed for another holder class fails with
     * ClassCastException when called.
     */
    @SuppressWarnings("unchecked")
    private void notifyCurrentItem() {
        View view = snapHelper.findSnapView(layoutManager);
        if (view == null) {
            return;
        }
        ViewHolder holder = getChildViewHolder(view);
        // NO_POSITION while adapter changes are pending; such a pass notifies nothing.
        int position = holder.getAdapterPosition();
        if (position != NO_POSITION && position != currentPosition) {
            currentPosition = position;
            for (OnItemChangedListener listener : onItemChangedListeners) {
                listener.onCurrentItemChanged(holder, position);
            }
        }
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {

        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public interface ScrollListener<T extends ViewHolder> {

        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        /**
         * @param viewHolder      the centred item's holder
         * @param adapterPosition its adapter position
         */
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }
}
