/*
 * Same shape as MessageCallback: a start signal, then three result strings.
 */
package com.prinodex.callback;

public interface StatusCallback {
    public void onStart();

    public void onResult(String result, String success, String message);
}
