package com.melbelio.jinxingda.bean;

/**
 * A Bluetooth device found by the scan.
 */
public class BlueBean {
    public String name;
    public String address;

    public BlueBean(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
