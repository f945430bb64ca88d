package app.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when the scroll position comes within visibleThreshold items of the end. The
 * loading flag blocks repeat calls until the item count grows.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    public int visibleThreshold = 5;
    // The current offset index of data you have loaded
    public int currentPage = 0;
    // The total number of items in the dataset after the last load
    public int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    public boolean loading = true;
    // Sets the starting page index
    public int startingPageIndex = 1;

    public int firstVisibleItem;
    public int visibleItemCount;
    public int totalItemCount;

    public EndlessScrollListener() {
        reset();
    }

    /**
     * reset() does not touch visibleThreshold, so assigning it afterwards is enough.
     */
    public EndlessScrollListener(int visibleThreshold) {
        reset();
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * Reset all the attributes to init the pagination.
     */
    public void reset() {
        this.currentPage = this.startingPageIndex;
        this.firstVisibleItem = 0;
        this.totalItemCount = 0;
        this.visibleItemCount = 0;
        previousTotalItemCount = 0;
        this.loading = true;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        visibleItemCount = recyclerView.getChildCount();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        totalItemCount = layoutManager.getItemCount();

        if(layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        else if(layoutManager instanceof GridLayoutManager) {
            firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        else if(layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredManager = (StaggeredGridLayoutManager) layoutManager;
            int[] firstVisibleItemPositions = staggeredManager.findFirstVisibleItemPositions(null);
            // With no positions, -1 is used.
            firstVisibleItem = firstVisibleItemPositions.length > 0 ? firstVisibleItemPositions[0] : -1;
        }

        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading) {
            // loading starts true, so the first growth above 0 items clears it.
            if (totalItemCount > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (visibleThreshold > 0 && !loading && (totalItemCount - visibleItemCount)<= (firstVisibleItem + visibleThreshold)) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page);

}
