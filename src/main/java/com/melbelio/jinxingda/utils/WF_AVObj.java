package com.melbelio.jinxingda.utils;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.melbelio.jinxingda.base.MyApplication;
import com.melbelio.jinxingda.view.WFRender;
import com.wifi.IDataFromDevice;

import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's client of the Wi-Fi stream devices.
 * <ul>
 * <li>Search and commands go over UDP to the device's port 20000. A packet starts with 'W', 'F'
 * and its kind: 1 search, 2 command. A command packet goes on with the command and its data; the
 * answer with the result code and the result bytes. The answer to a search is passed to the
 * listeners as stream type 1: the stream's IPv4 address in bytes 4-7 and its port in bytes 8-9,
 * little-endian.</li>
 * <li>The stream is HTTP MJPEG (multipart parts with a Content-Length), from http://ip:port/path
 * or sf://ip:port. Each JPEG goes to the listeners as stream type 8, into m_fifoVideo, and into
 * the recording while one runs. A stream that sends nothing for 3 s is dropped.</li>
 * </ul>
 */
public class WF_AVObj {
    public static final int STREAM_SEARCH = 1;
    public static final int STREAM_MJPEG = 8;
    /**
     * What of the message that brings a command's answer to the API_Init handler, with a
     * Pair of the result code and the result bytes.
     */
    public static final int MSG_COMMAND_RESULT = 143923;
    public static final int DEVICE_PORT = 20000;
    private static final byte KIND_SEARCH = 1;
    private static final byte KIND_COMMAND = 2;
    private static final int STREAM_TIMEOUT = 3000;
    private static final String TAG = "WF_AVObj";

    private static WF_AVObj instance;
    private static volatile Handler sHandler;

    public final VideoFifo m_fifoVideo = new VideoFifo(10);
    private final CopyOnWriteArrayList<IDataFromDevice> mListeners = new CopyOnWriteArrayList<>();
    private DatagramSocket mCommandSocket;
    private volatile Socket mStreamSocket;
    private volatile boolean mPlaying;
    private Recorder mRecorder;

    public static synchronized WF_AVObj getInstance() {
        if (instance == null) {
            instance = new WF_AVObj();
        }
        return instance;
    }

    /**
     * Command answers are posted to handler from now on; null drops them.
     */
    public static void API_Init(Handler handler) {
        sHandler = handler;
    }

    public static void API_Uninit() {
        sHandler = null;
    }

    public void regStreamListener(IDataFromDevice listener) {
        mListeners.addIfAbsent(listener);
    }

    public void unregStreamListener(IDataFromDevice listener) {
        mListeners.remove(listener);
    }

