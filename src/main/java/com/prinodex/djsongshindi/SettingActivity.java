/*
 * Binds a single switch to the remember-me flag stored by SessionManager and writes each change as
 * soon as it is made.
 */
package com.prinodex.djsongshindi;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.prinodex.utils.SessionManager;

/**
 * The one setting the app keeps: "remember me"; turning it off forgets the saved login.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.nav_settings);

        final SessionManager session = new SessionManager(this);
        SwitchCompat rememberSwitch = findViewById(R.id.switch_remember);
        // The saved value is applied before the listener is attached, so setting it here does not
        // write it back.
        rememberSwitch.setChecked(session.isRememberMe());
        rememberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The session object created in onCreate is shared with this listener for the
                // screen's lifetime.
                session.setRememberMe(checked);
            }
        });
    }
}
