/*
 * Fetches the app settings from the content server and copies them into AppConfig's static fields,
 * then reports done through the callback. With no network the callback fires at once and AppConfig
 * keeps its values. Otherwise an ApiTask posts an "app_settings" request, its read fills AppConfig
 * on the background thread, and onPostExecute reports done on the main thread whether the exchange
 * worked or failed.
 */
package com.prinodex.utils;

import android.content.Context;

import com.prinodex.callback.DoneCallback;

import org.json.JSONObject;

/**
 * Loads the app's settings from the content server into AppConfig (ad network and ids, ad frequency,
 * login enabled), then reports done. Offline, AppConfig keeps what it has.
 */
public class ContentLoader {
    private final AdAwareNavigator navigator;
    private final DoneCallback callback;

    public ContentLoader(Context context, DoneCallback callback) {
        this.navigator = new AdAwareNavigator(context);
        this.callback = callback;
    }

    public void load() {
        if (!navigator.isNetworkAvailable()) {
            callback.onDone();
            return;
        }
        // Only the method name and page 0 are set; every other field of buildRequest is blank or
        // null.
        new ApiTask(navigator.buildRequest("app_settings", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)) {
            @Override
            protected void read(JSONObject answer) {
                // Any ad_network other than "facebook", a missing key included (default "admob"),
                // selects the Google network. Each other key falls back to AppConfig's current
                // value, so a partial answer changes only the keys it has.
                AppConfig.isAdmob = !"facebook".equals(answer.optString("ad_network", "admob"));
                AppConfig.adAppId = answer.optString("ad_app_id", AppConfig.adAppId);
                AppConfig.interstitialAdId = answer.optString("interstitial_id", AppConfig.interstitialAdId);
                AppConfig.adShowFrequency = answer.optInt("ad_frequency", AppConfig.adShowFrequency);
                AppConfig.isInterstitialOn = answer.optBoolean("interstitial_on", AppConfig.isInterstitialOn);
                AppConfig.isLoginEnabled = answer.optBoolean("login_enabled", AppConfig.isLoginEnabled);
            }

            @Override
            protected void onPostExecute(String result) {
                // The result ("1" or "0") is not checked, so a failed or unreadable answer still
                // reports done.
                callback.onDone();
            }
        }.execute();
    }
}
