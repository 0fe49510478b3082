package com.melbelio.jinxingda.base;

import android.os.Environment;

import com.jieli.lib.stream.tools.CommandHub;

import drone.DroneStandIn;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as on a phone with an SD card (Robolectric starts with external storage unmounted),
 * whose device addresses point at the drone stand-in on this machine.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mDeviceIP = DroneStandIn.HOST;
        connectPathSF = "sf://" + DroneStandIn.HOST + ":" + DroneStandIn.MJPEG_PORT;
        CommandHub.setDeviceAddress(DroneStandIn.HOST);
        super.onCreate();
    }
}
