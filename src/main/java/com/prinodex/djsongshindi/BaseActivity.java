package com.prinodex.djsongshindi;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.prinodex.model.Song;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.AppEventBus;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * MainActivity's frame: the drawer with the toolbar and the content frame, the navigation menu, the
 * sliding player panel that shows the current song, and the songs on the device.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Matched against the lower-cased file name, so "Song.MP3" counts.
     */
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".wav", ".ogg", ".aac", ".flac"};

    public NavigationView navigationView;
    public SlidingUpPanelLayout slidingPanel;
    public ProgressDialog loadingDialog;
    public LibraryLoader libraryLoader;
    private TextView playerTitle, playerArtist;

    /**
     * the songs on the device: the downloads folder's and the Music folder's
     */
    public class LibraryLoader {
        public ArrayList<Song> songs = new ArrayList<>();

        public void loadOnline() {
            // Cleared first, so repeated loads never double the songs; downloads come before the
            // Music folder.
            songs.clear();
            songs.addAll(getSongs(downloadsFolder(BaseActivity.this)));
            songs.addAll(getSongs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)));
        }

        // offline the device's songs are all there is to play: they become the play queue
        public void loadOffline() {
            loadOnline();
            AppConfig.playQueue.clear();
            AppConfig.playQueue.addAll(songs);
            // A new queue starts at its first song, and queueChanged flags it as replaced.
            AppConfig.playPosition = 0;
            AppConfig.queueCategory = "offline";
            AppConfig.queueChanged = true;
        }
    }

    /**
     * the audio files of a folder, sorted by name; an unreadable or missing folder has none
     */
    public static ArrayList<Song> getSongs(File folder) {
        ArrayList<Song> songs = new ArrayList<>();
        // listFiles gives null for a missing, unreadable or non-folder path; a null folder is
        // treated the same.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return songs;
        }
        // Files sort by path, so the songs come out by name within the folder.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            String lower = name.toLowerCase(Locale.ROOT);
            for (String extension : AUDIO_EXTENSIONS) {
                // isFile keeps out folders whose names end like audio files.
                if (file.isFile() && lower.endsWith(extension)) {
                    String path = file.getAbsolutePath();
                    // The name loses its extension: "Intro.MP3" becomes "Intro".
                    songs.add(new Song(path, name.substring(0, name.length() - extension.length()), folder.getName(), path));
                    break;
                }
            }
        }
        return songs;
    }

    public static File downloadsFolder(Context context) {
        // May be null when external storage is unavailable; getSongs then returns no songs.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.nav_drawer_open, R.string.nav_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.slidingPanel);
        playerTitle = (TextView) findViewById(R.id.tv_player_title);
        playerArtist = (TextView) findViewById(R.id.tv_player_artist);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setCanceledOnTouchOutside(false);

        libraryLoader = new LibraryLoader();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events reach this screen only while it is
        // visible.
        AppEventBus.getBus().register(this);
        // a song that started while this screen was stopped
        Song song = AppEventBus.getBus().getStickyEvent(Song.class);
        if (song != null) {
            setCurrentSong(song, "player");
        }
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, mirroring the register after super.onStart.
        AppEventBus.getBus().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * shows the song in the player panel; from names who set it (home, offline, player)
     */
    public void setCurrentSong(Song song, String from) {
        playerTitle.setText(song.getTitle());
        playerArtist.setText(song.getArtist());
    }

    // PlayerService posts the song it starts
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongStarted(Song song) {
        setCurrentSong(song, "player");
        // Showing a dialog on a finishing activity can fail, so it is skipped then; otherwise it
        // stays up until onPlayerReady.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    // PlayerService posts itself when the song plays, or failed to
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerReady(PlayerService service) {
        // Skips the dismiss when the dialog is not showing, as when onSongStarted found the
        // activity finishing.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * without a network: the panel shows the first song of the queue (the device's songs)
     */
    public void initOfflineState() {
        // With an empty queue the panel keeps what it showed.
        if (!AppConfig.playQueue.isEmpty()) {
            setCurrentSong(AppConfig.playQueue.get(0), "offline");
        }
    }

    /**
     * tells the person that the app is offline
     */
    public void completeOfflineSetup() {
        Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_LONG).show();
    }

    public Boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
