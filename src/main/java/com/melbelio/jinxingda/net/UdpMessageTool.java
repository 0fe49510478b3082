package com.melbelio.jinxingda.net;

import com.melbelio.jinxingda.base.MyApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Sends single UDP datagrams to the device IP on port 2001 through one eagerly created singleton.
 * creatSocket must run before send, and close releases the socket and clears isConnect.
 */
public class UdpMessageTool {

    private final int PORT = 2001;
    private final String HOST = MyApplication.mDeviceIP;
    private static UdpMessageTool mUdpMessageTool = new UdpMessageTool();
    private DatagramSocket mDatagramSocket = null;
    public boolean isConnect = false;

    private UdpMessageTool() {
    }

    public void creatSocket() {
        try {
            mDatagramSocket = new DatagramSocket();
            // The 2-second timeout applies only to receives on this socket. Sends are not
            // affected.
            mDatagramSocket.setSoTimeout(2000);
            isConnect = true;
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public static UdpMessageTool getInstance() {
        return mUdpMessageTool;
    }

    public final void send(byte[] bytes) {
        try {
            // HOST is resolved on every send. Any failure, including a missing socket, is caught
            // and printed here rather than thrown.
            DatagramPacket mDatagramPacket = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(HOST), PORT);
            mDatagramSocket.send(mDatagramPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void close() {
        if (mDatagramSocket != null) {
            try {
                mDatagramSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDatagramSocket = null;
            isConnect = false;
        }
    }
}
