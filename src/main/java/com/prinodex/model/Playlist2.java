/*
 * Holds a device playlist's id, name and songs exactly as passed in. The songs list is stored by
 * reference, so a change made through getSongs or by the caller affects both.
 */
package com.prinodex.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist kept on the device, with its songs.
 */
public class Playlist2 implements Serializable {
    private final String id, name;
    private final ArrayList<Song> songs;

    public Playlist2(String id, String name, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
