package com.prinodex.model;

import java.io.Serializable;

/**
 * A genre, as GenreListCallback reports it.
 */
public class Genre implements Serializable {
    private String id, name;
}
