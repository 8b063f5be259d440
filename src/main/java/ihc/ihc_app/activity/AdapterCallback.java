package ihc.ihc_app.activity;

/**
 * How a list adapter tells its fragment that the user changed something in a row.
 */
public interface AdapterCallback {

    /**
     * A like or dislike changed the adapter's liked and disliked lists.
     */
    void onLike();

    /**
     * A star changed the adapter's favourites list.
     */
    void onStarClick();

    /**
     * The adapter's data is shown, so a loading dialog can close.
     */
    void hideProgressBar();
}
