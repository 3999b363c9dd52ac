/*
 * Runs one request, passed in as a ready string, through ApiTask and collects three kinds of
 * result. onPreExecute calls the callback's onStart. read, given the server's JSON answer, appends
 * the songs, artists and albums arrays as model objects. onPostExecute passes the result code and
 * all three lists to the callback.
 */
package com.prinodex.task;

import com.prinodex.callback.HomeDataCallback;
import com.prinodex.model.Album;
import com.prinodex.model.Artist;
import com.prinodex.model.Song;
import com.prinodex.utils.ApiTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Searches songs, artists and albums at once (song_search).
 */
public class SearchTask extends ApiTask {
    private final HomeDataCallback callback;
    private final ArrayList<Song> songs = new ArrayList<>();
    private final ArrayList<Artist> artists = new ArrayList<>();
    private final ArrayList<Album> albums = new ArrayList<>();

    public SearchTask(HomeDataCallback callback, String request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void read(JSONObject answer) throws JSONException {
        // Each array is turned into objects by the JSON constructor of its model.
        songs.addAll(list(answer, "songs", Song::new));
        artists.addAll(list(answer, "artists", Artist::new));
        albums.addAll(list(answer, "albums", Album::new));
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result, songs, artists, albums);
    }
}
