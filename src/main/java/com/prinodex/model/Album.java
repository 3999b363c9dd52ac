/*
 * Holds an album's id, name and artist read from a JSON object; optString turns a missing key into
 * an empty string.
 */
package com.prinodex.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An album of the server's catalogue.
 */
public class Album implements Serializable {
    private final String id, name, artist;

    public Album(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        artist = json.optString("artist");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }
}
