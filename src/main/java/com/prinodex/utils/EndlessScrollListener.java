package com.prinodex.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a list is scrolled near its end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // rows left below the last visible one when the next page is asked for
    private static final int THRESHOLD = 2;
    private final LinearLayoutManager layoutManager;
    private int page = 1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() + THRESHOLD >= total - 1) {
            onLoadMore(++page, total);
        }
    }
}
