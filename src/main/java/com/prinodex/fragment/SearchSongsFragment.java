/*
 * Searches songs by the text in AppConfig.searchQuery, one page at a time with SongLoadTask. It
 * loads the next page when EndlessScrollListener reports that the end of the list is near. Two
 * flags keep this orderly: loading blocks a second request while one is out, and reachedEnd stops
 * paging after an empty page. Two static helpers are shared with the other list screens: showEmpty
 * swaps the list for an error or no-data view, and play fills the shared queue in AppConfig and
 * starts PlayerService.
 */
package com.prinodex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.adapter.SongAdapter;
import com.prinodex.asynctask.SongLoadTask;
import com.prinodex.callback.ItemClickCallback;
import com.prinodex.callback.SongsCallback;
import com.prinodex.djsongshindi.MainActivity;
import com.prinodex.djsongshindi.PlayerService;
import com.prinodex.djsongshindi.R;
import com.prinodex.model.Song;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.EndlessScrollListener;

import java.util.ArrayList;

/**
 * Songs whose title or artist holds the last search text (AppConfig.searchQuery), page by page; a tap
 * plays them from the one tapped.
 */
public class SearchSongsFragment extends Fragment {
    private RecyclerView songList;
    private View progressBar;
    private FrameLayout emptyLayout;
    private final ArrayList<Song> songs = new ArrayList<>();
    private SongAdapter adapter;
    private AdAwareNavigator navigator;
    private int page = 1;
    /**
     * loading is true from the moment a request is sent until its answer arrives; reachedEnd, once
     * set, is never cleared for this fragment instance.
     */
    private boolean reachedEnd = false, loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        navigator = new AdAwareNavigator(getActivity(), (position, from) -> play(getActivity(), songs, position, "search"));
        emptyLayout = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        songList = view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        adapter = new SongAdapter(getActivity(), songs, new ItemClickCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onItemClick(int position) {
                navigator.playSong(position, "");
            }
        }, "online");
        songList.setAdapter(adapter);
        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int next, int total) {
                // Without these checks, each scroll event near the end could start another request
                // for the same page, or keep asking past the last one.
                if (!reachedEnd && !loading) {
                    loadSongs();
                }
            }
        });
        loadSongs();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_songs));
        return view;
    }

    private void loadSongs() {
        // Without network, a list that already has rows stays as it is; only an empty one gets the
        // internet error view.
        if (!navigator.isNetworkAvailable()) {
            if (songs.isEmpty()) {
                showEmpty(emptyLayout, songList, R.layout.layout_err_internet, getString(R.string.err_internet_not_conn), v -> loadSongs());
            }
            return;
        }
        // Set before the task starts so that onLoadMore, which checks it, cannot send a second
        // request meanwhile.
        loading = true;
        new SongLoadTask(new SongsCallback() {
            @Override
            public void onStart() {
                if (songs.isEmpty()) {
                    emptyLayout.setVisibility(View.GONE);
                    songList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String result, String success, String message, ArrayList<Song> songPage) {
                // Cleared before the activity check, so a late answer never leaves paging blocked.
                loading = false;
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (!result.equals("1")) {
                    if (songs.isEmpty()) {
                        showEmpty(emptyLayout, songList, R.layout.layout_err_server, getString(R.string.err_server), v -> loadSongs());
                    }
                } else if (success.equals("-1")) {
                    navigator.showError(getString(R.string.error_unauth_access), message);
                } else if (songPage.isEmpty()) {
                    // Example: pages 1 and 2 return songs and page 3 is empty, so page stays 3 and
                    // further scrolling requests nothing.
                    reachedEnd = true;
                    if (songs.isEmpty()) {
                        showEmpty(emptyLayout, songList, R.layout.layout_err_nodata, getString(R.string.err_no_songs_found), v -> loadSongs());
                    }
                } else {
                    page++;
                    songs.addAll(songPage);
                    adapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                    songList.setVisibility(View.VISIBLE);
                }
            }
        }, navigator.buildRequest("song_search", page, "", "", AppConfig.searchQuery, "song", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    /**
     * hides the list and shows the empty view made from layout (one of layout_err_…) with the message;
     * its retry button runs retry, or is hidden when retry is null
     */
    static void showEmpty(FrameLayout emptyLayout, View list, int layout, String message, View.OnClickListener retry) {
        // Earlier children are removed first, so repeated calls show one view rather than a stack.
        list.setVisibility(View.GONE);
        emptyLayout.removeAllViews();
        // Inflated with the frame as parent only for its layout parameters, then added below; the
        // layout must hold tv_empty_msg and btn_empty_try.
        View view = LayoutInflater.from(emptyLayout.getContext()).inflate(layout, emptyLayout, false);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(message);
        View retryButton = view.findViewById(R.id.btn_empty_try);
        if (retry == null) {
            retryButton.setVisibility(View.GONE);
        } else {
            retryButton.setOnClickListener(retry);
        }
        emptyLayout.addView(view);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * makes songs the play queue of the source and asks PlayerService to play the one at position
     */
    static void play(Context context, ArrayList<Song> songs, int position, String source) {
        // The items are copied into the shared queue, so later changes to the screen's own list do
        // not reach it.
        AppConfig.playQueue.clear();
        AppConfig.playQueue.addAll(songs);
        AppConfig.queueCategory = source;
        // Both flags and the position are set before startService, so they are already in place
        // when the play action is sent.
        AppConfig.queueChanged = true;
        AppConfig.playRequested = true;
        AppConfig.playPosition = position;
        context.startService(new Intent(context, PlayerService.class).setAction("action.ACTION_PLAY"));
    }
}
