package reviews.DiscreteRecyclerView;

/**
 * Scroll direction of a {@link DiscreteRecyclerView}.
 */
public enum DSVOrientation {
    /**
     * setOrientation maps these onto LinearLayoutManager.HORIZONTAL and VERTICAL.
     */
    HORIZONTAL, VERTICAL
}
