package com.prinodex.tasks;

import android.content.Context;

import com.prinodex.callback.StatusCallback;
import com.prinodex.model.UserInfo;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.ApiTask;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.SessionManager;

import org.json.JSONObject;

/**
 * The access check at the start: the content server verifies the saved login (auth_check); success
 * "-1" means it no longer accepts it. A guest sends no login. A saved login that is accepted logs the
 * user in again.
 */
public class AuthCheckTask extends ApiTask {
    private final StatusCallback callback;
    private final SessionManager session;
    private final boolean savedLogin;

    public AuthCheckTask(Context context, StatusCallback callback) {
        this(callback, new SessionManager(context), new AdAwareNavigator(context));
    }

    private AuthCheckTask(StatusCallback callback, SessionManager session, AdAwareNavigator navigator) {
        // Email and password are sent only for a logged-in session. A guest's request carries
        // neither key, because buildRequest leaves empty values out.
        super(navigator.buildRequest("auth_check", 0, "", "", "", "", "", "", "", "", "",
                session.isLoggedIn() ? session.getEmail() : "", session.isLoggedIn() ? session.getPassword() : "",
                "", "", "", "", null));
        this.callback = callback;
        this.session = session;
        // Fixed at construction; a logged-in session with an empty saved email counts as a guest.
        this.savedLogin = session.isLoggedIn() && !session.getEmail().isEmpty();
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void read(JSONObject answer) {
    }

    @Override
    protected void onPostExecute(String result) {
        // Only a completed request with success "1" logs in again; otherwise AppConfig is left
        // unchanged. The constant-first equals also copes with a null result.
        if (savedLogin && "1".equals(result) && "1".equals(success)) {
            // Image and phone are not restored from the session.
            AppConfig.currentUser = new UserInfo(session.getName(), "", session.getEmail(), "");
            AppConfig.isLoggedIn = true;
        }
        callback.onResult(result, success, message);
    }
}
