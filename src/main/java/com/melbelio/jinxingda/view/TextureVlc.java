/*
 * Wraps a MediaPlayer around this TextureView's surface. setURL and setPlayEvent are meant to be
 * called before the surface texture becomes available. onSurfaceTextureAvailable then builds the
 * player, hands it the URL and prepares it asynchronously. Once prepared, playback starts and
 * PLAYING is reported. The transport methods act on that one player until releasePlayer or the
 * surface's destruction frees it. Every method that touches the player first checks it for null,
 * so calls before the surface exists or after release do nothing, and the getters return 0.
 */
package com.melbelio.jinxingda.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one URL on its own surface through android.media.MediaPlayer. Playback starts once the
 * surface is there, and each change of state is reported to the play event.
 */
public class TextureVlc extends TextureView implements TextureView.SurfaceTextureListener {

    public enum State {
        STOP, PLAYING, PAUSE
    }

    public interface IPlayEvent {
        void onPlayEvent(State state);
    }

    /**
     * Read only when the surface becomes available, so a URL set after that point is not played by
     * the current player.
     */
    private String mUrl;
    private IPlayEvent mPlayEvent;
    private MediaPlayer mPlayer;
    private Surface mSurface;

    public TextureVlc(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setURL(String url) {
        mUrl = url;
    }

    public void setPlayEvent(IPlayEvent playEvent) {
        mPlayEvent = playEvent;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface wraps the view's SurfaceTexture; releasePlayer releases it along with the
        // player.
        mSurface = new Surface(surfaceTexture);
        mPlayer = new MediaPlayer();
        mPlayer.setSurface(mSurface);
        // prepareAsync returns at once, and start is only valid once this callback has run, so
        // playback begins here rather than after prepareAsync.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                report(State.PLAYING);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                report(State.STOP);
            }
        });
        // A source that cannot be opened is logged and reported as STOP. The player stays
        // allocated, so isPlaying stays false and the getters keep asking it.
        try {
            mPlayer.setDataSource(getContext(), Uri.parse(mUrl));
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            report(State.STOP);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Frees the player before the texture goes away. Returning true lets the TextureView
        // release the SurfaceTexture itself.
        releasePlayer();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * Position in milliseconds, 0 without a player.
     */
    public long getTime() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    /**
     * Length in milliseconds, 0 without a player.
     */
    public long getLength() {
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    /**
     * Moves by deltaMs, held within the video: -5000 at 3 s goes to 0.
     */
    public void seek(long deltaMs) {
        // Clamps the target to the range 0 to the length. With length 60000 and position 58000, a
        // delta of +5000 gives min(60000, 63000), which is 60000.
        setTime(Math.max(0, Math.min(getLength(), getTime() + deltaMs)));
    }

    public void setTime(long ms) {
        if (mPlayer != null) {
            // MediaPlayer.seekTo takes an int, so the long is narrowed here.
            mPlayer.seekTo((int) ms);
        }
    }

    /**
     * Pauses while playing; otherwise plays, from the start again after the end.
     */
    public void clickPlayButton() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            report(State.PAUSE);
        } else {
            mPlayer.start();
            report(State.PLAYING);
        }
    }

    /**
     * Nulling each field after release makes a second call a no-op and makes isPlaying, getTime
     * and getLength fall back to false and 0.
     */
    public void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * Every state change goes through here, so a missing listener just drops the event.
     */
    private void report(State state) {
        if (mPlayEvent != null) {
            mPlayEvent.onPlayEvent(state);
        }
    }
}
