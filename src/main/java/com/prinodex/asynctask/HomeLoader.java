/*
 * Runs the home request as an ApiTask and splits one answer into four lists: Artist2 banners,
 * albums, artists and songs. It calls the SearchResultCallback's onStart first, then onResult with
 * the raw result and all four lists.
 */
package com.prinodex.asynctask;

import com.prinodex.callback.SearchResultCallback;
import com.prinodex.model.Album;
import com.prinodex.model.Artist;
import com.prinodex.model.Artist2;
import com.prinodex.model.Song;
import com.prinodex.utils.ApiTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the home screen: banners, recent albums, popular artists and trending songs.
 */
public class HomeLoader extends ApiTask {
    private final SearchResultCallback callback;
    private final ArrayList<Artist2> banners = new ArrayList<>();
    private final ArrayList<Album> albums = new ArrayList<>();
    private final ArrayList<Artist> artists = new ArrayList<>();
    private final ArrayList<Song> songs = new ArrayList<>();

    public HomeLoader(SearchResultCallback callback, String request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void read(JSONObject answer) throws JSONException {
        // Each array fills its own list in turn; if a step throws, the lists after it stay empty.
        banners.addAll(list(answer, "banners", Artist2::new));
        albums.addAll(list(answer, "albums", Album::new));
        artists.addAll(list(answer, "artists", Artist::new));
        songs.addAll(list(answer, "songs", Song::new));
    }

    @Override
    protected void onPostExecute(String result) {
        // Unlike the page loaders, this passes no success or message, only the raw result and the
        // four lists.
        callback.onResult(result, banners, albums, artists, songs);
    }
}
