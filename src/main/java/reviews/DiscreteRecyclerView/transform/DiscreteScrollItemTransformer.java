package reviews.DiscreteRecyclerView.transform;

import android.view.View;

/**
 * Interface for a transformer of the RecyclerView items for visual effects depending on the item's position
 */
public interface DiscreteScrollItemTransformer {
    /**
     * Applies the transformation for an item
     *
     * @param item     item to be transformed
     * @param position current position of the item relative to the view's center
     */
    void transformItem(View item, float position);
}
