package com.dallalin.app.ui.activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore once each time the last visible position comes within visibleThreshold items of
 * the end. It waits for the item count to grow before it can fire again.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener{

	// The minimum amount of items to have below your current scroll position before loading more.
	private int visibleThreshold = 5;
	// The current offset index of data you have loaded
	private int currentPage = 0;
	// The total number of items in the dataset after the last load
	private int previousTotalItemCount = 0;
	// True if we are still waiting for the last set of data to load.
	private boolean loading = true;
	// Sets the starting page index
	private int startingPageIndex = 0;
	RecyclerView.LayoutManager mLayoutManager;
	
	public EndlessRecyclerViewScrollListener(GridLayoutManager mLayoutManager) {
		this.mLayoutManager = mLayoutManager;
		// The threshold is counted in rows, so it is multiplied by the span count. Five rows of 3
		// spans gives 15 items.
		visibleThreshold = visibleThreshold * mLayoutManager.getSpanCount();

	}
	public EndlessRecyclerViewScrollListener(LinearLayoutManager mLayoutManager) {
		this.mLayoutManager = mLayoutManager;
	}
	public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager mLayoutManager) {
		this.mLayoutManager = mLayoutManager;
		visibleThreshold = visibleThreshold * mLayoutManager.getSpanCount();
	}
	
	   /**
	    * Returns the largest of the last visible positions across the spans, or 0 for an empty
	    * array.
	    */
	   public int getLastVisibleItem(int[] lastVisibleItemPositions) {
	        int maxSize = 0;
	        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
	            if (i == 0) {
	                maxSize = lastVisibleItemPositions[i];
	            }
	            else if (lastVisibleItemPositions[i] > maxSize) {
	                maxSize = lastVisibleItemPositions[i];
	            }
	        }
	        return maxSize;
	    }


	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		int totalItemCount = mLayoutManager.getItemCount();
		int lastVisibleItemPosition = 0;
		if (mLayoutManager instanceof StaggeredGridLayoutManager) {
			int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
		} else if (mLayoutManager instanceof GridLayoutManager) {
			   lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
		} else if (mLayoutManager instanceof LinearLayoutManager) {
			   lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
		}
	
		// If the total item count dropped below the previous one, assume the
		// list is invalidated and should be reset back to initial state
		if (totalItemCount < previousTotalItemCount) {
			this.currentPage = this.startingPageIndex;
			this.previousTotalItemCount = totalItemCount;
			// An empty list puts the listener back into waiting until the first page arrives.
			if (totalItemCount == 0) {
				this.loading = true;
			}
		}
		// If it’s still loading, we check to see if the dataset count has
		// changed, if so we conclude it has finished loading and update the
		// total item count.
		if (loading && (totalItemCount > previousTotalItemCount)) {
			loading = false;
			previousTotalItemCount = totalItemCount;
		}
	
		// If it isn’t currently loading, we check to see if we have breached
		// the visibleThreshold and need to reload more data.
		// If we do need to reload some more data, we execute onLoadMore to fetch the data.
		if (!loading && (lastVisibleItemPosition  + visibleThreshold) > totalItemCount) {
			currentPage++;
			onLoadMore(currentPage, totalItemCount, view);

			// Stays true until a later scroll sees a larger item count. If a load adds nothing, no
			// further page is requested.
			loading = true;
		}
	}
	
	// Resets the pagination state back to the starting page
	public void resetState() {
		this.currentPage = this.startingPageIndex;
		this.previousTotalItemCount = 0;
		this.loading = true;
	}
	
	// Defines the process for actually loading more data based on page
	public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

}
