package com.melbelio.jinxingda.utils;

public class NetUtils {

    /**
     * An IPv4 address as Android's DhcpInfo holds it, first octet in the low byte, to dotted
     * text: 0x0A0BA8C0 gives "192.168.11.10".
     */
    public static String long2ip(long ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
