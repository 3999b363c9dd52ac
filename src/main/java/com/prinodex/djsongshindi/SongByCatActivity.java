/*
 * Lists songs from one source and turns a tap into a new play queue for PlayerService. loadSongs
 * fills the shared songs list, either from a banner's extra or from the server, one page after
 * another, while subclasses override it and pass their own list to showSongs. A tap reaches the
 * navigator's play callback, which fills AppConfig and starts PlayerService. updateEmptyState
 * switches between the list and an error view.
 */
package com.prinodex.djsongshindi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.adapter.SongAdapter;
import com.prinodex.asynctask.SongLoadTask;
import com.prinodex.callback.ItemClickCallback;
import com.prinodex.callback.PlayCallback;
import com.prinodex.callback.SongsCallback;
import com.prinodex.model.Song;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The songs of an album, artist, server playlist or home banner named by the extras; a tap plays them
 * as the queue. OfflineMusicActivity and SongByOFFPlaylistActivity show their own songs through it.
 */
public class SongByCatActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyLayout;
    /**
     * Final and shared with the adapter, so it is changed in place and the adapter is notified; it
     * is never replaced.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    private SongAdapter adapter;
    private AdAwareNavigator navigator;

    // the queue source name of these songs
    private String category = "";
    /**
     * The next server page to request; it rises only after a page with songs arrives.
     */
    private int pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);
        setTitle(getIntent().getStringExtra("name"));

        // a tap makes these songs the play queue and plays the tapped one
        navigator = new AdAwareNavigator(this, new PlayCallback() {
            @Override
            public void onPlay(int index, String from) {
                // The queue gets its own list of these songs, so later changes to songs do not
                // alter what plays.
                AppConfig.playQueue.clear();
                AppConfig.playQueue.addAll(songs);
                AppConfig.queueCategory = category;
                AppConfig.queueChanged = true;
                AppConfig.playRequested = true;
                // All of AppConfig is set before startService, because PlayerService.play reads
                // the queue and position from there and clears both flags.
                AppConfig.playPosition = index;
                Intent intent = new Intent(SongByCatActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SongAdapter(this, songs, new ItemClickCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onItemClick(int position) {
                navigator.playSong(position, category);
            }
        }, "online");
        recyclerView.setAdapter(adapter);

        loadSongs();
    }

    /**
     * a banner's songs come with it; an album's, artist's or playlist's are loaded from the server,
     * page after page until one comes back empty
     */
    @SuppressWarnings("unchecked")
    protected void loadSongs() {
        String type = getIntent().getStringExtra("type");
        String id = getIntent().getStringExtra("id");
        // Recomputed on each call; e.g. type "x" with id "7" gives the queue name "x7".
        category = type + id;
        if (getString(R.string.banner).equals(type)) {
            // A banner carries its songs in the intent, so no network is needed; a missing extra
            // shows the no-data view.
            showSongs((ArrayList<Song>) getIntent().getSerializableExtra("songs"), category);
            return;
        }
        if (!navigator.isNetworkAvailable()) {
            updateEmptyState(getString(R.string.err_internet_not_conn));
            return;
        }
        // Any type other than the album or artist names is taken as a server playlist.
        String method = getString(R.string.albums).equals(type) ? "album_songs"
                : getString(R.string.artist).equals(type) ? "artist_songs" : "playlist_songs";
        new SongLoadTask(new SongsCallback() {
            @Override
            public void onStart() {
                // The spinner replaces the screen only for the first page; later pages load behind
                // the list already shown.
                if (songs.isEmpty()) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String result, String success, String message, ArrayList<Song> songList) {
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // A failed request on a later page leaves the songs already shown, since
                // updateEmptyState returns early when songs has entries.
                if (!result.equals("1")) {
                    updateEmptyState(getString(R.string.err_server));
                } else if (success.equals("-1")) {
                    navigator.showError(getString(R.string.error_unauth_access), message);
                } else if (songList.isEmpty()) {
                    updateEmptyState(getString(R.string.err_no_songs_found));
                } else {
                    // Each page with songs is appended and triggers the next request; the page
                    // that finally comes back empty ends the chain, and with songs present it only
                    // keeps the list visible.
                    songs.addAll(songList);
                    adapter.notifyDataSetChanged();
                    updateEmptyState(null);
                    pageNumber++;
                    loadSongs();
                }
            }
        }, navigator.buildRequest(method, pageNumber, "", id, "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * shows the given songs (none: the no-data view), played as the queue named category
     */
    protected void showSongs(ArrayList<Song> list, String category) {
        this.category = category;
        songs.clear();
        if (list != null) {
            songs.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // The no-data message is passed on every call but takes effect only when the list is
        // empty.
        updateEmptyState(getString(R.string.err_no_songs_found));
    }

    /**
     * shows the list when it has songs, else the view of errorMessage; its retry button loads again,
     * except for no data
     */
    private void updateEmptyState(String errorMessage) {
        if (!songs.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // Old error views are removed first, so repeated failures do not stack views.
        emptyLayout.removeAllViews();
        // The layout is chosen by comparing the message with the known strings; any other message,
        // such as no songs found, gets the no-data layout.
        int layout = errorMessage.equals(getString(R.string.err_internet_not_conn)) ? R.layout.layout_err_internet
                : errorMessage.equals(getString(R.string.err_server)) ? R.layout.layout_err_server
                : R.layout.layout_err_nodata;
        View errorView = getLayoutInflater().inflate(layout, emptyLayout, false);
        ((TextView) errorView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
        View retryButton = errorView.findViewById(R.id.btn_empty_try);
        // No data has nothing to retry; the internet and server views reload through loadSongs
        // with the same page number.
        if (layout == R.layout.layout_err_nodata) {
            retryButton.setVisibility(View.GONE);
        } else {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });
        }
        emptyLayout.addView(errorView);
    }
}
