/*
 * Signals a request's start, then result, success and message strings with a Song list;
 * SongByCatFragment uses it for paged loading.
 */
package com.prinodex.callback;

import com.prinodex.model.Song;

import java.util.ArrayList;

public interface SongsCallback {
    public void onStart();

    public void onResult(String result, String success, String message, ArrayList<Song> songList);
}
