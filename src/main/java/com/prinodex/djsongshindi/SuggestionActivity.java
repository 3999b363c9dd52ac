/*
 * Checks one text field and posts it as a suggestion request that AdAwareNavigator builds and
 * MessageTask runs; a blocking progress dialog covers the request, and the screen closes only on a
 * successful answer.
 */
package com.prinodex.djsongshindi;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prinodex.callback.MessageCallback;
import com.prinodex.tasks.MessageTask;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;

/**
 * Sends a suggestion (with the logged-in user's email, if any) to the server; closes once it is received.
 */
public class SuggestionActivity extends AppCompatActivity {
    EditText suggestionInput;

    //helper class - network check and requests
    AdAwareNavigator uiHelper;

    //for displaying loading progress
    ProgressDialog progressDialog;

    private void sendSuggestion() {
        // Trimmed, so a suggestion of only spaces counts as empty and is never sent.
        String message = suggestionInput.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            suggestionInput.setError(getString(R.string.cannot_empty));
            suggestionInput.requestFocus();
            return;
        }
        // Checked after the text, so an empty field is reported even while offline.
        if (!uiHelper.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return;
        }
        // A guest, or a login without a user object, sends an empty email instead.
        String email = AppConfig.currentUser != null ? AppConfig.currentUser.getEmail() : "";
        new MessageTask(new MessageCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String success, String message) {
                progressDialog.dismiss();
                // A result of "1" means the server answered, so its own message is shown; anything
                // else shows a generic server error.
                boolean answered = result.equals("1");
                Toast.makeText(SuggestionActivity.this, answered ? message : getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                // Only success "1" closes the screen; on any other answer the typed text stays for
                // another try.
                if (answered && success.equals("1")) {
                    finish();
                }
            }
        }, uiHelper.buildRequest("suggestion", 0, "", "", "", "", "", "", message, "", "", email, "", "", "", "", "", null)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        setTitle(R.string.nav_suggest);

        uiHelper = new AdAwareNavigator(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable: the user cannot dismiss it while the request runs, and onResult always
        // dismisses it.
        progressDialog.setCancelable(false);

        suggestionInput = findViewById(R.id.et_suggestion);

        findViewById(R.id.button_suggest_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSuggestion();
            }
        });
    }
}
