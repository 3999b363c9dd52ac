/*
 * Shows the logged-in user's favourite songs, fetched from the server with SongLoadTask in a
 * single request. onCreateView wires the list, the adapter and an AdAwareNavigator whose callback
 * plays from the tapped row. It then either starts loadSongs or, for a guest, shows the no-data
 * view without retry. loadSongs shows the spinner while it waits and ends in one of these states:
 * internet error, server error, unauthorised dialog, empty list or the filled list. The error and
 * empty views retry by calling loadSongs again.
 */
package com.prinodex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.adapter.SongAdapter;
import com.prinodex.asynctask.SongLoadTask;
import com.prinodex.callback.ItemClickCallback;
import com.prinodex.callback.SongsCallback;
import com.prinodex.djsongshindi.R;
import com.prinodex.model.Song;
import com.prinodex.utils.AdAwareNavigator;
import com.prinodex.utils.AppConfig;

import java.util.ArrayList;

/**
 * The logged-in user's favourite songs from the server; a tap plays them from the one tapped. A guest
 * sees the no-data view.
 */
public class FavouriteFragment extends Fragment {
    private RecyclerView songList;
    private View progressBar;
    private FrameLayout emptyLayout;
    /**
     * Shared with the adapter and read by the navigator's callback, so it is filled in place and
     * never reassigned.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    private SongAdapter adapter;
    private AdAwareNavigator navigator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // The from argument is ignored; every play started here is queued under the source
        // "favourite".
        navigator = new AdAwareNavigator(getActivity(), (position, from) -> SearchSongsFragment.play(getActivity(), songs, position, "favourite"));
        emptyLayout = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        songList = view.findViewById(R.id.rv_song_by_cat);
        songList.setLayoutManager(new LinearLayoutManager(getActivity()));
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
        // Both checks are needed because the request built in loadSongs reads the current user's
        // email.
        if (AppConfig.isLoggedIn && AppConfig.currentUser != null) {
            loadSongs();
        } else {
            progressBar.setVisibility(View.GONE);
            SearchSongsFragment.showEmpty(emptyLayout, songList, R.layout.layout_err_nodata, getString(R.string.err_login_favourites), null);
        }
        return view;
    }

    private void loadSongs() {
        if (!navigator.isNetworkAvailable()) {
            progressBar.setVisibility(View.GONE);
            SearchSongsFragment.showEmpty(emptyLayout, songList, R.layout.layout_err_internet, getString(R.string.err_internet_not_conn), v -> loadSongs());
            return;
        }
        new SongLoadTask(new SongsCallback() {
            @Override
            public void onStart() {
                emptyLayout.setVisibility(View.GONE);
                songList.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String result, String success, String message, ArrayList<Song> favourites) {
                // The answer may arrive after the fragment has left its activity; then no view is
                // touched.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // result "1" means the request itself worked; only then is success "-1" checked
                // and shown as an unauthorised-access dialog.
                if (!result.equals("1")) {
                    SearchSongsFragment.showEmpty(emptyLayout, songList, R.layout.layout_err_server, getString(R.string.err_server), v -> loadSongs());
                } else if (success.equals("-1")) {
                    navigator.showError(getString(R.string.error_unauth_access), message);
                } else if (favourites.isEmpty()) {
                    SearchSongsFragment.showEmpty(emptyLayout, songList, R.layout.layout_err_nodata, getString(R.string.err_no_favourites), v -> loadSongs());
                } else {
                    // Clearing first keeps a reload from duplicating rows: 5 favourites loaded
                    // twice still show as 5.
                    songs.clear();
                    songs.addAll(favourites);
                    adapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                    songList.setVisibility(View.VISIBLE);
                }
            }
        }, navigator.buildRequest("user_favourites", 1, "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getEmail(), "", "", "", "", "", null)).execute();
    }
}
