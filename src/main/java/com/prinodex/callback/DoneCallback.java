/*
 * Lets a caller signal completion through one onDone call that carries no data.
 */
package com.prinodex.callback;

public interface DoneCallback {
    public void onDone();
}
