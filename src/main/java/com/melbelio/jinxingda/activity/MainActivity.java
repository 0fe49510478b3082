/*
 * Routes the launcher buttons: device buttons store a device type in MyApplication.mDeviceType
 * before opening their screen, and the Bluetooth button starts a BLE scan whose results fill the
 * dialog's list. clickItem stops that scan, closes any earlier connection and connects to the
 * picked address. mGattCallback then discovers services, queues the descriptor writes that enable
 * notifications, sends each write only after the previous one's callback, and broadcasts every
 * notified value. mScanning and mBluetoothGatt hold the scan and connection state that onDestroy
 * releases.
 */
package com.melbelio.jinxingda.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.base.MyApplication;
import com.melbelio.jinxingda.bean.BlueBean;
import com.melbelio.jinxingda.fragment.BlueDialogFragment;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

/**
 * Launcher: one button per screen. The device screens store their device type; the Bluetooth
 * button scans for BLE drones, and the one picked in the list is connected and its notifications
 * are relayed as ACTION_DATA_AVAILABLE broadcasts.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Receivers register for this action; EXTRA_DATA carries the notified bytes unchanged from
     * broadcastData.
     */
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    /**
     * Descriptor that must receive ENABLE_NOTIFICATION_VALUE before the remote side sends
     * notifications; characteristics without it are only switched on locally.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The single open connection: clickItem closes the previous one before replacing it, and
     * onDestroy closes and clears it.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * A new dialog for each scan, so the duplicate check in mScanCallback only sees addresses
     * found in the current scan.
     */
    private BlueDialogFragment mBlueDialogFragment;
    /**
     * Makes stopScan act at most once per started scan, whether clickItem or onDestroy calls it
     * first.
     */
    private boolean mScanning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_jieli).setOnClickListener(this);
        findViewById(R.id.btn_g58).setOnClickListener(this);
        findViewById(R.id.btn_osd).setOnClickListener(this);
        findViewById(R.id.btn_bluetooth).setOnClickListener(this);
        findViewById(R.id.btn_files).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        // Null when the hardware has no Bluetooth; startScan refuses to scan then, and stopScan
        // only reaches the adapter after a scan has started.
        mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jieli:
                openDevice(JieLiActivity.class, MyApplication.DEV_TYP_JIELI);
                break;
            case R.id.btn_g58:
                openDevice(G58Activity.class, MyApplication.DEV_TYP_G58);
                break;
            case R.id.btn_osd:
                openDevice(OsdActivity.class, MyApplication.DEV_TYP_WIFI_LINUX_OSD);
                break;
            case R.id.btn_bluetooth:
                // The type is stored before startScan checks the adapter, so it changes even when
                // the scan is refused.
                MyApplication.mDeviceType = MyApplication.DEV_TYP_BULETOOTH;
                startScan();
                break;
            case R.id.btn_files:
                startActivity(new Intent(this, BrowseSelActivity.class));
                break;
            case R.id.btn_help:
                Intent intent = new Intent(this, HelpActivity.class);
                // Help gets the type stored by the last button pressed here, or whatever
                // MyApplication already held.
                intent.putExtra("mDeviceType", MyApplication.mDeviceType);
                startActivity(intent);
                break;
        }
    }

    private void openDevice(Class<?> screen, int deviceType) {
        // Set before startActivity, so the value is already in place when the new screen is
        // created.
        MyApplication.mDeviceType = deviceType;
        startActivity(new Intent(this, screen));
    }

    /**
     * Shows the device list and fills it as the scan finds devices, each address once.
     */
    private void startScan() {
        // With Bluetooth off or missing, only a toast appears: no dialog is shown and mScanning
        // stays false, so a later stopScan does nothing.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Toast.makeText(this, "Please turn on Bluetooth", Toast.LENGTH_SHORT).show();
            return;
        }
        mBlueDialogFragment = new BlueDialogFragment();
        mBlueDialogFragment.show(getSupportFragmentManager(), "blue");
        // The scan has no filters, so every advertising device is reported and the user picks from
        // the list.
        mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
        mScanning = true;
    }

    private void stopScan() {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        // Fetched again because getBluetoothLeScanner returns null while Bluetooth is off.
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Advertisements repeat, so an address already listed returns early; a device reported
            // ten times adds one row.
            for (BlueBean bean : mBlueDialogFragment.mBlueBean) {
                if (bean.address.equals(device.getAddress())) {
                    return;
                }
            }
            // getName can be null for an unnamed device, and it is stored as given.
            mBlueDialogFragment.mBlueBean.add(new BlueBean(device.getName(), device.getAddress()));
            mBlueDialogFragment.mBlueListAdapter.notifyDataSetChanged();
            // The progress bar is hidden once the first device appears; nothing happens while the
            // field is null.
            if (mBlueDialogFragment.mPb_blue_tooth != null) {
                mBlueDialogFragment.mPb_blue_tooth.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Connects to the picked device and opens the telemetry screen.
     */
    public void clickItem(String address, String name) {
        // Stopped first so no more results reach the dialog after a device is picked.
        stopScan();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect false makes a direct attempt; the next screen starts at once, before the
        // connection is up, so it may see no data at first.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        startActivity(new Intent(this, BlutoothActivity.class));
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // GATT runs one operation at a time, so each queued write is sent from the previous
        // write's callback.
        private final Queue<BluetoothGattDescriptor> mPendingWrites = new ArrayDeque<>();

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Other states, including disconnects, are ignored, and nothing reconnects.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            }
        }

        /**
         * Turns on every characteristic that notifies; its configuration descriptors are written
         * one at a time, as GATT allows.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // Cleared so writes left over from an earlier discovery are not sent again.
            mPendingWrites.clear();
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    // Bit test on the properties: 0x12 (read and notify) passes, while 0x02 (read
                    // only) is skipped.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                        continue;
                    }
                    gatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    if (descriptor != null) {
                        // The value is stored on the descriptor, and writeDescriptor later sends
                        // it.
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mPendingWrites.add(descriptor);
                    }
                }
            }
            // Starts the chain; with an empty queue nothing is written.
            writeNextDescriptor(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The status is not checked, so a failed write still moves on to the next descriptor
            // instead of stalling the queue.
            writeNextDescriptor(gatt);
        }

        private void writeNextDescriptor(BluetoothGatt gatt) {
            BluetoothGattDescriptor next = mPendingWrites.poll();
            if (next != null) {
                gatt.writeDescriptor(next);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Here the value is read from the characteristic's cached copy.
            broadcastData(characteristic.getValue());
        }

        /**
         * Android 13 and later hand the value in; earlier ones only call the two-argument form.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            broadcastData(value);
        }

        private void broadcastData(byte[] value) {
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_DATA, value);
            sendBroadcast(intent);
        }
    };

    @Override
    protected void onDestroy() {
        // The scan and connection are released before the superclass call; close also stops
        // further GATT callbacks.
        stopScan();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        super.onDestroy();
    }
}
