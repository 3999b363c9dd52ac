package com.prinodex.utils;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.Function;

/**
 * Base of the loaders: posts a request that AdAwareNavigator built to the content server in the
 * background and reads its JSON answer. The result is "1" when the exchange worked, "0" when it failed;
 * success and message are the server's.
 */
public abstract class ApiTask extends AsyncTask<String, String, String> {
    private final String request;
    protected String success = "0", message = "";

    protected ApiTask(String request) {
        this.request = request;
    }

    /**
     * reads the lists of the answer
     */
    protected abstract void read(JSONObject answer) throws JSONException;

    @Override
    protected String doInBackground(String... params) {
        try {
            // The address is read when the task runs, not when it is built, so a serverUrl changed
            // before execute() is the one used.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.serverUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Output on makes this a POST, with the request as its form body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 fails without reading the body; success and message keep
            // "0" and "".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "0";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is decoded only once it is whole, so a UTF-8 character split across two
            // reads stays intact.
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            success = answer.optString("success");
            message = answer.optString("message");
            // A JSONException thrown by read still makes the result "0", though success and
            // message are already set.
            read(answer);
            return "1";
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * the items of the list under key, made by make; none when the answer has no such list
     */
    protected static <T> ArrayList<T> list(JSONObject answer, String key, Function<JSONObject, T> make) throws JSONException {
        ArrayList<T> items = new ArrayList<>();
        JSONArray list = answer.optJSONArray(key);
        // A missing key, or a value under it that is not an array, gives an empty list.
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(make.apply(list.getJSONObject(i)));
        }
        return items;
    }
}
