/*
 * Starts LoginActivity and MainActivity in Robolectric and checks what each shows at launch: the
 * login form and its buttons, and the main screen's menu, dashboard, title and closed drawer.
 */
package com.prinodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.prinodex.djsongshindi.LoginActivity;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.R;
import com.prinodex.fragment.DashboardFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app starts: the login screen with its fields and buttons, and the main screen with its drawer
 * and the dashboard.
 */
public class LaunchTest extends AppTestBase {

    @Test
    public void loginScreenShowsItsFieldsAndButtons() {
        // Checks the email and password fields and the remember-me box, then checks that both
        // button texts appear anywhere in the window.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.et_login_email).isShown());
        assertTrue(activity.findViewById(R.id.et_login_password).isShown());
        assertTrue(activity.findViewById(R.id.cb_rememberme).isShown());
        assertTrue(texts(activity.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                activity.getString(R.string.login), activity.getString(R.string.skip))));
    }

    @Test
    public void mainScreenShowsDrawerAndDashboard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Menu.size() counts every item, hidden ones included, so this number holds whatever the
        // login state is.
        assertEquals(15, navigation.getMenu().size());
        // The dashboard is added with its title string as tag, and the action bar shows that same
        // title.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.dashboard)) instanceof DashboardFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_home).getVisibility());
        assertEquals(activity.getString(R.string.dashboard), activity.getSupportActionBar().getTitle());
        assertTrue(!drawer.isDrawerOpen(navigation));
    }
}
