/*
 * Persists the login state and the remembered login details in a private SharedPreferences file
 * named "session". saveLoginDetails writes name, email, password and the remember flag together,
 * and setRememberMe(false) clears those three keys. The getters answer false or an empty string
 * for any key not stored. Every write uses apply, so it shows in memory at once and reaches disk
 * in the background.
 */
package com.prinodex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinodex.model.UserInfo;

/**
 * Keeps the login state and, when "remember me" is on, the login details in SharedPreferences.
 */
public class SessionManager {
    private static final String LOGGED_IN = "logged_in", REMEMBER = "remember_me", NAME = "name",
            EMAIL = "email", PASSWORD = "password";
    private final SharedPreferences preferences;

    public SessionManager(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * The details are written whatever remember is; only setRememberMe(false) removes them.
     */
    public void saveLoginDetails(UserInfo user, boolean remember, String password) {
        preferences.edit().putString(NAME, user.getName()).putString(EMAIL, user.getEmail())
                .putString(PASSWORD, password).putBoolean(REMEMBER, remember).apply();
    }

    /**
     * turning "remember me" off forgets the saved login details
     */
    public void setRememberMe(Boolean remember) {
        // The flag and the removals share one editor, so the single apply below commits them
        // together.
        SharedPreferences.Editor editor = preferences.edit().putBoolean(REMEMBER, remember);
        if (!remember) {
            editor.remove(NAME).remove(EMAIL).remove(PASSWORD);
        }
        editor.apply();
    }

    public boolean isRememberMe() {
        return preferences.getBoolean(REMEMBER, false);
    }

    public void setLoggedIn(Boolean loggedIn) {
        preferences.edit().putBoolean(LOGGED_IN, loggedIn).apply();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(LOGGED_IN, false);
    }

    public String getName() {
        // Answers "" until saveLoginDetails has run, or after "remember me" was turned off.
        return preferences.getString(NAME, "");
    }

    public String getEmail() {
        return preferences.getString(EMAIL, "");
    }

    public String getPassword() {
        return preferences.getString(PASSWORD, "");
    }
}
