/*
 * Holds a song's id, title, artist and url, either given directly for a device file or read from a
 * server JSON object.
 */
package com.prinodex.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A song: from the server's answers, or a file on the device.
 */
public class Song implements Serializable {
    private final String id, title, artist, url;

    public Song(String id, String title, String artist, String url) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
    }

    public Song(JSONObject json) {
        // Absent keys become empty strings, so a partial object still yields a Song with no null
        // fields.
        this(json.optString("id"), json.optString("title"), json.optString("artist"), json.optString("url"));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }
}
