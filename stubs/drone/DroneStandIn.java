/*
 * Stand-in for the drone itself (a device, not rebuilt): it plays, on 127.0.0.1, the parts of
 * the drones that the app talks to, from what its run gives it (frames, telemetry, SD card).
 * - JieLi command channel, TCP 3333, a command per line ("type|cmd|params", replies "cmd|params"):
 *   0029 -> "0"; 3950 -> the auth answer; 0050 -> "0", definition, stream, width, height, light,
 *   fps, then the frames (and audio) as UDP datagrams to port 2224; 0051 -> "0" and the frames
 *   stop; 0034 ends the session.
 * - Control, UDP 2001: keeps the last 8-byte frame that arrives.
 * - Telemetry, TCP 2001: the set 17-byte frame to every client, ten times a second.
 * - Wi-Fi stream device, UDP 20000: answers the search with its MJPEG server's address and the
 *   commands with result codes and bytes; HTTP MJPEG on TCP 54188, the port the app connects to
 *   again on Wi-Fi return.
 */
package drone;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DroneStandIn implements Closeable {
    public static final String HOST = "127.0.0.1";
    public static final int COMMAND_PORT = 3333;
    public static final int VIDEO_PORT = 2224;
    public static final int CONTROL_PORT = 2001;
    public static final int TELEMETRY_PORT = 2001;
    public static final int WIFI_DEVICE_PORT = 20000;
    public static final int MJPEG_PORT = 54188;
    public static final String AUTH_ANSWER = "I_am_sunflower!";

    private final InetAddress mHost;
    private final List<Closeable> mResources = new CopyOnWriteArrayList<>();
    private final List<String> mCommands = Collections.synchronizedList(new ArrayList<String>());
    private final List<OutputStream> mTelemetryClients = new CopyOnWriteArrayList<>();
    private final DatagramSocket mVideoSocket;
    private volatile boolean mOpen = true;
    private volatile byte[] mFrame;
    private volatile int mWidth, mHeight;
    private volatile int mFps = 25;
    private volatile boolean mStreaming;
    private volatile String mAuthAnswer = AUTH_ANSWER;
    private volatile byte[] mControlFrame;
    private volatile byte[] mTelemetryFrame;
    private volatile int mSdCardBlocks = -1;
    private volatile int mFailedCommand = -1, mFailureCode;
    private boolean mDeviceRecording;

    public DroneStandIn() throws IOException {
        mHost = InetAddress.getByName(HOST);
        final ServerSocket commands = server(COMMAND_PORT);
        final ServerSocket telemetry = server(TELEMETRY_PORT);
        final ServerSocket mjpeg = server(MJPEG_PORT);
        final DatagramSocket control = datagram(CONTROL_PORT);
        final DatagramSocket wifi = datagram(WIFI_DEVICE_PORT);
        mVideoSocket = datagram(0);
        loop("commands", new Task() {
            public void run() throws IOException {
                serveCommands(commands.accept());
            }
        });
        loop("control", new Task() {
            public void run() throws IOException {
                DatagramPacket packet = new DatagramPacket(new byte[64], 64);
                control.receive(packet);
                if (packet.getLength() == 8) {
                    mControlFrame = Arrays.copyOf(packet.getData(), 8);
                }
            }
        });
        loop("telemetry-accept", new Task() {
            public void run() throws IOException {
                Socket client = telemetry.accept();
                mResources.add(client);
                mTelemetryClients.add(client.getOutputStream());
            }
        });
        loop("telemetry-send", new Task() {
            public void run() throws IOException {
                sleep(100);
                byte[] frame = mTelemetryFrame;
                for (OutputStream out : mTelemetryClients) {
                    try {
                        if (frame != null) {
                            out.write(frame);
                            out.flush();
                        }
                    } catch (IOException e) {
                        mTelemetryClients.remove(out);
                    }
                }
            }
        });
        loop("wifi-device", new Task() {
            public void run() throws IOException {
                DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
                wifi.receive(packet);
                byte[] answer = answerWifi(Arrays.copyOf(packet.getData(), packet.getLength()));
                if (answer != null) {
                    wifi.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            }
        });
        loop("video", new Task() {
            public void run() throws IOException {
                sleep(1000 / mFps);
                byte[] frame = mFrame;
                if (mStreaming && frame != null) {
                    byte[] packet = new byte[5 + frame.length];
                    packet[0] = 2;
                    packet[1] = (byte) (mWidth >> 8);
                    packet[2] = (byte) mWidth;
                    packet[3] = (byte) (mHeight >> 8);
                    packet[4] = (byte) mHeight;
                    System.arraycopy(frame, 0, packet, 5, frame.length);
                    mVideoSocket.send(new DatagramPacket(packet, packet.length, mHost, VIDEO_PORT));
                    // 16-bit mono PCM at 8 kHz for the frame's time: silence.
                    byte[] audio = new byte[1 + 16000 / mFps];
                    audio[0] = 1;
                    mVideoSocket.send(new DatagramPacket(audio, audio.length, mHost, VIDEO_PORT));
                }
            }
        });
        serveMjpeg(mjpeg);
    }

    /**
     * The frame sent from now on, a JPEG of width x height.
     */
    public void setFrame(byte[] jpeg, int width, int height) {
        mWidth = width;
        mHeight = height;
        mFrame = jpeg;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    /**
     * What the device answers to "3950 Who_are_you?".
     */
    public void setAuthAnswer(String answer) {
        mAuthAnswer = answer;
    }

    /**
     * The JieLi command lines received so far, such as "1|0050|9|0".
     */
    public List<String> commands() {
        synchronized (mCommands) {
            return new ArrayList<>(mCommands);
        }
    }

    /**
     * The last 8-byte control frame received, or null.
     */
    public byte[] lastControlFrame() {
        return mControlFrame;
    }

    /**
     * The frame sent to telemetry clients from now on, as it is.
     */
    public void setTelemetryFrame(byte[] frame) {
        mTelemetryFrame = frame;
    }

    /**
     * Closes the telemetry connections, as a drone that goes away does.
     */
    public void dropTelemetry() throws IOException {
        for (OutputStream out : mTelemetryClients) {
            mTelemetryClients.remove(out);
            out.close();
        }
    }

    /**
     * A checked 17-byte telemetry frame: 102, the fourteen bytes, their sum, 0.
     */
    public static byte[] telemetryFrame(byte[] fourteen) {
        byte[] frame = new byte[17];
        frame[0] = 102;
        byte sum = 0;
        for (int i = 0; i < 14; i++) {
            frame[1 + i] = fourteen[i];
            sum += fourteen[i];
        }
        frame[15] = sum;
        return frame;
    }

    /**
     * Free blocks on the device's SD card, or -1 for no card.
     */
    public void setSdCardBlocks(int blocks) {
        mSdCardBlocks = blocks;
    }

    /**
     * Answers command cmd with the error code from now on.
     */
    public void failCommand(int cmd, int errorCode) {
        mFailedCommand = cmd;
        mFailureCode = errorCode;
    }

    @Override
    public void close() {
        mOpen = false;
        for (Closeable resource : mResources) {
            try {
                resource.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serveCommands(final Socket client) {
        mResources.add(client);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    OutputStream out = client.getOutputStream();
                    String line;
                    while ((line = in.readLine()) != null) {
                        mCommands.add(line);
                        String[] fields = line.split("\\|", -1);
                        String reply = fields.length < 2 ? null : answerCommand(fields);
                        if (reply != null) {
                            out.write((fields[1] + "|" + reply + "\n").getBytes(StandardCharsets.UTF_8));
                            out.flush();
                        }
                        if (fields.length >= 2 && fields[1].equals("0034")) {
                            break;
                        }
                    }
                } catch (IOException ignored) {
                }
                mStreaming = false;
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
        }, "drone-session").start();
    }

    private String answerCommand(String[] fields) {
        switch (fields[1]) {
            case "0029":
                return "0";
            case "3950":
                return mAuthAnswer;
            case "0050":
                mStreaming = true;
                String definition = fields.length > 2 ? fields[2] : "5";
                String stream = fields.length > 3 ? fields[3] : "0";
                return "0|" + definition + "|" + stream + "|" + mWidth + "|" + mHeight + "|1|" + mFps;
            case "0051":
                mStreaming = false;
                return "0";
            default:
                return null;
        }
    }

    private synchronized byte[] answerWifi(byte[] packet) {
        if (packet.length < 3 || packet[0] != 'W' || packet[1] != 'F') {
            return null;
        }
        if (packet[2] == 1) {
            int port = MJPEG_PORT;
            byte[] address = mHost.getAddress();
            return new byte[]{'W', 'F', 1, 0, address[0], address[1], address[2], address[3], (byte) port, (byte) (port >> 8)};
        }
        if (packet[2] != 2 || packet.length < 4) {
            return null;
        }
        int cmd = packet[3] & 0xff;
        int code;
        byte[] result;
        switch (cmd) {
            case 80:
                code = 0x51;
                result = new byte[16];
                if (mSdCardBlocks >= 0) {
                    result[0] = 1;
                    putInt(result, 12, mSdCardBlocks);
                }
                break;
            case 0x1D:
                mDeviceRecording = !mDeviceRecording;
                code = mDeviceRecording ? 0x1c : 0x20;
                result = new byte[]{1, 0, 0, 0};
                break;
            case 0x37:
                code = 0x38;
                result = new byte[28];
                result[0] = 1;
                break;
            default:
                code = cmd + 1;
                result = new byte[]{1, 0, 0, 0};
        }
        if (cmd == mFailedCommand) {
            result = new byte[4];
            putInt(result, 0, mFailureCode);
            if (cmd == 0x1D) {
                mDeviceRecording = !mDeviceRecording;
            }
        }
        byte[] answer = new byte[4 + result.length];
        answer[0] = 'W';
        answer[1] = 'F';
        answer[2] = 2;
        answer[3] = (byte) code;
        System.arraycopy(result, 0, answer, 4, result.length);
        return answer;
    }

    private void serveMjpeg(final ServerSocket server) {
        loop("mjpeg-accept", new Task() {
            public void run() throws IOException {
                final Socket client = server.accept();
                mResources.add(client);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        streamMjpeg(client);
                    }
                }, "drone-mjpeg").start();
            }
        });
    }

    private void streamMjpeg(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // The request's lines; any path gets the stream.
            }
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            while (mOpen) {
                byte[] frame = mFrame;
                if (frame != null) {
                    out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.write(frame);
                    out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                sleep(1000 / mFps);
            }
        } catch (IOException ignored) {
        }
        try {
            client.close();
        } catch (IOException ignored) {
        }
    }

    private interface Task {
        void run() throws IOException;
    }

    /**
     * Runs the task over and over on its own thread until the stand-in is closed.
     */
    private void loop(String name, final Task task) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mOpen) {
                    try {
                        task.run();
                    } catch (IOException e) {
                        if (!mOpen) {
                            return;
                        }
                    }
                }
            }
        }, "drone-" + name);
        thread.setDaemon(true);
        thread.start();
    }

    private ServerSocket server(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(mHost, port));
        mResources.add(server);
        return server;
    }

    private DatagramSocket datagram(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(mHost, port));
        mResources.add(socket);
        return socket;
    }

    private static void putInt(byte[] b, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
