/*
 * Checks MainActivity's own behaviour: drawer navigation and menu visibility, storage permission
 * for downloads, the order in which Back closes things, the offline start and the interstitial
 * counter. start() fills the shared fields controller, main and drawer, which pick, settle, shown
 * and home all use, so a test calls it before any of them. settle() moves the clock forward and
 * calls computeScroll by hand, because the drawer and the sliding panel only finish a slide when
 * they are drawn. Tests read the fragments through their title tags and use visibility to tell the
 * screen on top from one hidden beneath it.
 */
package com.prinodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.OfflineMusicActivity;
import com.prinodex.djsongshindi.ProfileActivity;
import com.prinodex.djsongshindi.R;
import com.prinodex.djsongshindi.SettingActivity;
import com.prinodex.djsongshindi.SuggestionActivity;
import com.prinodex.fragment.*;
import com.prinodex.utils.AppConfig;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * MainActivity's own jobs: the drawer and its menu, downloads' storage permission, Back, the offline
 * start and the interstitial gate.
 */
public class MainScreenTest extends AppTestBase {
    /**
     * Kept so that a test can run pause and resume on the same activity instance later.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private DrawerLayout drawer;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        drawer = main.findViewById(R.id.drawer_layout);
        settle();
    }

    /** lets the slides end: the drawer and the player panel settle when they are drawn */
    private void settle() {
        // Two rounds of one second each, and each round calls computeScroll on both the drawer and
        // the panel; idling the clock alone would leave them part way through a slide.
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drawer.computeScroll();
            main.slidingPanel.computeScroll();
        }
        idle();
    }

    /** opens the drawer and taps the item */
    private void pick(int item) {
        // Opens without animation and then fires the item the way a tap would; settle then lets
        // the drawer close itself.
        drawer.openDrawer(GravityCompat.START, false);
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        settle();
    }

    private Fragment shown(int title) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(main.getString(title));
        // Counts only a visible fragment, so the dashboard still sitting under another screen
        // reads as null.
        return fragment != null && fragment.isVisible() ? fragment : null;
    }

    private View home() {
        // get() throws when no HomeFragment exists, so a missing home screen fails the test here.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).findFirst().get().getView();
    }

    @Test
    public void drawerScreensOpenWithTheirTitleAndCloseTheDrawer() {
        start();
        // Each row holds the menu id, the title string that doubles as the tag, and the fragment
        // class expected on screen; home comes last, so the loop ends on the dashboard.
        Object[][] items = {{R.id.nav_myplaylist, R.string.myplaylist, MyPlaylistFragment2.class},
                {R.id.nav_playlist, R.string.playlist, PlaylistFragment.class}, {R.id.nav_favourite, R.string.favourite, FavouriteFragment.class},
                {R.id.nav_albums, R.string.albums, AlbumsFragment.class}, {R.id.nav_artist, R.string.artist, ArtistFragment.class},
                {R.id.nav_allsongs, R.string.all_songs, SongByCatFragment.class}, {R.id.nav_home, R.string.dashboard, DashboardFragment.class}};
        for (Object[] item : items) {
            pick((int) item[0]);
            String title = main.getString((int) item[1]);
            assertTrue(title, ((Class<?>) item[2]).isInstance(shown((int) item[1])));
            assertEquals(title, main.getSupportActionBar().getTitle());
            assertFalse(title, drawer.isDrawerOpen(GravityCompat.START));
            // The dashboard is visible only when home itself was picked; any other screen covers
            // it.
            assertEquals(title, item[2] == DashboardFragment.class, shown(R.string.dashboard) != null);
            // The playlist, favourite and artist screens leave the toolbar without a search item,
            // while every other screen here shows one.
            boolean ownSearch = item[2] != PlaylistFragment.class && item[2] != FavouriteFragment.class && item[2] != ArtistFragment.class;
            assertEquals(title, ownSearch, ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search) != null);
        }
    }

    @Test
    public void drawerLinksStartTheirActivityOrPageAndCloseTheDrawer() {
        start();
        // Rows naming a class expect an explicit activity intent; rows naming a string expect
        // ACTION_VIEW with that string resource as the data URL.
        Object[][] items = {{R.id.nav_music_library, OfflineMusicActivity.class},
                {R.id.nav_profile, ProfileActivity.class}, {R.id.nav_settings, SettingActivity.class},
                {R.id.nav_suggest, SuggestionActivity.class},
                {R.id.nav_dmca, R.string.dmca_url}, {R.id.nav_dis, R.string.disclaimer_url}};
        for (Object[] item : items) {
            pick((int) item[0]);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (item[1] instanceof Class) {
                assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertEquals(main.getString((int) item[1]), next.getDataString());
            }
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void menuFollowsLoginStateAndTheLoginSetting() {
        AppConfig.isLoggedIn = true;
        start();
        Menu menu = main.navigationView.getMenu();
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
        assertEquals(main.getString(R.string.logout), menu.findItem(R.id.nav_login).getTitle());
        AppConfig.isLoggedIn = false;
        // Pause and resume reuse the same activity, so the menu read above is checked again after
        // the resume re-reads the login flags.
        controller.pause().resume();
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertEquals(main.getString(R.string.login), menu.findItem(R.id.nav_login).getTitle());
        // With login turned off, the login, profile and suggest items are all hidden, even while
        // logged out.
        AppConfig.isLoginEnabled = false;
        controller.pause().resume();
        for (int item : new int[]{R.id.nav_login, R.id.nav_profile, R.id.nav_suggest}) {
            assertFalse(menu.findItem(item).isVisible());
        }
    }

    @Test
    public void downloadsAsksForStorageFirst() {
        start();
        // Storage is denied first, so the downloads item must ask for it before opening anything.
        shadowOf(main.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        pick(R.id.nav_downloads);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(WRITE_EXTERNAL_STORAGE, asked[0]);
        assertNull(shown(R.string.downloads));
        // Request code 1 with a denied result gives the cannot-use-features toast and still opens
        // no screen.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // After the grant, the same request code opens the downloads screen.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        assertTrue(shown(R.string.downloads) instanceof DownloadsFragment);
    }

    @Test
    public void backClosesDrawerDialogPanelScreenThenAsksToExit() {
        start();
        pick(R.id.nav_albums);
        main.slidingPanel.setPanelState(PanelState.EXPANDED);
        settle();
        main.loadingDialog.show();
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        // The first Back closes only the drawer; the loading dialog is still showing.
        main.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(main.loadingDialog.isShowing());
        // The second Back dismisses the dialog, and the expanded panel is left as it was.
        main.onBackPressed();
        assertFalse(main.loadingDialog.isShowing());
        assertEquals(PanelState.EXPANDED, main.slidingPanel.getPanelState());
        // The third Back collapses the panel, and the albums screen stays on top.
        main.onBackPressed();
        settle();
        assertEquals(PanelState.COLLAPSED, main.slidingPanel.getPanelState());
        assertTrue(shown(R.string.albums) instanceof AlbumsFragment);
        // The fourth Back pops albums and brings the dashboard back, together with its title.
        main.onBackPressed();
        settle();
        assertNull(shown(R.string.albums));
        assertTrue(shown(R.string.dashboard) instanceof DashboardFragment);
        assertEquals(main.getString(R.string.dashboard), main.getSupportActionBar().getTitle());
        // On the dashboard, Back opens an exit dialog instead of finishing; only its positive
        // button finishes the activity.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing() && !main.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineStartPlaysTheDeviceAndHomeRetriesOnceOnline() throws Exception {
        // A file in the app's external Download folder is the device audio that the offline start
        // queues, with its title taken from the name without ".mp3".
        assertTrue(new File(context().getExternalFilesDir("Download"), "Local tune.mp3").createNewFile());
        NetworkInfo network = offline();
        start();
        assertEquals("offline", AppConfig.queueCategory);
        assertEquals("Local tune", AppConfig.playQueue.get(0).getTitle());
        assertTrue(texts(main.slidingPanel).contains("Local tune"));
        View view = home();
        assertEquals(View.VISIBLE, view.findViewById(R.id.fl_empty).getVisibility());
        assertTrue(texts(view).contains(main.getString(R.string.err_internet_not_conn)));
        // Offline, the home screen shows the internet error in its empty frame and loads none of
        // its rows.
        assertFalse(texts(view).contains(main.getString(R.string.trending_songs)));
        online(network);
        // The real server URL is saved, so it can be put back after the retry aimed at a closed
        // port has shown the server error.
        String server = AppConfig.serverUrl;
        AppConfig.serverUrl = CLOSED_PORT;
        view.findViewById(R.id.btn_empty_try).performClick();
        settle();
        assertTrue(texts(view.findViewById(R.id.fl_empty)).contains(main.getString(R.string.err_server)));
        AppConfig.serverUrl = server;
        view.findViewById(R.id.btn_empty_try).performClick();
        settle();
        assertEquals(View.GONE, view.findViewById(R.id.fl_empty).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_home).getVisibility());
    }

    @Test
    public void interstitialGateAndRowTapsOpenAtOnce() {
        // Frequency 0 never shows an ad, and frequency n shows one on every nth call. 12 is a
        // multiple of 1 and of 3, so 12 calls give 12 shows and 4 shows.
        for (int frequency : new int[]{0, 1, 3}) {
            AppConfig.adShowFrequency = frequency;
            int shows = 0;
            for (int i = 0; i < 12; i++) {
                shows += MainActivity.shouldShowInterstitial() ? 1 : 0;
            }
            assertEquals(frequency == 0 ? 0 : 12 / frequency, shows);
        }
        start();
        // With an ad due on every tap, the artist row still opens its albums screen straight after
        // the tap.
        AppConfig.adShowFrequency = 1;
        tapRow((RecyclerView) home().findViewById(R.id.rv_home_artist), 0);
        settle();
        assertTrue(shown(R.string.albums) instanceof ArtistAlbumsFragment);
    }
}
