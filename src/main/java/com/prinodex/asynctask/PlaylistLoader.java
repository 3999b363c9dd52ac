/*
 * Runs one API request as an ApiTask, turns each entry of the answer's "playlists" array into a
 * Playlist, and reports the start and the result to an ArtistListCallback.
 */
package com.prinodex.asynctask;

import com.prinodex.callback.ArtistListCallback;
import com.prinodex.model.Playlist;
import com.prinodex.utils.ApiTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads a page of the server's playlists.
 */
public class PlaylistLoader extends ApiTask {
    private final ArtistListCallback callback;
    private final ArrayList<Playlist> playlists = new ArrayList<>();

    public PlaylistLoader(ArtistListCallback callback, String request) {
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
        // Playlists are appended to this task's own list, which starts empty.
        playlists.addAll(list(answer, "playlists", Playlist::new));
    }

    @Override
    protected void onPostExecute(String result) {
        // success and message are ApiTask fields; playlists is empty if read added nothing.
        callback.onResult(result, success, message, playlists);
    }
}
