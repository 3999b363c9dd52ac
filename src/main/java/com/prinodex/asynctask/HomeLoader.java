package com.prinodex.asynctask;

import com.prinodex.callback.SearchResultCallback;
import com.prinodex.model.Album;
import com.prinodex.model.Artist;
import com.prinodex.model.Artist2;
import com.prinodex.model.Song;
import com.prinodex.utils.ApiTask;

import org.json.JSONArray;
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
        JSONArray list = list(answer, "banners");
        for (int i = 0; i < list.length(); i++) {
            banners.add(new Artist2(list.getJSONObject(i)));
        }
        list = list(answer, "albums");
        for (int i = 0; i < list.length(); i++) {
            albums.add(new Album(list.getJSONObject(i)));
        }
        list = list(answer, "artists");
        for (int i = 0; i < list.length(); i++) {
            artists.add(new Artist(list.getJSONObject(i)));
        }
        list = list(answer, "songs");
        for (int i = 0; i < list.length(); i++) {
            songs.add(new Song(list.getJSONObject(i)));
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result, banners, albums, artists, songs);
    }
}
