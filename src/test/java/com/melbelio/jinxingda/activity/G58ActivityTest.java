/*
 * Robolectric tests that run the G58 screen against a DroneStandIn, which streams a cyan frame,
 * sends whichever telemetry frame it was last given, reports SD-card blocks, and can drop its
 * telemetry link or fail one command. Every test calls open() first, so tearDown can always
 * destroy the controller it set. setUp empties MyApplication.mPath, so saved() sees only the files
 * the running test made. Telemetry is built by telemetry() and read back through the screen's text
 * views and drawables. Wi-Fi changes are sent with OsdActivityTest's broadcast helpers.
 */
package com.melbelio.jinxingda.activity;

import static com.melbelio.jinxingda.Drones.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbelio.jinxingda.Drones;
import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.base.MyApplication;
import com.melbelio.jinxingda.net.TcpMessageTool;
import com.melbelio.jinxingda.utils.WF_AVObj;

import drone.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class G58ActivityTest {
    private DroneStandIn drone;
    private ActivityController<G58Activity> controller;
    private G58Activity g58;

    @Before
    public void setUp() throws Exception {
        drone = new DroneStandIn();
        drone.setFrame(Drones.frame(Color.CYAN), Drones.WIDTH, Drones.HEIGHT);
        // File.listFiles returns null when the path is not a directory, so the folder must already
        // exist before any test runs.
        for (File file : new File(MyApplication.mPath).listFiles()) {
            file.delete();
        }
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Drones.idle(100);
        drone.close();
    }

    /**
     * Opens the screen and waits for the stream, and for the answer to the SD-card query.
     */
    private void open() {
        controller = Robolectric.buildActivity(G58Activity.class).setup();
        g58 = controller.get();
        waitFor("the stream", 5000, () -> WF_AVObj.getInstance().API_IsVideoPlaying());
        Drones.idle(1300);
    }

    /**
     * Telemetry: flags, battery %, heading, horizontal and vertical distance, flight time.
     */
    private static byte[] telemetry(int flags, int battery, int horizontal, int vertical, int seconds) {
        // Byte 1 is the count shown in tv_moon_count (7 here), byte 2 the flags, byte 3 the
        // battery, and bytes 7, 9 and 11 the horizontal distance, vertical distance and seconds.
        // All other bytes stay 0. Each value is cast to a single byte, so anything above 255
        // wraps.
        byte[] fields = {0, 7, (byte) flags, (byte) battery, 0, 0, 0, (byte) horizontal, 0, (byte) vertical, 0, (byte) seconds, 0, 0};
        return DroneStandIn.telemetryFrame(fields);
    }

    private String text(int id) {
        return ((TextView) g58.findViewById(id)).getText().toString();
    }

    private File[] saved(String suffix) {
        return new File(MyApplication.mPath).listFiles((dir, name) -> name.endsWith(suffix));
    }

    @Test
    public void telemetryFrameIsShownAndAWrongSumIsDropped() throws Exception {
        // Flag bit 3 is expected to pick the speed_60 image, and 80% the battary_2 image. 125
        // seconds shows as 02:05 (2 × 60 + 5).
        drone.setTelemetryFrame(telemetry(1 << 3, 80, 100, 20, 125));
        open();
        waitFor("telemetry", 5000, () -> text(R.id.tv_battery).equals("80%"));
        assertEquals("7", text(R.id.tv_moon_count));
        // A raw horizontal distance of 100 is shown as 106m, so the screen does not print the byte
        // as it stands. The vertical 20 does show as 20m.
        assertEquals("106m", text(R.id.tv_hor_distance));
        assertEquals("20m", text(R.id.tv_ver_distance));
        assertEquals("02:05", text(R.id.tv_fly_time));
        assertEquals(R.drawable.speed_60, shadowOf(((ImageView) g58.findViewById(R.id.iv_speed)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.battary_2, shadowOf(((ImageView) g58.findViewById(R.id.iv_battery)).getDrawable()).getCreatedFromResId());

        byte[] wrongSum = telemetry(1 << 5, 30, 10, 5, 7);
        // Bumping one byte of the framed array spoils the frame. The screen must keep showing the
        // previous 80% and must not show the low-pressure icon for the new flags.
        wrongSum[15]++;
        drone.setTelemetryFrame(wrongSum);
        Drones.idle(600);
        assertEquals("80%", text(R.id.tv_battery));
        assertEquals(View.GONE, g58.findViewById(R.id.iv_low_pressure).getVisibility());

        // The drone closes the connection: the reading thread ends and frees the pool.
        drone.dropTelemetry();
        // get waits up to three seconds for the pool to run this empty task and throws
        // TimeoutException otherwise, so the test fails if the reading thread still holds the
        // pool.
        MyApplication.sPool.submit(() -> { }).get(3, TimeUnit.SECONDS);
        assertFalse(TcpMessageTool.isConnectComplete);
    }

    @Test
    public void distanceFallingBelow90WithoutPassing100AsksNothing() {
        // The test asserts nothing after its last wait; it passes as long as both distances appear
        // and nothing throws in the 500 ms that follow.
        MyApplication.mStream = null;
        drone.setTelemetryFrame(telemetry(0, 80, 95, 20, 1));
        open();
        waitFor("95 away", 5000, () -> text(R.id.tv_hor_distance).equals("98m"));
        drone.setTelemetryFrame(telemetry(0, 80, 80, 20, 1));
        waitFor("80 away", 5000, () -> text(R.id.tv_hor_distance).equals("79m"));
        Drones.idle(500);
    }

    @Test
    public void withoutSdCardPhotoAndVideoAreSavedOnThePhone() throws Exception {
        open();
        g58.findViewById(R.id.iv_pic).performClick();
        // With no SD card, the photo is in mPath as one .jpg as soon as the click returns, with no
        // wait.
        assertEquals(1, saved(".jpg").length);
        assertEquals(g58.getString(R.string.pic_saved), text(R.id.tv_save_pic));

        g58.findViewById(R.id.iv_rec).performClick();
        // 2200 ms of recording shows 00:02 on the timer.
        Drones.idle(2200);
        assertEquals("00:02", text(R.id.tv_rec_time));
        // Back during recording must not leave the screen; it only shows the stop_record hint.
        g58.onBackPressed();
        assertEquals(g58.getString(R.string.stop_record), text(R.id.tv_save_pic));
        assertTrue(!g58.isFinishing());
        g58.findViewById(R.id.iv_rec).performClick();
        assertEquals(g58.getString(R.string.video_saved), text(R.id.tv_save_pic));
        assertEquals(1, saved(".thm").length);
        // Reading as ISO-8859-1 turns each byte into exactly one char. "ftyp" must then sit at
        // byte 4, right after the box size.
        String mp4 = new String(Files.readAllBytes(saved(".mp4")[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(mp4.startsWith("ftyp", 4) && mp4.contains("moov") && mp4.contains("mjpg"));
    }

    @Test
    public void withSdCardTheDeviceAnswersDriveRecordingAndSnapshot() {
        // The test expects these 51200 blocks to be reported in a toast as 50.0MB, and the SD-card
        // icon to switch to no_sdcard2.
        drone.setSdCardBlocks(51200);
        open();
        assertEquals(g58.getString(R.string.available_memory) + "50.0MB", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.no_sdcard2, shadowOf(((ImageView) g58.findViewById(R.id.iv_no_sdcard)).getDrawable()).getCreatedFromResId());

        g58.findViewById(R.id.iv_rec).performClick();
        // With a card, each step waits instead of asserting right after the click, since the
        // result comes only after the device replies.
        waitFor("the device to start recording", 3000, () -> saved(".mp4").length == 1);
        Drones.idle(1000);
        g58.findViewById(R.id.iv_rec).performClick();
        waitFor("the device to stop recording", 3000, () -> text(R.id.tv_save_pic).equals(g58.getString(R.string.video_saved)));
        g58.findViewById(R.id.iv_pic).performClick();
        waitFor("the device's snapshot", 3000, () -> saved(".jpg").length == 1);

        drone.failCommand(0x1D, -6007);
        g58.findViewById(R.id.iv_rec).performClick();
        waitFor("the failure", 3000, () -> g58.getString(R.string.insufficient_memory).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wifiReturnOnTheDroneNetworkBringsTheStreamBack() {
        open();
        // Neither this message nor the loss of mobile data may stop the stream; only Wi-Fi going
        // down does.
        g58.OnMsg(0x1002, new byte[]{1, 2}, 2);
        OsdActivityTest.network(ConnectivityManager.TYPE_MOBILE, false);
        assertTrue(WF_AVObj.getInstance().API_IsVideoPlaying());
        OsdActivityTest.network(false);
        assertFalse(WF_AVObj.getInstance().API_IsVideoPlaying());
        OsdActivityTest.joinDroneWifi();
        OsdActivityTest.network(true);
        waitFor("frames again", 5000, () -> WF_AVObj.getInstance().API_IsVideoPlaying());
    }
}
