/*
 * Holds an id, a name and the songs built from the object's songs array; when that array is
 * absent, the list stays empty.
 */
package com.prinodex.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A home banner with the songs it opens.
 */
public class Artist2 implements Serializable {
    private final String id, name;
    private final ArrayList<Song> songs = new ArrayList<>();

    public Artist2(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        JSONArray list = json.optJSONArray("songs");
        for (int i = 0; list != null && i < list.length(); i++) {
            songs.add(new Song(list.optJSONObject(i)));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list itself, so a caller that changes it changes this object.
     */
    public ArrayList<Song> getSongs() {
        return songs;
    }
}
