package com.prinodex.asynctask;

import com.prinodex.callback.SongsCallback;
import com.prinodex.model.Song;
import com.prinodex.utils.ApiTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads a page of songs (all_songs, the songs of an album, artist or playlist, song_search of songs, favourites).
 */
public class SongLoadTask extends ApiTask {
    private final SongsCallback callback;
    /**
     * Starts empty and only read adds to it, so an answer that is never read reaches the callback
     * as an empty list.
     */
    private final ArrayList<Song> songs = new ArrayList<>();

    public SongLoadTask(SongsCallback callback, String request) {
        super(request);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void read(JSONObject answer) throws JSONException {
        songs.addAll(list(answer, "songs", Song::new));
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result, success, message, songs);
    }
}
