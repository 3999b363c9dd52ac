/*
 * Turns touches on a RecyclerView into row taps. Each intercepted event goes through a
 * GestureDetector, and when the detector reports a single tap over a child view, the callback
 * receives that child and its adapter position.
 */
package com.prinodex.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView's row with the row's position.
 */
public class ItemClickListener implements RecyclerView.OnItemTouchListener {
    public interface OnItemClickCallback {
        void onItemClick(View view, int position);
    }

    private final OnItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public ItemClickListener(Context context, OnItemClickCallback callback) {
        this.callback = callback;
        // Returning true from onSingleTapUp makes the detector's onTouchEvent answer true for the
        // ACTION_UP that ends a single tap, which is the test used below.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // child is null when the touch lands outside every row, and then no tap is reported.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            callback.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false never claims the gesture, so the list still scrolls and onTouchEvent
        // below is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
