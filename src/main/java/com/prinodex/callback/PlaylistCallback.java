/*
 * Signals a request's start, then result, success and message strings with Artist items.
 */
package com.prinodex.callback;

import com.prinodex.model.Artist;

import java.util.ArrayList;

public interface PlaylistCallback {
    public void onStart();

    public void onResult(String result, String success, String message, ArrayList<Artist> artists);
}
