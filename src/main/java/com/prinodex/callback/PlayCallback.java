/*
 * Asks for playback of the entry at an index, together with a source string.
 */
package com.prinodex.callback;

public interface PlayCallback {
    void onPlay(int index, String from);
}
