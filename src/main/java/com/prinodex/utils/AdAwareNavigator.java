package com.prinodex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.prinodex.callback.PlayCallback;
import com.prinodex.djsongshindi.LoginActivity;
import com.prinodex.djsongshindi.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helper of the screens: opens the item a row stands for (after the ad gate of the caller), checks
 * the network, builds the content server's requests and shows the common dialogs.
 */
public class AdAwareNavigator {
    // the names of the request's values, in the order the callers pass them
    private static final String[] KEYS = {"user_id", "id", "search_text", "search_type", "name", "phone",
            "message", "p8", "p9", "email", "password", "p12", "p13", "p14", "p15"};

    private final Context context;
    /**
     * Null with the one-argument constructor, so openItem, navigate and playSong need the
     * two-argument one.
     */
    private PlayCallback playCallback;

    public AdAwareNavigator(Context context) {
        this.context = context;
    }

    public AdAwareNavigator(Context context, PlayCallback playCallback) {
        this.context = context;
        this.playCallback = playCallback;
    }

    /**
     * opens the item at position: hands it to the screen's PlayCallback
     */
    public void openItem(int position, String type) {
        playCallback.onPlay(position, type);
    }

    public void navigate(int position, String type) {
        openItem(position, type);
    }

    public void playSong(int position, String type) {
        openItem(position, type);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when no network is active.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isOnline() {
        return isNetworkAvailable();
    }

    /**
     * the request of a content server method: the method, the page and the values the callers pass
     * in their places (2: an item's id, 3: the search text, 4: its type, 10: email, 11: password),
     * form-encoded. A file is not sent.
     */
    public String buildRequest(String method, int page, String userId, String id, String searchText, String searchType,
                               String name, String phone, String message, String p8, String p9, String email,
                               String password, String p12, String p13, String p14, String p15, File file) {
        // Must match KEYS one for one, 15 values in the same order; a mismatch sends a value under
        // the wrong key or goes out of bounds.
        String[] values = {userId, id, searchText, searchType, name, phone, message, p8, p9, email, password, p12, p13, p14, p15};
        // page is always sent, even 0. Example: "playlists" with page 2 and every value empty
        // gives "method=playlists&page=2".
        StringBuilder request = new StringBuilder("method=").append(encode(method)).append("&page=").append(page);
        for (int i = 0; i < KEYS.length; i++) {
            // Null and empty values are both left out, so the server cannot tell them apart.
            // Example: search text "a b" adds "&search_text=a+b".
            if (values[i] != null && !values[i].isEmpty()) {
                request.append('&').append(KEYS[i]).append('=').append(encode(values[i]));
            }
        }
        return request.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public Drawable getButtonBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // getDimension returns the size in pixels.
        drawable.setCornerRadius(context.getResources().getDimension(R.dimen.button_corner));
        return drawable;
    }

    public void setupWindow(Window window) {
        window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
    }

    public void setupWindowInsets(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * the ad SDK stand-ins load no banner, so its place stays hidden
     */
    public void showBannerAd(LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    public void showError(String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * the drawer's login item: logs out when logged in, else opens the login screen, which closes
     * back to this one
     */
    public void onLoginMenuClick() {
        Intent intent = new Intent(context, LoginActivity.class);
        if (AppConfig.isLoggedIn) {
            // Clears the saved login and the in-memory user together, so the next start's auth
            // check sends no login.
            new SessionManager(context).setLoggedIn(Boolean.FALSE);
            AppConfig.isLoggedIn = false;
            AppConfig.currentUser = null;
            // NEW_TASK with CLEAR_TASK drops every open screen, so none still shows the logged-out
            // user.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            ((Activity) context).finish();
        } else {
            intent.putExtra("from", "app");
            context.startActivity(intent);
        }
    }
}
