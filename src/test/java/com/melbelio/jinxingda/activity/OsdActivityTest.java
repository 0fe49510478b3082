/*
 * Broadcast and Wi-Fi helpers shared with G58ActivityTest, plus one test of the OSD screen. The
 * screen reaches a DroneStandIn through the DHCP server address and shows its red frames. The
 * stream must survive a device message and the loss of mobile data. It must stop with a
 * wifi_disconnect dialog when Wi-Fi drops, and come back with no dialog when Wi-Fi returns. A
 * second Wi-Fi up must then bring the reconnect dialog.
 */
package com.melbelio.jinxingda.activity;

import static com.melbelio.jinxingda.Drones.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.melbelio.jinxingda.Drones;
import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.utils.WF_AVObj;

import drone.DroneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.Color;

@RunWith(RobolectricTestRunner.class)
public class OsdActivityTest {

    /**
     * The phone's network changes: Wi-Fi up or down.
     */
    static void network(boolean wifiUp) {
        network(ConnectivityManager.TYPE_WIFI, wifiUp);
    }

    static void network(int type, boolean up) {
        // The arguments are detailed state, network type, subtype 0, available, and state. Up maps
        // to CONNECTED and down to DISCONNECTED in both state fields.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // Lets the main looper run the receivers before the caller checks.
        Drones.idle(50);
    }

    /**
     * Joins the drone's Wi-Fi: its DHCP server is the drone at 127.0.0.1.
     */
    static void joinDroneWifi() {
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds the address lowest byte first, so the bytes 7F, 00, 00, 01 read as
        // 127.0.0.1.
        dhcp.serverAddress = 0x0100007F;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was shown or the latest one is no longer showing, so a test can
        // assert that no dialog is up.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    @Test
    public void searchConnectsAndShowsFramesAndWifiLossAndReturnReconnect() throws Exception {
        try (DroneStandIn drone = new DroneStandIn()) {
            drone.setFrame(Drones.frame(Color.RED), Drones.WIDTH, Drones.HEIGHT);
            joinDroneWifi();
            ActivityController<OsdActivity> controller = Robolectric.buildActivity(OsdActivity.class).setup();
            OsdActivity osd = controller.get();
            ImageView view = osd.findViewById(R.id.WfImageView);
            waitFor("a frame", 5000, () -> view.getDrawable() instanceof BitmapDrawable);
            assertEquals(Drones.HEIGHT, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
            // A device message whose id is the address message's old code, and mobile data lost.
            osd.OnMsg(0x1002, new byte[]{1, 2}, 2);
            network(ConnectivityManager.TYPE_MOBILE, false);
            assertTrue(WF_AVObj.getInstance().API_IsVideoPlaying());
            assertEquals(null, dialogMessage());

            network(false);
            assertFalse(WF_AVObj.getInstance().API_IsVideoPlaying());
            assertEquals(osd.getString(R.string.wifi_disconnect), dialogMessage());

            network(true);
            waitFor("frames again", 5000, () -> WF_AVObj.getInstance().API_IsVideoPlaying());
            assertEquals(null, dialogMessage());
            // A second Wi-Fi up while already connected is expected to show the reconnect dialog.
            network(true);
            assertEquals(osd.getString(R.string.reconnect), dialogMessage());
            controller.pause().stop().destroy();
        }
    }
}
