package com.prinodex.djsongshindi;

import android.os.Bundle;

import com.prinodex.model.Playlist2;

/**
 * The songs of a playlist kept on the device (extra "item"); a tap plays them.
 */
public class SongByOFFPlaylistActivity extends SongByCatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(((Playlist2) getIntent().getSerializableExtra("item")).getName());
    }

    @Override
    protected void loadSongs() {
        // Called from the superclass onCreate. The "myplaylist" prefix keeps this queue name apart
        // from a server playlist's type-plus-id name.
        Playlist2 playlist = (Playlist2) getIntent().getSerializableExtra("item");
        showSongs(playlist.getSongs(), "myplaylist" + playlist.getId());
    }
}
