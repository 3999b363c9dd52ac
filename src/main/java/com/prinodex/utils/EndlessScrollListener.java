package com.prinodex.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a list is scrolled near its end, or shows its end after new rows came.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // rows left below the last visible one when the next page is asked for
    private static final int THRESHOLD = 2;
    private final LinearLayoutManager layoutManager;
    /**
     * Page 1 counts as loaded already, so the first onLoadMore asks for page 2.
     */
    private int page = 1;
    // the item count at the last call and the adapter it was counted in
    private int lastTotal = 0;
    private RecyclerView.Adapter<?> lastAdapter;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    /**
     * Scrolling up (dy < 0) on its own never asks for a page.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // new rows laid out (dy 0) near the end ask too: rows that don't fill the list can't be scrolled
        boolean grew = total > (recyclerView.getAdapter() == lastAdapter ? lastTotal : 0);
        lastTotal = total;
        // A new adapter is compared against 0, so every row it brings counts as new.
        lastAdapter = recyclerView.getAdapter();
        // For example, with 10 rows and row 7 the last visible, 7 + 2 >= 9, so the next page is
        // asked for.
        if ((dy > 0 || grew) && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= total - 1) {
            // The page goes up on every call; this class never steps it back.
            onLoadMore(++page, total);
        }
    }
}
