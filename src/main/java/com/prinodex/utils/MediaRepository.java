package com.prinodex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinodex.model.Playlist2;
import com.prinodex.model.Song;

import java.util.ArrayList;

/**
 * The app's SQLite database: the recently played songs and the playlists kept on the device. A song
 * is online when it streams from the content server, offline when it is a file on the device.
 */
public class MediaRepository extends SQLiteOpenHelper {

    public MediaRepository(Context context) {
        super(context, "music.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the key, so a song played again replaces its row instead of adding one; played
        // holds epoch milliseconds.
        db.execSQL("CREATE TABLE recent (id TEXT PRIMARY KEY, title TEXT, artist TEXT, url TEXT, online INTEGER, played INTEGER)");
        db.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * notes a song as played now; it moves to the top of the recently played
     */
    public void addRecentSong(Song song) {
        ContentValues values = new ContentValues();
        values.put("id", song.getId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("url", song.getUrl());
        // A url starting with "http", https included, counts as streamed; a file path such as
        // "/sdcard/a.mp3" gives 0.
        values.put("online", song.getUrl().startsWith("http") ? 1 : 0);
        values.put("played", System.currentTimeMillis());
        // REPLACE deletes the old row and inserts a new one, with a newer rowid and the time now,
        // which puts the song on top.
        getWritableDatabase().insertWithOnConflict("recent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * the recently played songs, newest first, at most limit of them
     */
    public ArrayList<Song> getRecentSongs(boolean online, String limit) {
        ArrayList<Song> songs = new ArrayList<>();
        // rowid DESC settles two plays within the same millisecond in favour of the later one; a
        // null limit means no LIMIT.
        try (Cursor cursor = getReadableDatabase().query("recent", new String[]{"id", "title", "artist", "url"},
                "online = ?", new String[]{online ? "1" : "0"}, null, null, "played DESC, rowid DESC", limit)) {
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return songs;
    }

    public ArrayList<Playlist2> getPlaylists(boolean online) {
        ArrayList<Playlist2> playlists = new ArrayList<>();
        // Ordering by id gives creation order, because AUTOINCREMENT never reuses an id.
        try (Cursor cursor = getReadableDatabase().query("playlist", new String[]{"id", "name"},
                "online = ?", new String[]{online ? "1" : "0"}, null, null, "id")) {
            while (cursor.moveToNext()) {
                // The table holds no songs, so every playlist comes with an empty song list; its
                // id is read as text.
                playlists.add(new Playlist2(cursor.getString(0), cursor.getString(1), new ArrayList<Song>()));
            }
        }
        return playlists;
    }

    /**
     * adds a playlist and answers all of them
     */
    public ArrayList<Playlist2> addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", online ? 1 : 0);
        // Names need not be unique: adding the same name twice gives two playlists.
        getWritableDatabase().insert("playlist", null, values);
        // The answer holds only the playlists of the same kind, online or offline, as the new one.
        return getPlaylists(online);
    }
}
