/*
 * Signals a start, then reports an item click by its list position.
 */
package com.prinodex.callback;

public interface ItemClickCallback {
    public void onStart();

    public void onItemClick(int position);
}
