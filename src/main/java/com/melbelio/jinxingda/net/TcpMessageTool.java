/*
 * Keeps one TCP connection to the device at MyApplication.mDeviceIP, port 2001, and runs it on the
 * shared pool. init connects in the background and, when given a Handler, stays there in receive.
 * receive picks out checksummed 17-byte frames and passes each to the Handler. The static
 * isConnectComplete flag is shared by init, receive and close: init does nothing while it is true,
 * and receive loops only while it stays true. close releases the streams and socket and drops the
 * singleton.
 */
package com.melbelio.jinxingda.net;

import android.os.Handler;
import android.util.Log;

import com.melbelio.jinxingda.base.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

public class TcpMessageTool {

    private static TcpMessageTool instance;
    private final int PORT = 2001;
    /**
     * This is read once, when the instance is built, so a changed device IP applies only after
     * close() clears the instance.
     */
    private final String HOST = MyApplication.mDeviceIP;
    private final ExecutorService mPool;      //线程池
    private OutputStream mOutputStream;       //写数据
    private InputStream mInputStream;         //读数据
    public static boolean isConnectComplete = false;
    public Handler mHandler;
    private Socket socket;                  //连接socket
    /**
     * Holds one incoming frame. Index 0 is always the start byte 102, and indexes 1 to 16 are
     * refilled for each frame.
     */
    private byte buffer[] = new byte[17];
    private byte sum;

    private TcpMessageTool() {
        mPool = MyApplication.sPool;
    }

    /**
     * Connection failures never reach the caller. The handler instead gets message 144180 after 6
     * s.
     */
    public void init(final Handler handler) {
        if (isConnectComplete) {
            return;
        }
        Log.d("liuping","在开线程:");
        mHandler = handler;
        buffer[0] = 102;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(HOST, PORT));
                    // The connect above has no timeout of its own. After it, a read that waits
                    // longer than 10 s throws, and receive() then stops and clears the flag.
                    socket.setSoTimeout(10000);
                    isConnectComplete = true;

                    mOutputStream = socket.getOutputStream();
                    // With no handler the socket is opened for sending only, and receive never
                    // starts.
                    if (handler != null) {
                        receive();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    //连接失败
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(144180, 6000);
                    }
                }
            }
        });
    }

    /**
     * This is double-checked creation under the class lock. After close() sets instance to null,
     * the next call builds a new object.
     */
    public static TcpMessageTool getInstance() {
        if (instance == null) {
            synchronized (TcpMessageTool.class) {
                if (instance == null) {
                    instance = new TcpMessageTool();
                }
            }
        }
        return instance;
    }

    /**
     * This does nothing until init has connected and set mOutputStream, or after close.
     */
    public final void send(byte[] bytes) throws IOException {
        if (bytes != null && mOutputStream != null) {
            mOutputStream.write(bytes);
        }
    }

    /**
     * This runs on the pool thread and blocks in read. Bytes other than 102 are skipped one at a
     * time until a frame start is found.
     */
    public void receive() throws Exception {
        try {
            mInputStream = socket.getInputStream();       //接收服务器信息
            byte b;
            while (isConnectComplete) {
                if (mInputStream == null) {
                    return;
                }
                int read = mInputStream.read();
                // The device closed the connection.
                if (read == -1) {
                    break;
                }
                b = (byte) read;
                boolean go = false;
                if (b == 102) {   //判断信息是否是从f（102）开始的
                    go = true;
                    sum = 0;
                    // This reads the 16 bytes after the start byte. Bytes 1 to 14 are added into a
                    // byte sum that wraps, so fourteen 20s give 280, stored as 24.
                    for (int i = 1; i < buffer.length; i++) {
                        b = (byte) mInputStream.read();
                        buffer[i] = b;
                        if (i < buffer.length - 2) {
                            sum += b;
                        }
                    }
                    // The frame counts only if that sum equals byte 15. Byte 16 is read but not
                    // checked.
                    go = sum == buffer[15];
                    if (mHandler != null && go) {
                        // A copy is sent, so the next frame does not overwrite the one handled.
                        mHandler.obtainMessage(144179, buffer.clone()).sendToTarget();
                    }
                }
            }
            mInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The connection is over, whether closed, timed out or failed, so init connects again.
        isConnectComplete = false;
    }

    /**
     * This clears the flag first, so a running receive loop stops at its next check. It then
     * closes the output, the input and the socket, and nulls each one.
     */
    public void close() {
        isConnectComplete = false;
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }

            if (instance != null) {
                instance = null;
            }

            mHandler = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
