/*
 * Plays one song at a time from the shared queue in AppConfig and reports to the player panel
 * through AppEventBus. A play command reads the song at AppConfig.playPosition in playQueue, posts
 * it, and prepares a single reused MediaPlayer asynchronously. onPrepared then starts playback,
 * records the song as recently played and posts the service. A preparation failure or playback
 * error shows a toast, resets the player and also posts the service. The stop action, or
 * destruction, releases the player, and the static instance field points at the service only
 * between onCreate and onDestroy.
 */
package com.prinodex.djsongshindi;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.widget.Toast;

import com.prinodex.model.Song;
import com.prinodex.utils.AppConfig;
import com.prinodex.utils.AppEventBus;
import com.prinodex.utils.MediaRepository;

import java.io.IOException;

/**
 * Plays AppConfig.playQueue at AppConfig.playPosition with a MediaPlayer, notes each song that plays as
 * recently played, and posts the song and then itself on AppEventBus for the player panel.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service exists.
     */
    public static PlayerService instance;

    private MediaPlayer mediaPlayer;
    private Song song;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, like any action other than play or stop, falls through and does nothing.
        String action = intent == null ? null : intent.getAction();
        if ("action.ACTION_PLAY".equals(action)) {
            play();
        } else if ("action.ACTION_STOP".equals(action)) {
            release();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * true while a song plays
     */
    public boolean isRunning() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void play() {
        // The request flags are cleared even when the position is out of range, so they never stay
        // set after a play command.
        AppConfig.playRequested = false;
        AppConfig.queueChanged = false;
        if (AppConfig.playPosition < 0 || AppConfig.playPosition >= AppConfig.playQueue.size()) {
            return;
        }
        song = AppConfig.playQueue.get(AppConfig.playPosition);
        AppEventBus.getBus().postSticky(song);
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
            }
            // reset returns a reused player to its idle state, the only state in which
            // setDataSource is allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song.getUrl());
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            failed();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
        MediaRepository repository = new MediaRepository(this);
        repository.addRecentSong(song);
        repository.close();
        AppEventBus.getBus().post(this);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        failed();
        // Returning true marks the error as handled, so MediaPlayer does not go on to report
        // completion.
        return true;
    }

    // the song can't be played: say so, and end the loading that the panel shows
    private void failed() {
        Toast.makeText(this, getString(R.string.err_play_song), Toast.LENGTH_SHORT).show();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        AppEventBus.getBus().post(this);
    }

    private void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        instance = null;
        super.onDestroy();
    }
}
