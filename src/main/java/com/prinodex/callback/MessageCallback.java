/*
 * Signals a request's start, then only its result, success and message strings.
 */
package com.prinodex.callback;

public interface MessageCallback {
    public void onStart();

    public void onResult(String result, String success, String message);
}
