package com.prinodex.model;

import java.io.Serializable;

/**
 * A genre, as GenreListCallback reports it.
 */
public class Genre implements Serializable {
    private final String id, name;

    public Genre(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
