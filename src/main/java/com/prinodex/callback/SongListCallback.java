/*
 * Signals a request's start, then result, success and message strings with a list of Album items.
 */
package com.prinodex.callback;

import com.prinodex.model.Album;

import java.util.ArrayList;

public interface SongListCallback {
    public void onStart();

    public void onResult(String result, String success, String message, ArrayList<Album> albumList);
}
