/*
 * Stand-in for the camera vendor's stream SDK (not served by any registry): receives the device's
 * live stream as UDP datagrams on a local port. Each datagram is one packet: a type byte (1 audio,
 * 2 video, 3 photo), for video the frame's width and height as two big-endian shorts, then the
 * payload (PCM audio or a JPEG). Packets wait in a bounded queue, the oldest dropped first, and
 * reach the listener on a thread of their own. Written for this project from its callers.
 */
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.util.Dbug;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AVPlayer {
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_PHOTO = 3;
    private static final String TAG = "AVPlayer";
    private static final byte[] END = new byte[0];

    private DatagramSocket mSocket;
    private volatile OnRTStreamListener mListener;
    private BlockingQueue<byte[]> mQueue = new ArrayBlockingQueue<>(64);
    private Thread mReceiver;

    /**
     * Binds the UDP port the stream arrives on; true when bound, also when it already is. The
     * other arguments are taken for the SDK's signature and not used.
     */
    public synchronized boolean createSocket(int port, int option, String address, int mode) {
        if (mSocket != null && !mSocket.isClosed()) {
            return true;
        }
        try {
            mSocket = new DatagramSocket(null);
            mSocket.setReuseAddress(true);
            mSocket.bind(new InetSocketAddress(port));
            return true;
        } catch (SocketException e) {
            Dbug.e(TAG, "bind " + port + " failed: " + e);
            mSocket = null;
            return false;
        }
    }

    /**
     * Sizes the packet queue: room for this many photo, video and audio packets together.
     */
    public synchronized void setQueueMax(int photoMax, int videoMax, int audioMax) {
        mQueue = new ArrayBlockingQueue<>(Math.max(1, photoMax + videoMax + audioMax));
    }

    public void setOnRTStreamListener(OnRTStreamListener listener) {
        mListener = listener;
    }

    /**
     * Starts receiving and delivering; does nothing when it already does.
     */
    public synchronized void startListening() throws AVPlayerException {
        if (mSocket == null) {
            throw new AVPlayerException("no socket");
        }
        if (mReceiver != null) {
            return;
        }
        final DatagramSocket socket = mSocket;
        final BlockingQueue<byte[]> queue = mQueue;
        mReceiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive(socket, queue);
            }
        }, "AVPlayer-receiver");
        mReceiver.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(queue);
            }
        }, "AVPlayer-delivery").start();
    }

    public synchronized void destroy() throws AVPlayerException {
        if (mSocket == null) {
            throw new AVPlayerException("no socket");
        }
        mSocket.close();
        mSocket = null;
        mReceiver = null;
    }

    private void receive(DatagramSocket socket, BlockingQueue<byte[]> queue) {
        byte[] buffer = new byte[65536];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            while (true) {
                packet.setLength(buffer.length);
                socket.receive(packet);
                byte[] data = Arrays.copyOf(buffer, packet.getLength());
                while (!queue.offer(data)) {
                    queue.poll();
                }
            }
        } catch (IOException e) {
            Dbug.i(TAG, "receiving ended: " + e);
        }
        queue.clear();
        queue.offer(END);
    }

    private void deliver(BlockingQueue<byte[]> queue) {
        try {
            byte[] packet;
            while ((packet = queue.take()) != END) {
                OnRTStreamListener listener = mListener;
                if (listener == null || packet.length < 1) {
                    continue;
                }
                switch (packet[0]) {
                    case TYPE_AUDIO:
                        listener.onAudio(Arrays.copyOfRange(packet, 1, packet.length));
                        break;
                    case TYPE_VIDEO:
                        if (packet.length > 5) {
                            int width = ((packet[1] & 0xff) << 8) | (packet[2] & 0xff);
                            int height = ((packet[3] & 0xff) << 8) | (packet[4] & 0xff);
                            listener.onVideo(Arrays.copyOfRange(packet, 5, packet.length), width, height);
                        }
                        break;
                    case TYPE_PHOTO:
                        listener.onPhoto(Arrays.copyOfRange(packet, 1, packet.length));
                        break;
                }
            }
        } catch (InterruptedException e) {
            Dbug.i(TAG, "delivery ended");
        }
    }
}
