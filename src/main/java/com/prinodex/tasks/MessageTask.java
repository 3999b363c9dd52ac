package com.prinodex.tasks;

import com.prinodex.callback.MessageCallback;
import com.prinodex.utils.ApiTask;

import org.json.JSONObject;

/**
 * Sends a form to the content server (register, forgot password, suggestion) and reports its answer.
 */
public class MessageTask extends ApiTask {
    private final MessageCallback callback;

    public MessageTask(MessageCallback callback, String request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    /**
     * The answer's body is not read; only result, success and message reach the callback.
     */
    @Override
    protected void read(JSONObject answer) {
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result, success, message);
    }
}
