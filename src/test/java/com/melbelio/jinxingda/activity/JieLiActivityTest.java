/*
 * Robolectric tests for the JieLi screen, which hands the stream over to MyService and shows
 * frames from a DroneStandIn. setUp empties the media folder and opens the screen. openStream then
 * runs the recorded service start by hand and waits for a bitmap, so every test that needs frames
 * calls it first. Other tests cover photo and AVI recording, hand-sign detection on frames
 * carrying a coloured patch, and the control frame built from stick, tilt and buttons. They also
 * check that the stream restarts after a quality change made in SetActivity.
 */
package com.melbelio.jinxingda.activity;

import static com.melbelio.jinxingda.Drones.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melbelio.jinxingda.Drones;
import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.base.MyApplication;
import com.melbelio.jinxingda.service.MyService;
import com.melbelio.jinxingda.view.RectView;
import com.melbelio.jinxingda.view.WFImageView;

import drone.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class JieLiActivityTest {
    private DroneStandIn drone;
    private ActivityController<JieLiActivity> controller;
    private JieLiActivity activity;
    private ServiceController<MyService> service;
    private byte[] frame;

    @Before
    public void setUp() throws Exception {
        drone = new DroneStandIn();
        frame = Drones.frame(Color.BLUE);
        drone.setFrame(frame, Drones.WIDTH, Drones.HEIGHT);
        // Emptying the folder lets saved() and the empty-folder check count only this test's
        // files.
        for (File file : new File(MyApplication.mPath).listFiles()) {
            file.delete();
        }
        controller = Robolectric.buildActivity(JieLiActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The tilt test destroys the screen itself, so destroying it again here is skipped.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            // service is set only when openStream ran.
            service.destroy();
        }
        Drones.idle(200);
        drone.close();
    }

    /**
     * Runs the service the screen started (Robolectric records it without running it) and waits
     * for the first frame to be shown.
     */
    private void openStream() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        // The screen must ask for command 1. startCommand then passes flags 0 and start id 1.
        assertEquals(1, started.getIntExtra("service_command", -1));
        service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        WFImageView view = activity.findViewById(R.id.WfImageView);
        waitFor("a frame", 5000, () -> view.getDrawable() instanceof BitmapDrawable);
    }

    private File[] saved(String suffix) {
        return new File(MyApplication.mPath).listFiles((dir, name) -> name.endsWith(suffix));
    }

    @Test
    public void liveViewShowsTheDroneFrames() {
        openStream();
        WFImageView view = activity.findViewById(R.id.WfImageView);
        assertEquals(Drones.WIDTH, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertTrue(drone.commands().contains("1|0050|5|0"));
    }

    @Test
    public void photoAndVideoButtonsDoNothingBeforeTheStreamOpens() {
        activity.findViewById(R.id.paizhao_btn).performClick();
        activity.findViewById(R.id.viode_btn).performClick();
        Drones.idle(300);
        // Nothing is written before openStream, so the folder emptied in setUp stays empty.
        assertEquals(0, new File(MyApplication.mPath).listFiles().length);
    }

    @Test
    public void photoButtonWritesTheNextFrame() {
        openStream();
        activity.findViewById(R.id.paizhao_btn).performClick();
        waitFor("a photo", 3000, () -> saved(".jpg").length == 1);
        // The name pattern is JPG_, eight digits, an underscore, six digits, then .jpg.
        assertTrue(saved(".jpg")[0].getName().matches("JPG_\\d{8}_\\d{6}\\.jpg"));
    }

    @Test
    public void videoButtonRecordsAnAviAndItsThumbnail() throws Exception {
        openStream();
        activity.findViewById(R.id.viode_btn).performClick();
        TextView time = activity.findViewById(R.id.recding_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The text is hours:minutes:seconds, and the wait ends once two seconds show.
        waitFor("a second of recording", 3000, () -> "00:00:02".equals(time.getText().toString()));
        // Back while recording must not finish the screen. The second click then stops the
        // recording and writes the thumbnail.
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());
        activity.findViewById(R.id.viode_btn).performClick();
        waitFor("the thumbnail", 3000, () -> saved(".thm").length == 1);
        File[] videos = saved(".avi");
        assertEquals(1, videos.length);
        // The thumbnail shares the video's base name and differs only in its suffix.
        assertEquals(videos[0].getName().replace(".avi", ".thm"), saved(".thm")[0].getName());
        String avi = new String(Files.readAllBytes(videos[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(avi.startsWith("RIFF") && avi.startsWith("AVI LIST", 8) && avi.contains("MJPG"));
        // The file must also hold an idx1 index chunk and the 01wb chunk id.
        assertTrue(avi.contains("idx1") && avi.contains("01wb"));
        // The frame size is the one the stream reply gave.
        byte[] size = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(40).putInt(40).putInt(Drones.WIDTH).putInt(Drones.HEIGHT).array();
        assertTrue(avi.contains("strf" + new String(size, StandardCharsets.ISO_8859_1)));
        // A 00dc chunk holds one video frame after a 4-byte little-endian size. Only the low two
        // size bytes come from frame.length and the rest are zero, so this check needs a frame
        // under 65536 bytes. The frame's bytes must follow unchanged.
        assertTrue(avi.contains("00dc" + new String(new byte[]{(byte) frame.length, (byte) (frame.length >> 8)}, StandardCharsets.ISO_8859_1)
                + "\0\0" + new String(frame, StandardCharsets.ISO_8859_1)));
    }

    private void showHand(Color color) throws Exception {
        // Every frame from now on is gray with a patch in the given colour, until the frame is set
        // again.
        drone.setFrame(Drones.frame(Color.GRAY, color, 40, 30, 40, 40), Drones.WIDTH, Drones.HEIGHT);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void vSignCountsDownAndTakesAPhoto() throws Exception {
        drone.setFps(50);
        openStream();
        ((CheckBox) activity.findViewById(R.id.cb_hand)).setChecked(true);
        Drones.idle(1500);
        // Plain blue frames, with the box on for 1.5 s, must not trigger a photo.
        assertEquals(0, saved(".jpg").length);
        showHand(Color.GREEN);
        // The detection thread's SystemClock.sleep moves Robolectric's clock on, so the count
        // down runs by quickly; the photo comes at its end.
        waitFor("the photo", 8000, () -> saved(".jpg").length == 1);
        // A green patch is expected to read as YEAH.
        assertEquals("YEAH", ((RectView) activity.findViewById(R.id.rect_view)).text);
        ((CheckBox) activity.findViewById(R.id.cb_hand)).setChecked(false);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void palmCountsDownAndRecordsUntilThePalmComesAgain() throws Exception {
        drone.setFps(50);
        openStream();
        ((CheckBox) activity.findViewById(R.id.cb_hand)).setChecked(true);
        showHand(Color.RED);
        TextView time = activity.findViewById(R.id.recding_time);
        waitFor("the recording", 8000, () -> time.getVisibility() == View.VISIBLE);
        // A red patch is expected to read as PALM and to lead to a recording.
        assertEquals("PALM", ((RectView) activity.findViewById(R.id.rect_view)).text);
        waitFor("the video file", 3000, () -> saved(".avi").length == 1);
        // The palm still there while recording stops the recording.
        waitFor("the recording to stop", 8000, () -> time.getVisibility() == View.GONE);
        ((CheckBox) activity.findViewById(R.id.cb_hand)).setChecked(false);
        // The thumbnail is waited for after the box is cleared, once the recording has stopped.
        waitFor("the thumbnail", 3000, () -> saved(".thm").length == 1);
    }

    @Test
    public void gestureBoxOffAndOnAgainKeepsOneDetectionLoop() throws Exception {
        CheckBox hand = activity.findViewById(R.id.cb_hand);
        hand.setChecked(true);
        // Gives the first loop time to start and reach its sleep.
        Thread.sleep(100);
        Thread offAndOn = new Thread(() -> {
            activity.onCheckedChanged(hand, false);
            activity.onCheckedChanged(hand, true);
        });
        // Robolectric's SystemClock.sleep takes this lock, so the loop stays in its sleep, before
        // it rechecks its flag, while the box goes off and on.
        synchronized (ShadowPausedSystemClock.class) {
            offAndOn.start();
            // The wait is bounded because the lock is held: the toggling thread gets up to 300 ms
            // while the loop cannot wake. After the lock is released, join waits for it to finish.
            offAndOn.join(300);
        }
        offAndOn.join();
        // Lets a second loop, if one was started, get into its run before the threads are counted.
        Thread.sleep(100);
        // Counts live threads whose stack holds a frame from a class declared inside
        // startDetection.
        long loops = Thread.getAllStackTraces().values().stream().filter(JieLiActivityTest::inDetectionLoop).count();
        hand.setChecked(false);
        // The box is cleared before asserting, so the loop stops even when the count is wrong.
        assertEquals(1, loops);
    }

    /**
     * Nested classes of JieLiActivity are found by the "$" after the outer name, and a frame
     * counts only if its class's enclosing method is startDetection. Class.forName with initialize
     * false loads the class without running its static setup. A frame whose class cannot be loaded
     * by name is skipped.
     */
    private static boolean inDetectionLoop(StackTraceElement[] stack) {
        for (StackTraceElement element : stack) {
            if (element.getClassName().startsWith(JieLiActivity.class.getName() + "$")) {
                try {
                    Method method = Class.forName(element.getClassName(), false, JieLiActivity.class.getClassLoader()).getEnclosingMethod();
                    if (method != null && method.getName().equals("startDetection")) {
                        return true;
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
        return false;
    }

    @Test
    public void controlFrameCarriesTheStickAndFlags() {
        CheckBox control = activity.findViewById(R.id.flykg_cb);
        control.setChecked(false);
        View stick = activity.findViewById(R.id.control_right);
        int width = stick.getWidth();
        // The touch lands at width − width/6 across and half the width down, the pad's right side
        // at mid height.
        float radius = width / 6f;
        long now = SystemClock.uptimeMillis();
        stick.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width - radius, width / 2f, 0));
        ((CheckBox) activity.findViewById(R.id.start_stop_cb)).setChecked(true);
        activity.findViewById(R.id.sulv_btn).performClick();
        // Right stick full right at speed 0.6: (255 - 128) * 0.6 + trim 128.
        byte[] expected = {0x66, (byte) 204, (byte) 128, (byte) 128, (byte) 128, 2, 0, (byte) 0x99};
        // The checksum byte is the XOR of bytes 1 to 5: 204 ^ 128 ^ 128 ^ 128 ^ 2 = 78.
        expected[6] = (byte) (expected[1] ^ expected[2] ^ expected[3] ^ expected[4] ^ expected[5]);
        waitFor("the control frame", 3000, () -> java.util.Arrays.equals(expected, drone.lastControlFrame()));
        assertArrayEquals(expected, drone.lastControlFrame());
    }

    @Test
    public void tiltMovesTheRightStickAndUncheckingCentresIt() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Registers an orientation sensor with the shadow, so the screen finds one when tilt is
        // checked.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        ((CheckBox) activity.findViewById(R.id.flykg_cb)).setChecked(false);
        CheckBox tilt = activity.findViewById(R.id.tuoluo_cb);
        tilt.setChecked(true);
        assertTrue(shadowOf(sensors).hasListener(activity, orientation));
        // Rolled 45 degrees right: the knob at the pad's right edge, (255 - 128) * 0.3 + trim 128.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{0, 0, 45}).build());
        waitFor("the tilted frame", 3000, () -> drone.lastControlFrame() != null && (drone.lastControlFrame()[1] & 0xff) == 166);
        // Byte 2 stays at the 128 trim, since only the roll changed.
        assertEquals(128, drone.lastControlFrame()[2] & 0xff);
        tilt.setChecked(false);
        assertTrue(!shadowOf(sensors).hasListener(activity));
        // Unchecking drops the listener, and the knob returns to trim 128.
        waitFor("the centred frame", 3000, () -> (drone.lastControlFrame()[1] & 0xff) == 128);
        // Leaving the screen with tilt on lets the sensors go too.
        tilt.setChecked(true);
        // The screen is destroyed here, so tearDown skips it.
        controller.pause().stop().destroy();
        assertTrue(!shadowOf(sensors).hasListener(activity));
    }

    @Test
    public void newQualityFromSettingsRestartsTheStream() {
        openStream();
        activity.findViewById(R.id.set_btn).performClick();
        Intent toSettings = shadowOf(activity).getNextStartedActivityForResult().intent;
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, toSettings).setup().get();
        // Low quality is checked when settings open, and checking high must clear it.
        assertTrue(((CheckBox) settings.findViewById(R.id.low_cb)).isChecked());
        ((CheckBox) settings.findViewById(R.id.high_cb)).setChecked(true);
        assertTrue(!((CheckBox) settings.findViewById(R.id.low_cb)).isChecked());
        settings.findViewById(R.id.set_back).performClick();
        // Robolectric does not deliver results by itself; this hands SetActivity's result code and
        // intent to the screen.
        shadowOf(activity).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        waitFor("the stream at definition 9", 5000, () -> drone.commands().contains("1|0050|9|0"));
        java.util.List<String> commands = drone.commands();
        // The stop command must not be the first one logged, and a Who_are_you? command must
        // follow it, so the stream was stopped and then opened again.
        int stop = commands.indexOf("1|0051|1");
        assertTrue(stop > 0 && commands.lastIndexOf("1|3950|Who_are_you?") > stop);
    }
}
