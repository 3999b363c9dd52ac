package com.prinodex.tasks;

import com.prinodex.callback.QueryCallback;
import com.prinodex.utils.ApiTask;

import org.json.JSONObject;

/**
 * Asks the content server to log a user in (user_login); answers with the user's name and image.
 */
public class LoginRequestTask extends ApiTask {
    private final QueryCallback callback;
    /**
     * Stay "" unless read sets them; a missing key also reads as "", so the callback never gets
     * null.
     */
    private String name = "", image = "";

    public LoginRequestTask(QueryCallback callback, String request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void read(JSONObject answer) {
        name = answer.optString("name");
        image = answer.optString("image");
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result, success, message, name, image);
    }
}
