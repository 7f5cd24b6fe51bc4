package reviews.DiscreteRecyclerView.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import reviews.DiscreteRecyclerView.DiscreteRecyclerView;

/**
 * Wrapper for a {@link reviews.DiscreteRecyclerView.DiscreteRecyclerView.ScrollListener} which provides
 * {@link DiscreteRecyclerView.ScrollStateChangeListener}
 * interface implementation which delegates its calls to the corresponding methods
 * of {@link DiscreteRecyclerView.ScrollListener}
 *
 * @param <T> type of view holder of the DiscreteRecyclerView
 */
public class ScrollListenerAdapter<T extends RecyclerView.ViewHolder> implements DiscreteRecyclerView.ScrollStateChangeListener<T> {

    private DiscreteRecyclerView.ScrollListener<T> adaptee;

    public ScrollListenerAdapter(@NonNull DiscreteRecyclerView.ScrollListener<T> adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void onScroll(float scrollPositionOffset, int currentPosition, int newPosition,
                         @Nullable T currentHolder, @Nullable T newCurrent) {
        adaptee.onScroll(scrollPositionOffset, currentPosition, newPosition, currentHolder, newCurrent);
    }

    /**
     * Start and end events are dropped here; the wrapped listener only ever receives onScroll.
     */
    @Override
    public void onScrollStart(@NonNull T currentItemHolder, int adapterPosition) {

    }

    @Override
    public void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition) {

    }

    /**
     * Two adapters compare equal when they wrap equal listeners, so a second wrapper around the
     * same listener matches the first one.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ScrollListenerAdapter) {
            return adaptee.equals(((ScrollListenerAdapter) o).adaptee);
        } else {
            return super.equals(o);
        }
    }
}
