/*
 * Stand-in for the camera vendor's stream SDK (not served by any registry): the command channel
 * to the device. A TCP client that sends one command per line, "type|cmdNumber|param|...", and
 * reads the device's replies, "cmdNumber|param|...", one per line. Callbacks arrive on the main
 * thread. Written for this project from its callers.
 */
package com.jieli.lib.stream.tools;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.util.Dbug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CommandHub {

    public interface OnDeviceListener {
        void onReceive(StateInfo info);

        void onConnected();

        void onError(int error);
    }

    /**
     * Reported to onError when the device can't be reached or the connection drops.
     */
    public static final int ERROR_CONNECTION = -1;
    public static final int PORT = 3333;
    private static final String TAG = "CommandHub";
    private static final String CLOSE = "";
    private static volatile String sHost = "192.168.11.10";
    private static CommandHub instance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile OnDeviceListener mListener;
    private BlockingQueue<String> mOutbox;
    private Socket mSocket;

    public static synchronized CommandHub getInstance() {
        if (instance == null) {
            instance = new CommandHub();
        }
        return instance;
    }

    /**
     * The device's address; runs and tests point it at the machine the device stand-in runs on.
     */
    public static void setDeviceAddress(String host) {
        sHost = host;
    }

    public void setOnDeviceListener(OnDeviceListener listener) {
        mListener = listener;
    }

    /**
     * Connects in the background. Commands sent before the connection is up wait for it.
     */
    public synchronized void createClient() {
        closeClient();
        final BlockingQueue<String> outbox = new LinkedBlockingQueue<>();
        final Socket socket = new Socket();
        mOutbox = outbox;
        mSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(sHost, PORT), 3000);
                } catch (IOException e) {
                    Dbug.e(TAG, "connect failed: " + e);
                    if (!socket.isClosed()) {
                        deliverError();
                    }
                    return;
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onConnected();
                        }
                    }
                });
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        read(socket);
                    }
                }, "CommandHub-reader");
                reader.start();
                write(socket, outbox);
            }
        }, "CommandHub-writer").start();
    }

    /**
     * Queues a command for the device; without a client it is dropped.
     */
    public synchronized void sendCommand(String type, String cmdNumber, String... params) {
        if (mOutbox == null) {
            Dbug.w(TAG, "no client, dropped " + cmdNumber);
            return;
        }
        StringBuilder line = new StringBuilder(type).append('|').append(cmdNumber);
        for (String param : params) {
            line.append('|').append(param);
        }
        mOutbox.add(line.toString());
    }

    public synchronized void closeClient() {
        if (mOutbox != null) {
            mOutbox.add(CLOSE);
            mOutbox = null;
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
            mSocket = null;
        }
    }

    private void write(Socket socket, BlockingQueue<String> outbox) {
        try {
            OutputStream out = socket.getOutputStream();
            String line;
            while (!(line = outbox.take()).equals(CLOSE)) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            Dbug.w(TAG, "write ended: " + e);
        }
    }

    private void read(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split("\\|", -1);
                String[] params = new String[fields.length - 1];
                System.arraycopy(fields, 1, params, 0, params.length);
                final StateInfo info = new StateInfo(fields[0], params);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onReceive(info);
                        }
                    }
                });
            }
        } catch (IOException e) {
            if (!socket.isClosed()) {
                deliverError();
            }
        }
    }

    private void deliverError() {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(ERROR_CONNECTION);
                }
            }
        });
    }

    private void deliver(Runnable callback) {
        mMainHandler.post(callback);
    }
}
