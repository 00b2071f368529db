/*
 * Keeps the activity last passed to register and one static MediaPlayer shared by all callers, so
 * every new sound first stops and releases the one before it.
 */
package com.calmezo.callfromgrinchthegreenguy.MyApplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

/**
 * The app's Application: keeps the screen it is on and plays one chat sound at a time.
 */
public class ApplicationHelper extends Application {
    /**
     * Static, so playSound and stopSound work without an instance; null whenever nothing is
     * loaded.
     */
    private static MediaPlayer player;
    private Activity currentActivity;

    public void register(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Stops what plays, then plays the raw resource once. MediaPlayer.create returns null when the
     * sound can't be opened, and then nothing plays.
     */
    public static void playSound(Context context, int rawId) {
        stopSound();
        player = MediaPlayer.create(context, rawId);
        if (player != null) player.start();
    }

    public static void stopSound() {
        if (player != null) {
            player.stop();
            player.release();
            // Cleared so that a second stopSound does nothing.
            player = null;
        }
    }
}
