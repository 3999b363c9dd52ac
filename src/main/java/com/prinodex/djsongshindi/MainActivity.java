/*
 * Hosts the main screen: a navigation drawer whose selections either swap fragments into one
 * container or start other activities, with each fragment's title doubling as its tag and
 * back-stack name. onCreate inflates the content, fetches the login-related menu items, and then
 * loads content in one of two ways: through an access check when the network is up, or straight
 * from offline sources when it is not. The dashboard is always shown first, because other
 * fragments are added on top of it by hiding it. Static state tracks how often an interstitial may
 * be shown, and back presses unwind the drawer, the dialog, the panel and then the fragments, in
 * that order.
 */
package com.prinodex.djsongshindi;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.i;
import com.google.android.gms.ads.j;
import com.google.android.material.navigation.NavigationView;
import com.prinodex.tasks.AuthCheckTask;
import com.prinodex.callback.DoneCallback;
import com.prinodex.callback.StatusCallback;
import com.prinodex.fragment.AlbumsFragment;
import com.prinodex.fragment.ArtistFragment;
import com.prinodex.fragment.DashboardFragment;
import com.prinodex.fragment.DownloadsFragment;
import com.prinodex.fragment.FavouriteFragment;
import com.prinodex.fragment.MyPlaylistFragment2;
import com.prinodex.fragment.PlaylistFragment;
import com.prinodex.fragment.SongByCatFragment;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.ContentLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.EventListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    //used for displaying Ads
    public static InterstitialAd interstitialAd;
    public static i adManager;
    /**
     * Static, so these flags outlive a single activity instance; onCreate sets both back to true
     * for each new instance.
     */
    public static boolean interstitialReady = true, bannerReady = true;

    /**
     * Starts at 1 and grows by one on every call to shouldShowInterstitial, whether or not an ad
     * is due.
     */
    private static int adCounter = 1; //used for keeping track of Ad to be shown
    private static d_2 adRequest;


    //helper class - used for calling some common methods
    AdAwareNavigator uiHelper;

    //utilized for displaying different screens
    FragmentManager fragmentManager;

    //helper class for loading content
    ContentLoader contentLoader;

    //MenuItems
    MenuItem loginMenuItem, profileMenuItem, suggestMenuItem;

    //STRING VARIABLE
    String currentTitle = "";


    /*
     * returns true if ad is to be shown to user
     * returns false otherwise
     */
    public static boolean shouldShowInterstitial() {

        // Only the first branch can set ret, since the else branch runs only when adShowFrequency
        // is zero or negative. The result is true only when the frequency is positive and
        // adCounter is a multiple of it. Example: with a frequency of 3, successive calls see
        // counters 1, 2, 3, 4, 5, 6 and return false, false, true, false, false, true.
        boolean ret = false;

        if (AppConfig.adShowFrequency > 0) {

            if (AppConfig.adShowFrequency > 0) {
                if (adCounter % AppConfig.adShowFrequency == 0) {
                    ret = true;
                }
            }
        } else {
            if (AppConfig.adShowFrequency > 0) {
                if (adCounter % AppConfig.adShowFrequency == 0) {
                    ret = true; //show it
                }
            }
        }

        // The counter advances on both paths, so the cadence counts every check, not only the
        // shown ads.
        if (ret) {
            adCounter++;
            return true;
        }

        adCounter++;
        return false;
    }


    private void showDashboard() {
        // The dashboard title is passed as the tag here, and showFragment later looks up that tag
        // to hide the dashboard beneath other screens.
        showFragment(new DashboardFragment(), getResources().getString(R.string.dashboard),fragmentManager );
        navigationView.setCheckedItem(R.id.nav_home);
    }


    /*
     * called on pressing back button in Main Activity
     * shows screen if user really wants to exit
     */
    private void showExitDialog() {

        AlertDialog.Builder alertDialog;
        // The custom dialog theme is applied only from Lollipop on; older versions get the default
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            alertDialog = new AlertDialog.Builder(this);
        }

        alertDialog.setTitle(getString(R.string.exit));
        alertDialog.setMessage(getString(R.string.sure_exit));
        alertDialog.setIcon(R.mipmap.app_icon_round);
        alertDialog.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only this activity is finished. onDestroy then decides whether the player
                // service should stop.
                MainActivity.this.finish();
            }
        });

        //cancel press
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }

        });
        alertDialog.show();
    }


    /*
     * updates data/views related to login button in navbar
     */
    private void updateMenuItems(){
        // The menu items stay null until onCreate looks them up, so a call made before that point
        // does nothing.
        if(loginMenuItem != null){
            // When login is turned off in config, the login, profile and suggestion entries are
            // all hidden, whatever the logged-in flag says.
            if(AppConfig.isLoginEnabled) {
                //user logged in
                if (AppConfig.isLoggedIn) {
                    profileMenuItem.setVisible(true);
                    loginMenuItem.setTitle(getResources().getString(R.string.logout));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
                }
                else  {
                    //user logged out
                    profileMenuItem.setVisible(false);
                    loginMenuItem.setTitle(getResources().getString(R.string.login));
                    loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));

                }
            }else{
                //login disabled: hide user related items
                suggestMenuItem.setVisible(false);
                loginMenuItem.setVisible(false);
                profileMenuItem.setVisible(false);
            }
        }
    }


    /**
     * Empty hook. onCreate calls it inside a try/catch, so any exception it throws is printed and
     * onCreate still finishes.
     */
    public void setupExtras() {
    }


    /**
     * verifies access by running the authentication task using AsyncTask
     */
    public void checkAuthAndLoad() {

        AuthCheckTask authCheckTask = new AuthCheckTask(MainActivity.this, new StatusCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String errCode, String msgCode, String msg) {
                // an accepted saved login has logged the user in again
                updateMenuItems();

                // Only a msgCode of "-1" counts as a refusal, and errCode is not checked. Any
                // other msgCode loads the online content and the online library.
                if (!msgCode.equals("-1")) {

                    //verified: continue loading content
                    contentLoader.load();
                    libraryLoader.loadOnline();
                } else {

                    //not verified: show error
                    uiHelper.showError(getString(R.string.error_unauth_access), msg);
                }
            }
        });

        authCheckTask.execute();
    }

    /**
     * shows new fragments
     * @param fragment which is to be shown
     * @param fTitle title of fragment
     * @param fragmentManager FragmentManager
     */
    public void showFragment(final Fragment fragment, final String fTitle, final FragmentManager fragmentManager) {

        // The title is stored before the transaction so that currentTitle matches the screen being
        // shown.
        currentTitle = fTitle;

        // Queues one pop for each back-stack entry, so a new screen starts from an empty stack
        // rather than stacking on earlier ones.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }


        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // Screens other than the dashboard are added over a hidden dashboard, found by its title
        // tag, and recorded on the back stack under their title. This needs the dashboard fragment
        // to have been added under that tag first, which showDashboard does in onCreate.
        if (!fTitle.equals(getString(R.string.dashboard))) {
            fragmentTransaction.hide(fragmentManager.findFragmentByTag(getString(R.string.dashboard)));


            fragmentTransaction.add(R.id.fragment, fragment, fTitle);
            fragmentTransaction.addToBackStack(fTitle);
        } else {
            // The dashboard replaces the whole container and is not put on the back stack, so
            // pressing back on it reaches the exit dialog.
            fragmentTransaction.replace(R.id.fragment, fragment, fTitle);

        }

        fragmentTransaction.commit();

        getSupportActionBar().setTitle(fTitle);

        // A newly chosen screen collapses the expanded player panel so the fragment can be seen.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

    }


    /**
     * auto called when one of navigation menu items is selected
     * fragment is replaced by user selection
     *
     * @param item : current menu item
     * @return boolean output
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Intent intent;
        Fragment fragment;
        int fTitle;

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Fragment entries go through showFragment. Profile, settings, suggestion and the offline
        // library open separate activities, and the two policy entries open their URL strings in
        // an external viewer.
        switch (id) {

            case R.id.nav_home:
                fragment = new DashboardFragment();
                fTitle = R.string.dashboard;
                showFragment(fragment, getString(fTitle),fragmentManager);
                break;

            case R.id.nav_login:
                // Login and logout handling is delegated to the helper. updateMenuItems in
                // onResume then refreshes the entry's title and icon.
                uiHelper.onLoginMenuClick();
                break;

            case R.id.nav_myplaylist:
                fragment = new MyPlaylistFragment2();
                fTitle = R.string.myplaylist;
                showFragment(fragment, getString(fTitle),fragmentManager);
                break;

            case R.id.nav_playlist:
                fragment = new PlaylistFragment();
                fTitle = R.string.playlist;
                showFragment(fragment, getString(fTitle),fragmentManager);
                break;

            case R.id.nav_favourite:
                fragment = new FavouriteFragment();
                fTitle = R.string.favourite;
                showFragment(fragment, getString(fTitle),fragmentManager);
                break;

            case R.id.nav_albums:
                fragment = new AlbumsFragment();
                fTitle = R.string.albums;
                showFragment(fragment, getString(fTitle),fragmentManager);
                break;

            case R.id.nav_artist:
                fragment = new ArtistFragment();
                fTitle = R.string.artist;
                showFragment(fragment, getString(fTitle),fragmentManager);
                break;

            case R.id.nav_allsongs:
                fragment = new SongByCatFragment();
                fTitle = R.string.all_songs;
                showFragment(fragment, getString(fTitle),fragmentManager);
                break;

            case R.id.nav_downloads:
                //show fragment if permission granted
                if (checkStoragePermission()) {
                    fragment = new DownloadsFragment();
                    fTitle = R.string.downloads;
                    showFragment(fragment, getString(fTitle),fragmentManager);
                }
                break;

            case R.id.nav_music_library:
                intent = new Intent(MainActivity.this, OfflineMusicActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_profile:
                intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_settings:
                intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                break;

            case R.id.nav_suggest:
                intent = new Intent(MainActivity.this, SuggestionActivity.class);
                startActivity(intent);
                break;


            case R.id.nav_dmca:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dmca_url)));
                startActivity(intent);
                break;

            case R.id.nav_dis:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.disclaimer_url)));
                startActivity(intent);
                break;



        }

        //hide the menu when item is clicked
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer closes and true is returned for every item, including ids the switch does not
        // handle.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * called when hardware back button is pressed
     * Opens menu and quit app
     */
    @Override
    public void onBackPressed() {

        // Go back to Dashboard and let user decide to go back or quit
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        //close navigation drawer
        if (drawer.isDrawerOpen(Gravity.START)) {
            // Each back press handles only the first matching case: open drawer, then showing
            // loading dialog, then expanded panel, then the fragment stack.
            drawer.closeDrawer(Gravity.START);
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {

            if (fragmentManager.getBackStackEntryCount() != 0) {
                // Picks the name of the entry that will be on top after the pop: index count-2
                // when more than one entry exists, otherwise the dashboard title. Example: with 3
                // entries, the title comes from entry 1; with 1 entry, it is the dashboard title.
                String title = fragmentManager.getBackStackEntryCount() > 1 ? fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName() : getString(R.string.dashboard);
                // Any of these titles selects the home drawer item, so the highlighted entry
                // matches a dashboard-type screen.
                if (title.equals(getString(R.string.dashboard)) ||
                        title.equals(getString(R.string.home)) ||
                        title.equals(getString(R.string.categories)) ||
                        title.equals(getString(R.string.latest))) {
                    navigationView.setCheckedItem(R.id.nav_home);
                }

                //change title
                getSupportActionBar().setTitle(title);

                // The title is set before the pop is delegated to the superclass, which performs
                // the actual fragment back navigation.
                super.onBackPressed();
            } else {
                //show exit dialog
                showExitDialog();
            }
        }
    }

    /**
     * initialization. Auto called on app start
     * verifies and load contents
     *
     * @param savedInstanceState : previously saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        interstitialReady = true;
        bannerReady = true;

        AudienceNetworkAds.initialize(this);


        //add content of content_main.xml to the content frame
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
        LayoutInflater layoutInflater = getLayoutInflater();
        // The main content is inflated into content_frame before any fragment transaction, since
        // showFragment targets the R.id.fragment container inside this content.
        layoutInflater.inflate(R.layout.content_main, frameLayout);

        Menu menu = navigationView.getMenu();
        // These lookups have to happen before updateMenuItems, or its null check skips every
        // update.
        loginMenuItem = menu.findItem(R.id.nav_login);
        profileMenuItem = menu.findItem(R.id.nav_profile);
        suggestMenuItem = menu.findItem(R.id.nav_suggest);
        updateMenuItems();

        //set global variable
        AppConfig.isAppOpen = true;

        uiHelper = new AdAwareNavigator(MainActivity.this);

        uiHelper.setupWindow(getWindow());

        //used for controlling Fragment related operations
        fragmentManager = getSupportFragmentManager();

        navigationView.setNavigationItemSelectedListener(this);
        contentLoader = new ContentLoader(MainActivity.this, new DoneCallback() {
            @Override
            public void onDone() {

            }
        });

        // Online, content loads only after the access check succeeds. Offline, content and the
        // offline library load at once and the offline state is set up, with no check at all.
        if (uiHelper.isNetworkAvailable()) {
            checkAuthAndLoad();
        } else {
            contentLoader.load();
            libraryLoader.loadOffline();
            initOfflineState();
            completeOfflineSetup();
        }

        // This runs after the loading branch has started but without waiting for it, so the
        // dashboard is in place as the base that other screens hide.
        showDashboard(); //show home screen in the beginning

        j.a(MainActivity.this, AppConfig.adAppId);
        adRequest = new d_2.a_2().a();
        adManager = new i(this);
        System.out.println("Tom_admob_Constant.ad_inter_id" + AppConfig.interstitialAdId);
        try {
            setupExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public static void showInterstitialAd() {
        adManager.a(adRequest);
    }


    /*
    * called when activity is destroyed
    * used:
    * (1) releasing Ad resource
    * (2) stopping Player service
    */
    @Override
    protected void onDestroy() {
        // The static ad reference is cleared so that it is not kept past this activity.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        // Cleared here, mirroring the true value set in onCreate.
        AppConfig.isAppOpen = false;

        // A stop action is sent only when a player service instance exists and reports that it is
        // not running.
        if (PlayerService.instance != null) {
            if (!PlayerService.instance.isRunning()) {
                //stop player service
                Intent intent = new Intent(getApplicationContext(), PlayerService.class);
                intent.setAction("action.ACTION_STOP");
                startService(intent);
            }
        }

        super.onDestroy();
    }


    //user permission for Write external permission to enable download
    //when user grants/denies any permission this is auto called with response
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request made in checkStoragePermission. Only the first result is
            // checked, and it belongs to WRITE_EXTERNAL_STORAGE because that permission is first
            // in the requested array.
            case 1: {

                boolean hasPermissions = false;

                // An empty results array counts as a denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    hasPermissions = true;
                    //open downloads
                   showFragment(new DownloadsFragment(), getString(R.string.downloads),fragmentManager);

                } else {
                    hasPermissions = false;
                }

                if (!hasPermissions) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on each return to this screen, so a login or logout done in another activity shows
        // up in the drawer.
        updateMenuItems();
        super.onResume();
    }

    @Override
    public Boolean checkStoragePermission() {
        // Returns true only when write-storage permission is already granted. Otherwise it returns
        // false at once, even while a request is pending.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Runtime requests are made only on Marshmallow and later. Below that, a missing
            // permission just returns false and no prompt appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
            return false;
        } else {
            return true;
        }
    }
}
