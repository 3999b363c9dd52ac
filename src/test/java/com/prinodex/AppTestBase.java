/*
 * Common base of the Robolectric tests. Before each test it starts one local content server for
 * the whole run, points AppConfig.serverUrl at it, makes AsyncTask background work run on the
 * calling thread, and puts AppConfig's shared play, login and search fields and the bus's sticky
 * events back to their defaults. The helpers drain the main looper, switch the emulated network
 * off and on, tap list rows with synthetic touches and collect the visible texts of a view tree
 * for assertions.
 */
package com.prinodex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.AppEventBus;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

/**
 * Shared by the tests: starts the content server replacement once, points the app at it, runs the
 * loaders' background work in line, and resets the app's shared state before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so the one server started by the first test serves every later test class and
     * instance.
     */
    protected static ContentServer server;
    /** a server address that refuses every request */
    protected static final String CLOSED_PORT = "http://127.0.0.1:1/";

    @Before
    public void setUpApp() {
        if (server == null) {
            // Port 0 lets the server take a free port, read back through port().
            server = ContentServer.start(0);
        }
        // Set before every test because a test may leave serverUrl on CLOSED_PORT.
        AppConfig.serverUrl = "http://127.0.0.1:" + server.port() + "/";
        // With tasks run in line, doInBackground finishes inside execute(); onPostExecute still
        // waits on the main looper, which is why tests call idle() afterwards.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These fields are static and outlive a test, so each is set back to the default AppConfig
        // declares.
        AppConfig.isAdmob = true;
        AppConfig.adShowFrequency = 5;
        AppConfig.isLoginEnabled = true;
        AppConfig.isLoggedIn = false;
        AppConfig.currentUser = null;
        AppConfig.playQueue.clear();
        AppConfig.playPosition = 0;
        AppConfig.queueCategory = "";
        AppConfig.searchQuery = "";
        AppConfig.recentLimit = "15";
        // Sticky events left by an earlier test would otherwise reach subscribers that register in
        // this one.
        AppEventBus.getBus().removeAllStickyEvents();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String request(String method, int page, String id, String text, String type, String email, String password) {
        // Fills only method, page, id, text, type, email and password, at the positions
        // buildRequest takes them; every other argument is blank or null.
        return new AdAwareNavigator(context()).buildRequest(method, page, "", id, text, type, "", "", "", "", "", email, password, "", "", "", "", null);
    }

    /** runs what the main thread has queued (loader results, fragment transactions) */
    protected static void idle() {
        // Runs every task the main looper has due now, including tasks those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** cuts the network; answers it, for online() */
    protected static NetworkInfo offline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept before clearing so that online() can put back the same object.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        return network;
    }

    protected static void online(NetworkInfo network) {
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    /** taps the row at position of a list whose taps an ItemClickListener reports */
    protected static void tapRow(RecyclerView list, int position) {
        // Measuring and laying out at 1080 by 1920 gives the rows real bounds; position must be a
        // row that fits in that height, or findViewByPosition answers null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 10 ms later at the row's centre make a single tap for a
        // GestureDetector; dispatchTouchEvent passes both through the list's item touch listeners.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the tap posted, such as a started screen's loader result.
        idle();
    }

    /** the texts of the visible TextViews under view */
    protected static ArrayList<String> texts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        // A hidden or gone view is skipped with all its children; the rest are read depth first,
        // so a row holding a title and an artist TextView gives [title, artist].
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
