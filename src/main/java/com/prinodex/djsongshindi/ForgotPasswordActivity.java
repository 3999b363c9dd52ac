/*
 * Screen with an email field and a send button. The button runs sendRequest, which checks the
 * email with RegisterActivity.checkEmail and the network with the AdAwareNavigator, then sends a
 * forgot_pass request through a MessageTask. The task's callback shows the progress dialog when it
 * starts. On its result, the callback dismisses the dialog and shows either the server's message
 * or a generic error, both in the result text and as a toast.
 */
package com.prinodex.djsongshindi;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prinodex.callback.MessageCallback;
import com.prinodex.tasks.MessageTask;
import com.prinodex.utils.AdAwareNavigator;

/**
 * Asks the server to send password reset instructions to an email and shows its answer.
 */
public class ForgotPasswordActivity extends AppCompatActivity {
    EditText emailInput;
    TextView resultText;

    //helper class - network check and requests
    AdAwareNavigator uiHelper;

    //for displaying loading progress
    ProgressDialog progressDialog;

    private void sendRequest() {
        // An invalid email ends here, and nothing is sent.
        if (!RegisterActivity.checkEmail(emailInput)) {
            return;
        }
        // Without a network, only a toast is shown and no task is started.
        if (!uiHelper.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return;
        }
        // The typed email is one of buildRequest's positional arguments, placed among the empty
        // strings and the final null.
        new MessageTask(new MessageCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String success, String message) {
                progressDialog.dismiss();
                // Only a result of "1" shows the server's message; any other result shows the
                // generic server error, whatever the message says.
                String text = result.equals("1") ? message : getString(R.string.err_server);
                resultText.setText(text);
                Toast.makeText(ForgotPasswordActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        }, uiHelper.buildRequest("forgot_pass", 0, "", "", "", "", "", "", "", "", "", emailInput.getText().toString(),
                "", "", "", "", "", null)).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setTitle(R.string.forgot_password);

        // Both the helper and the dialog are created before the click listener is set, because
        // sendRequest uses both of them.
        uiHelper = new AdAwareNavigator(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the dialog stays up until the result callback dismisses it.
        progressDialog.setCancelable(false);

        emailInput = findViewById(R.id.et_forgot_email);
        resultText = findViewById(R.id.tv_forgot_result);

        findViewById(R.id.button_forgot_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest();
            }
        });
    }
}
