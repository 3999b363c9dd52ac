/*
 * Loads every page of the server's playlists, one after another with PlaylistLoader, and shows
 * their names in a plain ListView. Each non-empty page bumps page, appends to playlists and names,
 * and at once requests the next page. The chain therefore ends only at an empty page, a failed
 * request or a lost network. Error and no-data views appear only while nothing has been loaded, so
 * later failures leave the names already shown in place. A tap goes through the navigator, whose
 * callback opens SongByCatActivity for that playlist.
 */
package com.prinodex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.prinodex.asynctask.PlaylistLoader;
import com.prinodex.callback.ArtistListCallback;
import com.prinodex.djsongshindi.R;
import com.prinodex.djsongshindi.SongByCatActivity;
import com.prinodex.model.Playlist;
import com.prinodex.utils.AdAwareNavigator;

import java.util.ArrayList;

/**
 * The server's playlists as a list of names (every page, one after the other); a tap opens the
 * playlist's songs.
 */
public class PlaylistFragment extends Fragment {
    private ListView playlistView;
    private View progressBar;
    private FrameLayout emptyLayout;
    /**
     * Kept index for index with names, so a row position from the ListView also indexes this list.
     */
    private final ArrayList<Playlist> playlists = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private AdAwareNavigator navigator;
    /**
     * Next page to request; it starts at 1 and rises only after a page that had playlists.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        // Sends the type, id and name of the tapped playlist; the from argument is not used.
        navigator = new AdAwareNavigator(getActivity(), (position, from) -> {
            Intent intent = new Intent(getActivity(), SongByCatActivity.class);
            intent.putExtra("type", getString(R.string.playlist));
            intent.putExtra("id", playlists.get(position).getId());
            intent.putExtra("name", playlists.get(position).getName());
            startActivity(intent);
        });
        emptyLayout = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_playlist);
        playlistView = view.findViewById(R.id.lv_playlist);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names);
        playlistView.setAdapter(adapter);
        playlistView.setOnItemClickListener((parent, v, position, id) -> navigator.openItem(position, ""));
        loadPlaylists();
        return view;
    }

    /**
     * loads the current page; after a page with playlists, the next one, until a page comes back empty
     */
    private void loadPlaylists() {
        if (!navigator.isNetworkAvailable()) {
            if (playlists.isEmpty()) {
                SearchSongsFragment.showEmpty(emptyLayout, playlistView, R.layout.layout_err_internet, getString(R.string.err_internet_not_conn), v -> loadPlaylists());
            }
            return;
        }
        new PlaylistLoader(new ArtistListCallback() {
            @Override
            public void onStart() {
                // The spinner replaces the list only on the first load, so fetching later pages
                // does not hide names already shown.
                if (playlists.isEmpty()) {
                    emptyLayout.setVisibility(View.GONE);
                    playlistView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String result, String success, String message, ArrayList<Playlist> playlistPage) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (!result.equals("1")) {
                    if (playlists.isEmpty()) {
                        SearchSongsFragment.showEmpty(emptyLayout, playlistView, R.layout.layout_err_server, getString(R.string.err_server), v -> loadPlaylists());
                    }
                } else if (success.equals("-1")) {
                    navigator.showError(getString(R.string.error_unauth_access), message);
                } else if (playlistPage.isEmpty()) {
                    if (playlists.isEmpty()) {
                        SearchSongsFragment.showEmpty(emptyLayout, playlistView, R.layout.layout_err_nodata, getString(R.string.err_no_playlist_found), v -> loadPlaylists());
                    }
                } else {
                    // Example: pages 1 and 2 hold 10 playlists each and page 3 is empty, so three
                    // requests are made, page ends at 3 and 20 names are shown.
                    page++;
                    playlists.addAll(playlistPage);
                    for (Playlist playlist : playlistPage) {
                        names.add(playlist.getName());
                    }
                    adapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                    playlistView.setVisibility(View.VISIBLE);
                    // A new task rather than a loop: the next request starts only after this
                    // answer has been handled.
                    loadPlaylists();
                }
            }
        }, navigator.buildRequest("playlists", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }
}
