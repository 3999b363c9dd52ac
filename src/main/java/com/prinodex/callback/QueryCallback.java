package com.prinodex.callback;

/**
 * Reports the start of a query and its result with status, auth status, message and the user's
 * name and image.
 */
public interface QueryCallback {
    void onStart();
    void onResult(String status, String authstatus, String message, String name, String image);
}
