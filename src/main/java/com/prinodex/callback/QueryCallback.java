package com.prinodex.callback;

/**
 * Reports the start of a query and its result with status, auth status and raw data.
 */
public interface QueryCallback {
    void onStart();
    void onResult(String status, String authstatus, String query, String message, String data);
}
