/*
 * Signals a request's start, then a status string with four lists: Artist2 banners, Album, Artist
 * and Song tracks.
 */
package com.prinodex.callback;

import com.prinodex.model.Album;
import com.prinodex.model.Artist;
import com.prinodex.model.Artist2;
import com.prinodex.model.Song;

import java.util.ArrayList;

public interface SearchResultCallback {

    public void onStart();

    public void onResult(String status, ArrayList<Artist2> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> tracks);
}
