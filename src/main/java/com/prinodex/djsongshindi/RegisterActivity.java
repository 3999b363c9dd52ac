/*
 * Validates the sign-up form on the button tap and sends a user_register request only when every
 * field passes; AdAwareNavigator builds the request and MessageTask runs it. Validation runs every
 * check, so each bad field shows its own error; the name, email and password rules live in
 * validateInputs and checkEmail. A blocking progress dialog covers the request, and the screen
 * closes only when the server answers and reports success.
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

/**
 * Sign up: sends the name, email, password and phone to the server; on success goes back to login.
 */
public class RegisterActivity extends AppCompatActivity {
    /**
     * Only the name, email and password are checked; the phone is sent trimmed but never
     * validated.
     */
    EditText nameInput, emailInput, passwordInput, phoneInput;

    //helper class - network check and requests
    AdAwareNavigator uiHelper;

    //for displaying loading progress
    ProgressDialog progressDialog;

    /**
     * puts an error on an email field that is empty or malformed (no @, or a space)
     * @return true when the email is valid
     */
    static boolean checkEmail(EditText emailInput) {
        // The email is not trimmed: " a@b" contains a space and is rejected, while "a@b" passes,
        // since only an @ and no space are required.
        String email = emailInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(emailInput.getContext().getString(R.string.cannot_empty));
        } else if (!email.contains("@") || email.contains(" ")) {
            emailInput.setError(emailInput.getContext().getString(R.string.error_invalid_email));
        } else {
            emailInput.setError(null);
            return true;
        }
        // Reached only on an error, so a valid email never takes the focus.
        emailInput.requestFocus();
        return false;
    }

    /**
     * checks the fields from the bottom up (so the top-most error has the focus); registers when all are fine
     */
    private void validateInputs() {
        // The email's error is not cleared here because checkEmail sets or clears it itself.
        nameInput.setError(null);
        passwordInput.setError(null);
        boolean valid = true;

        String password = passwordInput.getText().toString();
        // A trailing space fails with its own message, e.g. "secret "; a leading space is allowed
        // and sent as typed.
        if (TextUtils.isEmpty(password) || password.endsWith(" ")) {
            passwordInput.setError(getString(TextUtils.isEmpty(password) ? R.string.cannot_empty : R.string.pass_end_space));
            passwordInput.requestFocus();
            valid = false;
        }
        // No short-circuit: every check runs even after one fails, so all bad fields show their
        // errors at once.
        if (!checkEmail(emailInput)) {
            valid = false;
        }
        // Trimmed first, so a name of only spaces counts as empty.
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            nameInput.setError(getString(R.string.cannot_empty));
            nameInput.requestFocus();
            valid = false;
        }
        if (valid) {
            register();
        }
    }

    private void register() {
        if (!uiHelper.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return;
        }
        new MessageTask(new MessageCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String success, String message) {
                progressDialog.dismiss();
                // A result of "1" means the server answered, and its message is then shown
                // whatever success says; any other result shows a generic server error.
                boolean answered = result.equals("1");
                Toast.makeText(RegisterActivity.this, answered ? message : getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                if (answered && success.equals("1")) {
                    //back to the login screen
                    finish();
                }
            }
        }, uiHelper.buildRequest("user_register", 0, "", "", "", "", nameInput.getText().toString().trim(),
                phoneInput.getText().toString().trim(), "", "", "", emailInput.getText().toString(),
                passwordInput.getText().toString(), "", "", "", "", null)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle(R.string.sign_up);

        uiHelper = new AdAwareNavigator(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the request runs; onResult dismisses
        // it.
        progressDialog.setCancelable(false);

        nameInput = findViewById(R.id.et_register_name);
        emailInput = findViewById(R.id.et_register_email);
        passwordInput = findViewById(R.id.et_register_password);
        phoneInput = findViewById(R.id.et_register_phone);

        findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateInputs();
            }
        });
    }
}
