/*
 * Fills the profile screen from AppConfig's login state once, when it is created; it does not
 * update later.
 */
package com.prinodex.djsongshindi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prinodex.utils.AppConfig;

/**
 * The logged-in user's name and email; a guest is told that nobody is logged in.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(R.string.nav_profile);

        TextView nameText = findViewById(R.id.tv_profile_name);
        TextView emailText = findViewById(R.id.tv_profile_email);
        // Both checks are needed: a logged-in flag without a user object is shown like a guest.
        if (AppConfig.isLoggedIn && AppConfig.currentUser != null) {
            nameText.setText(AppConfig.currentUser.getName());
            emailText.setText(AppConfig.currentUser.getEmail());
        } else {
            nameText.setText(R.string.profile_not_logged_in);
            // A guest has no email, so the field is removed from the layout instead of being left
            // blank.
            emailText.setVisibility(View.GONE);
        }
    }
}
