/*
 * Signals a request's start, then three result strings and an int named favorite.
 */
package com.prinodex.callback;

public interface CountCallback {
    public void onStart();

    public void onResult(String result, String success, String message, int favorite);
}
