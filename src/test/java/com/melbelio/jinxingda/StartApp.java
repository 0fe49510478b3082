package com.melbelio.jinxingda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melbelio.jinxingda.activity.MainActivity;
import com.melbelio.jinxingda.service.MyService;

import drone.DroneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;

/**
 * The README's start: the launcher in Robolectric with the drone stand-in on 127.0.0.1, each
 * button pressed in turn and what its screen shows printed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (DroneStandIn drone = new DroneStandIn()) {
            // The frame is Drones.WIDTH by HEIGHT, 160x120. Its patch covers 80x60 pixels starting
            // at (40, 30), a quarter of the frame.
            drone.setFrame(Drones.frame(Color.GRAY, Color.ORANGE, 40, 30, 80, 60), Drones.WIDTH, Drones.HEIGHT);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The row is found as the parent of the JieLi button, and every child of it is then
            // cast to Button.
            ViewGroup buttons = (ViewGroup) main.findViewById(R.id.btn_jieli).getParent();
            System.out.println("Launcher " + main.getClass().getSimpleName() + " is open.");
            for (int i = 0; i < buttons.getChildCount(); i++) {
                Button button = (Button) buttons.getChildAt(i);
                button.performClick();
                // A click that starts no activity is treated as one that opens the device-scan
                // dialog instead.
                Intent intent = shadowOf(main).getNextStartedActivity();
                if (intent == null) {
                    System.out.println("[" + button.getText() + "] scans and lists the devices found.");
                    continue;
                }
                // The activity class is loaded from whatever name the intent carries. The intent
                // is passed along so the screen sees its extras.
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                // Robolectric records service starts without running them, so the service is built
                // and given one start command by hand.
                Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                if (service != null) {
                    Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
                }
                Drones.idle(1500);
                System.out.println("[" + button.getText() + "] opens " + intent.getComponent().getShortClassName()
                        + shown(screen.get().getWindow().getDecorView()));
                // Taking each screen through pause, stop and destroy releases its players and
                // listeners before the next screen is built.
                screen.pause().stop().destroy();
            }
        }
    }

    /**
     * Returns an empty string when the screen has no frame view or the view holds no bitmap yet.
     * Otherwise it returns the shown bitmap's width and height.
     */
    private static String shown(View root) {
        View frame = root.findViewById(R.id.WfImageView);
        if (frame instanceof ImageView && ((ImageView) frame).getDrawable() instanceof BitmapDrawable) {
            return ", showing the drone's " + ((BitmapDrawable) ((ImageView) frame).getDrawable()).getBitmap().getWidth()
                    + "x" + ((BitmapDrawable) ((ImageView) frame).getDrawable()).getBitmap().getHeight() + " frames";
        }
        return "";
    }
}
