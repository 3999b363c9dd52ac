package com.prinodex.djsongshindi;

import android.os.Bundle;
import android.os.Environment;

import com.prinodex.model.Song;

import java.util.ArrayList;

/**
 * The music library: the songs on the device (the downloads folder and the Music folder); a tap plays them.
 */
public class OfflineMusicActivity extends SongByCatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.nav_music_library);
    }

    /**
     * Replaces the server load with two device folders, so no network is needed, nothing pages,
     * and the no-data view shows no retry.
     */
    @Override
    protected void loadSongs() {
        // Downloads come first, then the Music folder; this order is the queue order when a song
        // is tapped.
        ArrayList<Song> songs = BaseActivity.getSongs(BaseActivity.downloadsFolder(this));
        songs.addAll(BaseActivity.getSongs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)));
        showSongs(songs, "offline");
    }
}
