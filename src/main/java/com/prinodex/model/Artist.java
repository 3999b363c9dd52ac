/*
 * Holds an artist's id and name read from a JSON object; an absent key yields an empty string.
 */
package com.prinodex.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An artist of the server's catalogue.
 */
public class Artist implements Serializable {
    private final String id, name;

    public Artist(JSONObject json) {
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
