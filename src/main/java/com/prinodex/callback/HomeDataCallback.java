/*
 * Signals a request's start, then one status string with lists of Song, Artist and Album items.
 */
package com.prinodex.callback;

import com.prinodex.model.Album;
import com.prinodex.model.Artist;
import com.prinodex.model.Song;

import java.util.ArrayList;

public interface HomeDataCallback {
    public void onStart();

    public void onResult(String status, ArrayList<Song> recentSongs, ArrayList<Artist> popularArtists, ArrayList<Album> popularAlbums);
}
