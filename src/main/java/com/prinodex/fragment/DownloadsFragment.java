/*
 * Lists the songs found in the app's downloads folder, read in one step while the view is built,
 * so no background load takes place. An empty folder shows the no-data view with no retry button.
 * Otherwise a tap passes the whole list and the tapped position to SearchSongsFragment.play with
 * the source "downloads".
 */
package com.prinodex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinodex.adapter.SongAdapter;
import com.prinodex.callback.ItemClickCallback;
import com.prinodex.djsongshindi.BaseActivity;
import com.prinodex.djsongshindi.R;
import com.prinodex.model.Song;

import java.util.ArrayList;

/**
 * The audio files in the app's downloads folder; a tap plays them from the one tapped.
 */
public class DownloadsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // Nothing loads in the background here, so the spinner from the shared layout is hidden at
        // once.
        view.findViewById(R.id.pb_song_by_cat).setVisibility(View.GONE);
        RecyclerView songList = view.findViewById(R.id.rv_song_by_cat);
        final ArrayList<Song> songs = BaseActivity.getSongs(BaseActivity.downloadsFolder(getContext()));
        if (songs.isEmpty()) {
            SearchSongsFragment.showEmpty(view.findViewById(R.id.fl_empty), songList, R.layout.layout_err_nodata, getString(R.string.err_no_downloads), null);
        } else {
            songList.setLayoutManager(new LinearLayoutManager(getActivity()));
            songList.setAdapter(new SongAdapter(getActivity(), songs, new ItemClickCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onItemClick(int position) {
                    // Calls play directly, not through an AdAwareNavigator, with the same list the
                    // adapter shows, so position 2 starts the queue at the third row.
                    SearchSongsFragment.play(getActivity(), songs, position, "downloads");
                }
            }, "offline"));
        }
        return view;
    }
}
