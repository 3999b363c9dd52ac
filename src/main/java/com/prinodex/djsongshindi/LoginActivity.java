package com.prinodex.djsongshindi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.refactor.library.SmoothCheckBox;

import com.prinodex.tasks.LoginRequestTask;
import com.prinodex.callback.QueryCallback;
import com.prinodex.model.UserInfo;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.SessionManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Login screen: checks the form locally, sends the credentials, then saves the session and either
 * returns to the caller or opens the main screen, depending on the "from" extra.
 */
public class LoginActivity extends AppCompatActivity {
    //EditText Variable
    EditText emailInput;
    EditText passwordInput;

    //Button Variable
    Button loginButton;
    Button skipButton;

    //TextView Variable
    TextView signupText, forgotPasswordText;

    //helper class - used for calling some common methods
    AdAwareNavigator uiHelper;

    //for displaying loading progress
    ProgressDialog progressDialog;

    //SMOOTH CHECKBOX VARIABLE
    LinearLayout rememberLayout;
    SmoothCheckBox rememberCheckBox;

    //SESSION MANAGER VARIABLE
    SessionManager session;

    //STRING VARIABLE
    private String sourceTag = "";


    /**
     * returns true if email contains @ and no spaces
     * @param email: email entered by a user
     * @return boolean output
     */
    private boolean isValidEmail(String email) {
        // This is only a loose shape check. Any text with an "@" and no space passes, e.g. "a@b",
        // so the server's answer is what finally accepts or rejects the address.
        return email.contains("@") && !email.contains(" ");
    }

    /**
     * checks for length of a given string. returns true if length > 0
     * @param inputString string input to be checked
     * @return boolen result
     */
    private boolean isNotEmpty(String inputString) {
        return inputString.length() > 0;
    }


    /**
     * validates email and password input
     * if valid then calls performLogin to validate the user
     */
    private void validateInputs() {

        // Both errors are cleared first so a field fixed since the last attempt no longer shows a
        // stale message.
        emailInput.setError(null);
        passwordInput.setError(null);

        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        View focusView = null;

        boolean errCode = false;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isNotEmpty(password)) {
            passwordInput.setError(getString(R.string.error_password_sort));
            focusView = passwordInput;
            errCode = true;
        }