    /**
     * Opens the command socket and starts reading the device's answers. The render draws only
     * streams that are not MJPEG, which this client does not receive.
     */
    public synchronized void API_Create(WFRender render) {
        if (mCommandSocket != null) {
            return;
        }
        try {
            final DatagramSocket socket = new DatagramSocket();
            mCommandSocket = socket;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receiveAnswers(socket);
                }
            }, "WF_AVObj-commands").start();
        } catch (IOException e) {
            Log.e(TAG, "command socket: " + e);
        }
    }

    /**
     * Properties tune RTSP streams; this client reads HTTP MJPEG only, so none changes it.
     */
    public void API_SetProperty(String key, String value) {
    }

    /**
     * Asks the device at MyApplication.mDeviceIP where its stream is.
     */
    public void API_Search() {
        send(new byte[]{'W', 'F', KIND_SEARCH});
    }

    /**
     * Sends a command; its answer reaches the API_Init handler.
     */
    public void excute(int cmd, byte[] data) {
        byte[] packet = new byte[4 + (data == null ? 0 : data.length)];
        packet[0] = 'W';
        packet[1] = 'F';
        packet[2] = KIND_COMMAND;
        packet[3] = (byte) cmd;
        if (data != null) {
            System.arraycopy(data, 0, packet, 4, data.length);
        }
        send(packet);
    }

    /**
     * Reads the MJPEG stream at url in the background, after dropping the current one.
     */
    public void API_Connect(String url) {
        API_Disconnect();
        final URI uri = URI.create(url);
        final String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        final Socket socket = new Socket();
        mStreamSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                readStream(socket, uri.getHost(), uri.getPort(), path);
            }
        }, "WF_AVObj-stream").start();
    }

    public boolean API_IsVideoPlaying() {
        return mPlaying;
    }

    /**
     * Writes the latest frame to path; false without a frame or when the write fails.
     */
    public boolean API_Snapshot(String path) {
        byte[] frame = m_fifoVideo.latest();
        if (frame == null) {
            return false;
        }
        File file = new File(path);
        return BufChangeHex.byte2File(frame, file.getParent(), file.getName());
    }

    /**
     * Records the frames from now on into an MP4 file at path, until API_RecordStop.
     */
    public synchronized boolean API_RecordStart(String path) {
        API_RecordStop();
        try {
            mRecorder = new Recorder(path);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "record " + path + ": " + e);
            return false;
        }
    }

    public synchronized void API_RecordStop() {
        if (mRecorder != null) {
            mRecorder.finish();
            mRecorder = null;
        }
    }

    public void API_Disconnect() {
        Socket socket = mStreamSocket;
        mStreamSocket = null;
        mPlaying = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        m_fifoVideo.clear();
    }

    public synchronized void API_Destroy() {
        API_Disconnect();
        if (mCommandSocket != null) {
            mCommandSocket.close();
            mCommandSocket = null;
        }
    }

    private void send(final byte[] packet) {
        final DatagramSocket socket = mCommandSocket;
        if (socket == null) {
            return;
        }
        // Sockets may not be used on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress device = InetAddress.getByName(MyApplication.mDeviceIP);
                    socket.send(new DatagramPacket(packet, packet.length, device, DEVICE_PORT));
                } catch (IOException e) {
                    Log.e(TAG, "send: " + e);
                }
            }
        }).start();
    }

    private void receiveAnswers(DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            while (true) {
                packet.setLength(buffer.length);
                socket.receive(packet);
                int length = packet.getLength();
                if (length < 4 || buffer[0] != 'W' || buffer[1] != 'F') {
                    continue;
                }
                byte[] data = Arrays.copyOf(buffer, length);
                if (data[2] == KIND_SEARCH) {
                    for (IDataFromDevice listener : mListeners) {
                        listener.OnStream(STREAM_SEARCH, data, length);
                    }
                } else if (data[2] == KIND_COMMAND) {
                    Handler handler = sHandler;
                    if (handler != null) {
                        Pair<Integer, byte[]> result = new Pair<>(data[3] & 0xff, Arrays.copyOfRange(data, 4, length));
                        handler.obtainMessage(MSG_COMMAND_RESULT, result).sendToTarget();
                    }
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "command socket closed");
        }
    }

    private void readStream(Socket socket, String host, int port, String path) {
        try {
            socket.connect(new InetSocketAddress(host, port), STREAM_TIMEOUT);
            socket.setSoTimeout(STREAM_TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.0\r\nHost: " + host + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            String line;
            while ((line = readLine(in)) != null) {
                int length = -1;
                // The header lines of one part, up to the empty line before its JPEG.
                while (line != null && !line.isEmpty()) {
                    String lower = line.toLowerCase(Locale.US);
                    if (lower.startsWith("content-length:")) {
                        length = Integer.parseInt(lower.substring(15).trim());
                    }
                    line = readLine(in);
                }
                if (line == null) {
                    break;
                }
                if (length <= 0) {
                    continue;
                }
                byte[] jpeg = new byte[length];
                in.readFully(jpeg);
                onFrame(jpeg);
            }
        } catch (IOException | RuntimeException e) {
            Log.i(TAG, "stream ended: " + e);
        }
        if (mStreamSocket == socket) {
            API_Disconnect();
        }
    }

    private void onFrame(byte[] jpeg) {
        mPlaying = true;
        m_fifoVideo.push(jpeg);
        synchronized (this) {
            if (mRecorder != null) {
                mRecorder.add(jpeg);
            }
        }
        for (IDataFromDevice listener : mListeners) {
            listener.OnStream(STREAM_MJPEG, jpeg, jpeg.length);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("US-ASCII");
    }

    /**
     * The latest frames, oldest dropped first when it is full.
     */
    public static class VideoFifo {
        private final int mMax;
        private final ArrayDeque<byte[]> mFrames = new ArrayDeque<>();

        VideoFifo(int max) {
            mMax = max;
        }

        synchronized void push(byte[] frame) {
            if (mFrames.size() == mMax) {
                mFrames.poll();
            }
            mFrames.add(frame);
        }

        public synchronized int getNum() {
            return mFrames.size();
        }

        synchronized byte[] latest() {
            return mFrames.peekLast();
        }

        synchronized void clear() {
            mFrames.clear();
        }
    }

    /**
     * Writes JPEG frames as the video track of an MP4 file, each frame timed by its arrival.
     */
    private static class Recorder {
        private final SeekableByteChannel mChannel;
        private final MP4Muxer mMuxer;
        private MuxerTrack mTrack;
        private long mStart;
        private long mLast;
        private int mFrames;

        Recorder(String path) throws IOException {
            mChannel = NIOUtils.writableChannel(new File(path));
            mMuxer = MP4Muxer.createMP4MuxerToChannel(mChannel);
        }

        void add(byte[] jpeg) {
            long now = System.currentTimeMillis();
            try {
                if (mTrack == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
                    mTrack = mMuxer.addVideoTrack(Codec.JPEG, VideoCodecMeta.createSimpleVideoCodecMeta(
                            new Size(options.outWidth, options.outHeight), ColorSpace.YUV420J));
                    mStart = mLast = now;
                }
                long duration = Math.max(1, now - mLast);
                mTrack.addFrame(Packet.createPacket(ByteBuffer.wrap(jpeg), now - mStart, 1000, duration,
                        mFrames++, Packet.FrameType.KEY, null));
                mLast = now;
            } catch (IOException e) {
                Log.e(TAG, "record frame: " + e);
            }
        }

        void finish() {
            try {
                if (mTrack != null) {
                    mMuxer.finish();
                }
                mChannel.close();
            } catch (IOException e) {
                Log.e(TAG, "finish record: " + e);
            }
        }
    }
}
