/*
 * Signals a request's start, then result, success and message strings with Playlist items.
 */
package com.prinodex.callback;

import com.prinodex.model.Playlist;

import java.util.ArrayList;

public interface ArtistListCallback {
    public void onStart();

    public void onResult(String result, String success, String message, ArrayList<Playlist> playlists);
}
