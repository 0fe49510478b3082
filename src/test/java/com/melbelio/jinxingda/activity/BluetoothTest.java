/*
 * Exercises the Bluetooth flow on Robolectric shadows. Scan results fill the launcher's device
 * dialog, and picking a device opens the telemetry screen. The test then simulates a GATT
 * connection and feeds frames through the connection callback. The frame builder makes checked
 * telemetry frames with a trailing byte checksum. Frames arrive either through the shadow GATT
 * callback or as a data-available broadcast. After each delivery the main looper is idled so the
 * screen's posted UI updates run before the assertions.
 */
package com.melbelio.jinxingda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.fragment.BlueDialogFragment;
import com.melbelio.jinxingda.view.OritationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    /**
     * A checked frame: 7.8 V, 9 satellites, heading 90, 120 m away, 35 m up, 125 s of flight, and
     * flags as given.
     */
    private static byte[] frame(int flags) {
        // 780 centivolts is 7.8 V.
        return frame(780, flags);
    }

    private static byte[] frame(int centivolts, int flags) {
        // The voltage is split little-endian into bytes 3 and 4. For 780 these are 780 - 768 = 12
        // and 780 >> 8 = 3.
        byte[] b = {(byte) 0xA5, 19, 9, (byte) centivolts, (byte) (centivolts >> 8), (byte) 0x84, 0x03, 120, 0, 35, 0, 125, 0, 0, 0, 0, 0, (byte) flags, 0};
        // The checksum in b[18] is the byte sum of indices 0 to 16, wrapping at 8 bits as byte
        // addition does.
        for (int i = 0; i < 17; i++) {
            b[18] += b[i];
        }
        return b;
    }

    private static String text(BlutoothActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void scanPickAndNotificationsShowTheTelemetry() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_bluetooth).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Drone");
        ScanResult result = new ScanResult(device, null, -50, 0);
        // Each registered callback gets the same result twice. The single row asserted next shows
        // that a repeated device is listed once.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(1, result);
            callback.onScanResult(1, result);
        }
        BlueDialogFragment dialog = (BlueDialogFragment) main.getSupportFragmentManager().findFragmentByTag("blue");
        ListView list = dialog.mLv_blue_tooth;
        assertEquals(1, list.getAdapter().getCount());
        // The dialog's progress bar is expected to be hidden once a result has arrived.
        assertEquals(View.GONE, dialog.mPb_blue_tooth.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Drone", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BlutoothActivity.class.getName(), next.getComponent().getClassName());
        BlutoothActivity screen = Robolectric.buildActivity(BlutoothActivity.class, next).setup().get();

        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // 0x2902 is the standard Client Characteristic Configuration descriptor. The screen must
        // write ENABLE_NOTIFICATION_VALUE to it for notifications to flow.
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE);
        characteristic.addDescriptor(config);
        service.addCharacteristic(characteristic);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        // Reporting the connection makes the screen go on to discover services and enable
        // notification on the characteristic. The assertion two lines down checks that write.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(java.util.Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue()));

        notify(gatt, characteristic, frame(0));
        // After the flags byte goes from 0 to 0x80, the low-voltage icon is expected to be
        // visible.
        notify(gatt, characteristic, frame(0x80));
        assertEquals("50%", text(screen, R.id.tv_battery));
        assertEquals("9", text(screen, R.id.tv_moon_count));
        assertEquals("120", text(screen, R.id.tv_hor_distance));
        assertEquals("35", text(screen, R.id.tv_ver_distance));
        // 125 s of flight shows as 02:05, because 125 = 2 × 60 + 5.
        assertEquals("02:05", text(screen, R.id.tv_fly_time));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_low_pressure).getVisibility());

        // Changing byte 2 from 9 to 3 and byte 13 from 0 to 1 shifts the sum by -6 + 1 = -5. The
        // stored checksum no longer matches, so the frame must be dropped and the old values kept.
        byte[] wrongSum = frame(0);
        wrongSum[2] = 3;
        wrongSum[13] = 1;
        notify(gatt, characteristic, wrongSum);
        assertEquals("9", text(screen, R.id.tv_moon_count));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_low_pressure).getVisibility());
    }

    @Test
    public void lowVoltageWarningFollowsBitSevenFromTheFirstFrame() {
        // Built without an intent, so no device is connected. Frames reach the screen only through
        // relay.
        BlutoothActivity screen = Robolectric.buildActivity(BlutoothActivity.class).setup().get();
        View warning = screen.findViewById(R.id.iv_low_pressure);
        // The asserted sequence has four steps. Flags 0x40 on the first frame at 7.30 V show the
        // warning, and a following 0x00 frame at 7.31 V keeps it. A 0x80 frame followed by a 0x00
        // frame hides it.
        relay(screen, frame(730, 0x40));
        assertEquals(View.VISIBLE, warning.getVisibility());
        relay(screen, frame(731, 0));
        assertEquals(View.VISIBLE, warning.getVisibility());
        relay(screen, frame(731, 0x80));
        relay(screen, frame(731, 0));
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void headingViewMadeInCodeDraws() {
        // Built with only a context, as code would create it. Layout, a pre-draw dispatch and a
        // draw onto a 100x100 bitmap must all run without throwing.
        OritationView view = new OritationView(Robolectric.buildActivity(BlutoothActivity.class).setup().get());
        view.layout(0, 0, 100, 100);
        view.getViewTreeObserver().dispatchOnPreDraw();
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    private static void relay(BlutoothActivity screen, byte[] value) {
        // Sends the broadcast the screen listens for, carrying the raw frame as the extra, without
        // any GATT connection.
        screen.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
                .putExtra("com.example.bluetooth.le.EXTRA_DATA", value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The drone notifies a value: the Bluetooth stack calls the connection's callback.
     */
    private static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        // The shadow hands back the callback the screen registered when it connected. Calling it
        // directly stands in for a notification from the device.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
