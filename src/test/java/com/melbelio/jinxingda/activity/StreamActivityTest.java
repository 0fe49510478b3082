/*
 * Robolectric test of the video player screen on a local file whose 20 s length comes from a
 * ShadowMediaPlayer entry. Playback starts once the texture's surface is reported available. The
 * test then checks the play button image, pausing, forward and backward seeks, the overlay hiding,
 * and the end of the file with a full seek bar.
 */
package com.melbelio.jinxingda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.base.MyApplication;
import com.melbelio.jinxingda.view.TextureVlc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StreamActivityTest {

    private static void idle(long ms) {
        // Moves the main looper's clock on by ms, running each task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int background(View view) {
        // The resource id the background drawable was made from, which tells ic_play from
        // ic_pause.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void click(StreamActivity player, int id) {
        player.findViewById(id).performClick();
        // Runs whatever the click posted before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsPausesSeeksAndEndsWithTheBarFull() throws Exception {
        File video = new File(MyApplication.mPath, "20260101_100000.mp4");
        // 100 zero bytes are enough, since the shadow supplies the length and the contents are
        // never decoded.
        Files.write(video.toPath(), new byte[100]);
        // The MediaPlayer shadow plays the decoder: the file lasts 20 s.
        String url = "file://" + video.getAbsolutePath();
        // MediaInfo(20000, 0) means 20 000 ms long with no preparation delay. Its data source must
        // match the url the screen opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        Intent intent = new Intent().putExtra("url", url);
        ActivityController<StreamActivity> controller = Robolectric.buildActivity(StreamActivity.class, intent).setup();
        StreamActivity player = controller.get();
        TextureVlc texture = player.findViewById(R.id.texture_vlc);
        View play = player.findViewById(R.id.ib_play);
        assertEquals("file://" + video.getAbsolutePath(), ((TextView) player.findViewById(R.id.tv_title)).getText().toString());

        // The listener is called by hand with a 640×480 size, which starts playback.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        idle(100);
        assertTrue(texture.isPlaying());
        assertEquals(R.drawable.ic_pause, background(play));
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_overlay).getVisibility());
        assertEquals("0:20", ((TextView) player.findViewById(R.id.tv_length)).getText().toString());

        play.performClick();
        assertFalse(texture.isPlaying());
        assertEquals(R.drawable.ic_play, background(play));
        click(player, R.id.ib_forward);
        // The 100 ms played before the pause plus one forward step give 5100.
        assertEquals(5100, texture.getTime());
        click(player, R.id.ib_backward);
        click(player, R.id.ib_backward);
        // Two backward steps from 5100 must stop at 0 rather than go below it.
        assertEquals(0, texture.getTime());

        play.performClick();
        idle(10000);
        assertEquals(View.GONE, player.findViewById(R.id.ll_overlay).getVisibility());
        // 10 000 + 10 100 ms of play from position 0 passes the 20 000 ms end, so playback stops.
        idle(10100);
        assertFalse(texture.isPlaying());
        SeekBar bar = player.findViewById(R.id.sb_video);
        assertEquals(R.drawable.ic_play, background(play));
        assertEquals(bar.getMax(), bar.getProgress());
        controller.pause();
        // After pause, the length is expected to read 0.
        assertEquals(0, texture.getLength());
    }
}