        // A trailing space is reported as an error rather than trimmed, so the password sent is
        // exactly what was typed.
        String pass_end = passwordInput.getText().toString();
        if (pass_end.endsWith(" ")) {
            passwordInput.setError(getString(R.string.pass_end_space));
            focusView = passwordInput;
            errCode = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.cannot_empty));
            focusView = emailInput;
            errCode = true;
        } else if (!isValidEmail(email)) {
            emailInput.setError(getString(R.string.error_invalid_email));
            focusView = emailInput;
            errCode = true;
        }

        // focusView is non-null here, because every branch that sets errCode also sets focusView.
        if (errCode) {
            // Set focus to the component with an error.
            focusView.requestFocus();
        } else {
            //Everything looks fine.
            //NEXT: Validate the user
            performLogin();
        }
    }


    /**
     * verify the user data by calling login task using AsyncTask
     * if valid: then open main screen, else display error message
     */
    private void performLogin() {
        // Without a connection no task is created and only a toast is shown.
        if (uiHelper.isNetworkAvailable()) {
            LoginRequestTask requestTask = new LoginRequestTask(new QueryCallback() {
                @Override
                public void onStart() {
                    //show loading progress
                    progressDialog.show();
                }

                @Override
                public void onResult(String errCode, String msgCode, String msg, String name, String image) {

                    //stop loading progress
                    progressDialog.dismiss();

                    // errCode "1" means the request got an answer; msgCode "1" then separates
                    // accepted credentials from a rejection, whose server message is shown as it
                    // is.
                    if (errCode.equals("1")) {

                        if (msgCode.equals("1")) {

                            //valid credentials
                            //setup currently logged in user
                            AppConfig.currentUser = new UserInfo(name, image, emailInput.getText().toString(), "");

                            //save user for future use
                            if (rememberCheckBox.isChecked()) {
                                // With remember-me on, the user is saved together with the typed
                                // password, so onCreate can prefill both fields next time. With it
                                // off, only the remember flag is turned off.
                                session.saveLoginDetails(AppConfig.currentUser, rememberCheckBox.isChecked(), passwordInput.getText().toString());
                            } else {
                                session.setRememberMe(Boolean.FALSE);
                            }

                            //mark as logged in
                            session.setLoggedIn(Boolean.TRUE);

                            //set global variable
                            AppConfig.isLoggedIn = true;

                            //show success message
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();

                            // "app".equals copes with a null sourceTag. Coming from "app",
                            // finishing returns to the caller; any other value, or no extra, opens
                            // MainActivity first.
                            if (!"app".equals(sourceTag)) {
                                //open main screen
                                Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);

                                //set screen for use when closing other activities
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(mainIntent);
                            }

                            //close activity
                            LoginActivity.this.finish();

                        } else {
                            //show error message
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        //show error message
                        Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, uiHelper.buildRequest("user_login", 0, "", "", "", "", "", "", "", "", "", emailInput.getText().toString(), passwordInput.getText().toString(), "", "", "", "", null));

            // The request runs asynchronously. The dialog shown in onStart cannot be cancelled, so
            // the screen waits for onResult.
            requestTask.execute();
        } else {
            Toast.makeText(LoginActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * opens main screen
     */
    private void openMainScreen() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // Skip opens the main screen without logging in. CLEAR_TOP drops anything stacked above an
        // existing MainActivity, and this screen then finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * auto called when activity starts
     * setup UI design
     * @param savedInstanceSate : previously saved value
     */
    @Override
    protected void onCreate(Bundle savedInstanceSate) {
        super.onCreate(savedInstanceSate);
        setContentView(R.layout.activity_login);

        // This is null when the starter sets no "from" extra. The only use compares with
        // "app".equals, which handles null.
        sourceTag = getIntent().getStringExtra("from");

        session = new SessionManager(this);

        //initialize this class for using its helper methods
        uiHelper = new AdAwareNavigator(LoginActivity.this);

        uiHelper.setupWindow(getWindow());

        uiHelper.setupWindowInsets(getWindow());

        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage(getString(R.string.loading));
        // The dialog is not cancelable, so the user cannot dismiss it while a login request is
        // pending.
        progressDialog.setCancelable(false);


        //LL VARIABLE
        rememberLayout = (LinearLayout) findViewById(R.id.ll_checkbox);
        //CB VARIABLE
        rememberCheckBox = (SmoothCheckBox) findViewById(R.id.cb_rememberme);

        //ET VARIABLE
        emailInput = (EditText) findViewById(R.id.et_login_email);
        passwordInput = (EditText) findViewById(R.id.et_login_password);

        //BUTTON VARIABLE
        loginButton = (Button) findViewById(R.id.button_login);
        skipButton = (Button) findViewById(R.id.button_skip);


        signupText = (TextView) findViewById(R.id.tv_login_signup);
        forgotPasswordText = (TextView) findViewById(R.id.tv_forgotpass);

        //SET BACKGROUND
        loginButton.setBackground(uiHelper.getButtonBackground(getResources().getColor(R.color.colorPrimary)));
        skipButton.setBackground(uiHelper.getButtonBackground(Color.WHITE));
        skipButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        //SET FONT STYLE
        TextView logTextView=(TextView)findViewById(R.id.tv);
        logTextView.setTypeface(logTextView.getTypeface(), Typeface.BOLD);

        //SET FONT STYLE
        forgotPasswordText.setTypeface(forgotPasswordText.getTypeface(), Typeface.BOLD);
        signupText.setTypeface(signupText.getTypeface(), Typeface.BOLD);
        loginButton.setTypeface(loginButton.getTypeface(), Typeface.BOLD);
        skipButton.setTypeface(skipButton.getTypeface(), Typeface.BOLD);

        //CHECK SESSION
        if (session.isRememberMe()) {
            emailInput.setText(session.getEmail());
            passwordInput.setText(session.getPassword());
            rememberCheckBox.setChecked(true);
        }

        // The whole row toggles the checkbox, not just the box itself.
        rememberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rememberCheckBox.setChecked(!rememberCheckBox.isChecked());
            }
        });


        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openMainScreen();

            }
        });


        //set click listener
        signupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open register screen
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);

                //set screen for use when closing other activities
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });

        //set click listener
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open forgot password screen
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        //behaviour when button is clicked
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //validate login form input
                validateInputs();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy's font handling applies to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
