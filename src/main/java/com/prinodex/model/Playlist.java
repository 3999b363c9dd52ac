/*
 * Holds a server playlist's id and name read from JSON; absent keys give empty strings.
 */
package com.prinodex.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A playlist kept on the server.
 */
public class Playlist implements Serializable {
    private final String id, name;

    public Playlist(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
