/*
 * Runs one API request as an ApiTask, turns each entry of the answer's "artists" array into an
 * Artist, and reports the start and the result to a PlaylistCallback.
 */
package com.prinodex.asynctask;

import com.prinodex.callback.PlaylistCallback;
import com.prinodex.model.Artist;
import com.prinodex.utils.ApiTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads a page of artists (artist_list, song_search of artists).
 */
public class ArtistSearchTask extends ApiTask {
    private final PlaylistCallback callback;
    private final ArrayList<Artist> artists = new ArrayList<>();

    public ArtistSearchTask(PlaylistCallback callback, String request) {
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
        // Artists are appended to this task's own list, which starts empty.
        artists.addAll(list(answer, "artists", Artist::new));
    }

    @Override
    protected void onPostExecute(String result) {
        // success and message are ApiTask fields; artists is empty if read added nothing.
        callback.onResult(result, success, message, artists);
    }
}
