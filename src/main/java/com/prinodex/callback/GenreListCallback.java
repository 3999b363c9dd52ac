/*
 * Signals a request's start, then result, success and message strings with a Genre list.
 */
package com.prinodex.callback;

import com.prinodex.model.Genre;

import java.util.ArrayList;

public interface GenreListCallback {
    public void onStart();

    public void onResult(String result, String success, String message, ArrayList<Genre> genreList);
}
