/*
 * Drives the sign-in screens the way a user would: fields are filled and views clicked, then the
 * test reads field errors, toasts, the next started activity and the login state held in AppConfig
 * and SessionManager. Each screen is built with setup(), and follow() builds the next one from the
 * intent the previous screen actually sent, so extras such as "from" carry over. tap() calls
 * idle() after every click, before anything is read. Tests carry state from screen to screen: a
 * login changes AppConfig and the saved session, which the next LoginActivity or MainActivity
 * reads when it starts.
 */
package com.prinodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinodex.djsongshindi.BaseActivity;
import com.prinodex.djsongshindi.ForgotPasswordActivity;
import com.prinodex.djsongshindi.LoginActivity;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.ProfileActivity;
import com.prinodex.djsongshindi.R;
import com.prinodex.djsongshindi.RegisterActivity;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in jobs: log in (field checks, the server's answers, remember me), skip, sign up, forgot
 * password, the drawer's login and profile items, and the access check at MainActivity's start.
 */
public class SignInTest extends AppTestBase {
    private static final String EMAIL = "test@example.com", PASSWORD = "secret1";
    /**
     * Field ids in the order that submit() fills them and read() returns them; LOGIN is email then
     * password, so index 0 is the email and index 1 the password.
     */
    private static final int[] LOGIN = {R.id.et_login_email, R.id.et_login_password},
            REGISTER = {R.id.et_register_name, R.id.et_register_email, R.id.et_register_password},
            FORGOT = {R.id.et_forgot_email};

    /**
     * Builds the activity without extras and calls idle() before returning it, so remembered() and
     * restart() read the screen only after its creation work.
     */
    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    /** starts the next activity that from started, which must be a type */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Robolectric removes the intent it returns here, so each started activity can be followed
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** fills the fields ids with texts and taps button */
    private static void submit(Activity activity, int button, int[] ids, String... texts) {
        // texts needs at least as many entries as ids, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ids.length; i++) {
            ((TextView) activity.findViewById(ids[i])).setText(texts[i]);
        }
        tap(activity, button);
    }

    /** the texts of the views ids, or their errors */
    private static List<String> read(Activity activity, boolean errors, int... ids) {
        List<String> found = new ArrayList<>();
        for (int id : ids) {
            TextView view = activity.findViewById(id);
            // String.valueOf turns a null error into the text "null", so a field without an error
            // reads "null" rather than failing.
            found.add(String.valueOf(errors ? view.getError() : view.getText()));
        }
        return found;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * A null from puts a null "from" extra. The remember-me row toggles the tick and is tapped
     * before the credentials are sent, so on a screen that opens already ticked a tap unticks it.
     */
    private static LoginActivity logIn(String from, String email, String password, boolean tapRemember) {
        Intent intent = new Intent(context(), LoginActivity.class).putExtra("from", from);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        if (tapRemember) {
            tap(activity, R.id.ll_checkbox);
        }
        submit(activity, R.id.button_login, LOGIN, email, password);
        return activity;
    }

    private static LoginActivity logIn(String email, String password) {
        return logIn(null, email, password, false);
    }

    /** what the next login screen shows: email, password and the remember-me tick */
    private static String remembered() {
        LoginActivity next = start(LoginActivity.class);
        // List.toString gives "[email, password]", so an empty screen with no tick reads "[, ]
        // false".
        return read(next, false, LOGIN) + " " + ((CheckBox) next.findViewById(R.id.cb_rememberme)).isChecked();
    }

    private static void select(MainActivity activity, int id) {
        // Calls the drawer's item handler with the menu item directly instead of opening the
        // drawer and clicking.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(id));
        idle();
    }

    @Test
    public void loginFieldErrorsSendNothing() {
        // Four cases, each with one fault: cases 0 to 2 use a good password with a bad email, so
        // the error is read at index 0; case 3 has a good email and a password ending in a space,
        // so the error is read at index 1.
        String[] emails = {"", "test.example.com", "test @example.com", EMAIL};
        int[] errors = {R.string.cannot_empty, R.string.error_invalid_email, R.string.error_invalid_email, R.string.pass_end_space};
        for (int i = 0; i < emails.length; i++) {
            LoginActivity activity = logIn(emails[i], i < 3 ? PASSWORD : PASSWORD + " ");
            assertEquals(activity.getString(errors[i]), read(activity, true, LOGIN).get(i < 3 ? 0 : 1));
        }
        // No toast in any case, so a field error stops the login before any server answer.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refusedLoginSaysWhy() {
        LoginActivity activity = logIn(EMAIL, "wrong");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        // A refusal leaves the user logged out and the login screen open.
        assertFalse(AppConfig.isLoggedIn || activity.isFinishing());
        // Nothing is expected to answer on port 1 of this machine, so the login reaches no server
        // and err_server is shown.
        AppConfig.serverUrl = "http://127.0.0.1:1/";
        logIn(EMAIL, PASSWORD);
        assertEquals(activity.getString(R.string.err_server), ShadowToast.getTextOfLatestToast());
        // The server URL is still unreachable here, yet the toast is err_internet_not_conn: the
        // offline check is made before any exchange.
        offline();
        logIn(EMAIL, PASSWORD);
        assertEquals(activity.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodLoginSetsTheUserAndOpensMain() {
        LoginActivity activity = logIn(EMAIL, PASSWORD);
        assertEquals("Test User " + EMAIL, AppConfig.currentUser.getName() + " " + AppConfig.currentUser.getEmail());
        // Both the flag in AppConfig and the saved session must be set.
        assertTrue(AppConfig.isLoggedIn && new SessionManager(context()).isLoggedIn());
        follow(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rememberMeFillsTheNextStartUntilUnticked() {
        logIn(null, EMAIL, PASSWORD, true);
        assertEquals("[" + EMAIL + ", " + PASSWORD + "] true", remembered());
        // This tap unticks the box that the first login left ticked, and unticking also clears the
        // saved email and password.
        logIn(null, EMAIL, PASSWORD, true);
        assertEquals("[, ] false", remembered());
    }

    @Test
    public void skipOpensMainAsGuest() {
        LoginActivity activity = start(LoginActivity.class);
        tap(activity, R.id.button_skip);
        follow(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpRegistersAnAccountThatCanLogIn() {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.tv_login_signup);
        RegisterActivity register = follow(login, RegisterActivity.class);
        // The email must not be registered yet; the logIn below shows that the new account works.
        submit(register, R.id.button_register, REGISTER, "New Listener", "new4@example.com", "tune44");
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
        logIn("new4@example.com", "tune44");
        assertEquals("New Listener", AppConfig.currentUser.getName());
    }

    @Test
    public void registerChecksItsFieldsAndTheServersAnswer() {
        RegisterActivity register = start(RegisterActivity.class);
        // All three fields fail together and each shows its own error; no toast shows that nothing
        // was sent.
        submit(register, R.id.button_register, REGISTER, "", "test.example.com", "");
        String empty = register.getString(R.string.cannot_empty);
        assertEquals(List.of(empty, register.getString(R.string.error_invalid_email), empty), read(register, true, REGISTER));
        assertEquals(0, ShadowToast.shownToastCount());
        // A registered email is refused by the server, and the screen stays open so the user can
        // change it.
        submit(register, R.id.button_register, REGISTER, "Test", EMAIL, PASSWORD);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    private static String ask(ForgotPasswordActivity forgot, String email) {
        submit(forgot, R.id.button_forgot_send, FORGOT, email);
        return read(forgot, false, R.id.tv_forgot_result).get(0);
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmails() {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.tv_forgotpass);
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
        assertEquals("Password reset instructions were sent to " + EMAIL, ask(forgot, EMAIL));
        assertEquals("No account with this email", ask(forgot, "nobody@example.com"));
        ask(forgot, "test example.com");
        assertEquals(List.of(forgot.getString(R.string.error_invalid_email)), read(forgot, true, FORGOT));
        // Each of the two server answers also raised a toast besides filling tv_forgot_result; the
        // invalid email raised none.
        assertEquals(2, ShadowToast.shownToastCount());
        offline();
        ask(forgot, EMAIL);
        assertEquals(forgot.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerLogsInShowsTheProfileAndLogsOut() {
        MainActivity activity = start(MainActivity.class);
        select(activity, R.id.nav_login);
        // From the drawer the login screen gets "from" = "app", and with it a good login only
        // finishes the screen and starts no new MainActivity.
        assertEquals("app", shadowOf(activity).getNextStartedActivity().getStringExtra("from"));
        LoginActivity login = logIn("app", EMAIL, PASSWORD, false);
        assertTrue(login.isFinishing() && shadowOf(login).getNextStartedActivity() == null);
        select(activity, R.id.nav_profile);
        ProfileActivity profile = follow(activity, ProfileActivity.class);
        assertEquals(List.of("Test User", EMAIL), texts(profile.findViewById(android.R.id.content)));
        // Once the user is logged in, the same nav_login item logs out: it clears the flag, the
        // session and the user, then opens LoginActivity and finishes MainActivity.
        select(activity, R.id.nav_login);
        assertFalse(AppConfig.isLoggedIn || new SessionManager(context()).isLoggedIn());
        assertNull(AppConfig.currentUser);
        follow(activity, LoginActivity.class);
        assertTrue(activity.isFinishing());
    }

    /** the app starts again with a song in the downloads folder, before the settings are loaded */
    private static MainActivity restart() throws Exception {
        // Resets the static login fields and adAppId but keeps the session in shared preferences,
        // so MainActivity's start has only the saved session to decide from.
        File folder = BaseActivity.downloadsFolder(context());
        folder.mkdirs();
        new File(folder, "Tune.mp3").createNewFile();
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = null;
        AppConfig.adAppId = "";
        return start(MainActivity.class);
    }

    @Test
    public void startLoadsForGuestsAndAcceptedSavedLogins() throws Exception {
        // Tune.mp3 is listed with the title "Tune", and adAppId comes back as "app-id", which
        // shows the settings load for a guest too.
        assertEquals("Tune", restart().libraryLoader.songs.get(0).getTitle());
        assertEquals("app-id", AppConfig.adAppId);
        logIn(null, EMAIL, PASSWORD, true);
        MainActivity activity = restart();
        assertTrue(AppConfig.isLoggedIn);
        assertEquals(activity.getString(R.string.logout), activity.navigationView.getMenu().findItem(R.id.nav_login).getTitle().toString());
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_profile).isVisible());
        assertEquals("Test User", AppConfig.currentUser.getName());
        assertEquals("app-id", AppConfig.adAppId);
        // Any dialog the start showed must be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startRefusesASavedLoginNoLongerValid() throws Exception {
        logIn(null, EMAIL, PASSWORD, true);
        // Changes the saved password in the "session" preferences file so that it no longer
        // matches the account on the server.
        context().getSharedPreferences("session", 0).edit().putString("password", "oldpass").commit();
        MainActivity activity = restart();
        List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown.containsAll(List.of(activity.getString(R.string.error_unauth_access), "Your login is no longer valid")));
        assertFalse(AppConfig.isLoggedIn);
        // Once the saved login is refused, neither the settings nor the library are loaded:
        // adAppId keeps the empty value that restart() set, and Tune.mp3 is not listed.
        assertEquals("", AppConfig.adAppId);
        assertTrue(activity.libraryLoader.songs.isEmpty());
    }
}
