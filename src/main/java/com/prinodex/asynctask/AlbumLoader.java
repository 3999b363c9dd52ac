/*
 * Runs one API request as an ApiTask, turns each entry of the answer's "albums" array into an
 * Album, and reports the start and the result to a SongListCallback.
 */
package com.prinodex.asynctask;

import com.prinodex.callback.SongListCallback;
import com.prinodex.model.Album;
import com.prinodex.utils.ApiTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads a page of albums (album_list, artist_album_list, song_search of albums).
 */
public class AlbumLoader extends ApiTask {
    private final SongListCallback callback;
    private final ArrayList<Album> albums = new ArrayList<>();

    public AlbumLoader(SongListCallback callback, String request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Tells the caller that the request has begun.
        callback.onStart();
    }

    @Override
    protected void read(JSONObject answer) throws JSONException {
        // Albums are appended, so a task used once carries only the albums of its own answer.
        albums.addAll(list(answer, "albums", Album::new));
    }

    @Override
    protected void onPostExecute(String result) {
        // success and message are ApiTask fields; albums holds whatever read added, and is empty
        // if nothing was added.
        callback.onResult(result, success, message, albums);
    }
}
