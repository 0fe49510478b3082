package com.melbelio.jinxingda.utils;

import android.content.Context;
import android.media.MediaPlayer;

public class Utility {

    /**
     * Plays a raw sound once and releases its player when it ends. A sound that can't be played
     * is skipped.
     */
    public static void playSound(Context context, int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
