/*
 * Stand-in for the camera vendor's stream SDK (not served by any registry): records the live
 * stream into a RIFF AVI file, an MJPG video stream and a PCM audio stream with an idx1 index.
 * Written for this project from its callers.
 */
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.util.Dbug;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AVIStreamer {
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    /**
     * Reported to onError when the file can't be written; the recording is over.
     */
    public static final int ERROR_WRITE = -4;
    private static final String TAG = "AVIStreamer";
    private static final int AVIF_HASINDEX = 0x10;
    private static final int AVIIF_KEYFRAME = 0x10;
    // Offsets of the header fields that are known only when the recording ends.
    private static final int RIFF_SIZE = 4;
    private static final int TOTAL_FRAMES = 48;
    private static final int VIDEO_LENGTH = 140;
    private static final int AUDIO_LENGTH = 264;
    private static final int MOVI_SIZE = 318;
    private static final int MOVI_START = 322;

    private int mSampleRate = 8000, mBits = 16, mChannels = 1;
    private int mFrameInterval = 40000, mWidth = 640, mHeight = 480;
    private String mDir;
    private int mDuration;
    private OnRecordListener mListener;

    private RandomAccessFile mFile;
    private String mPath;
    private long mStartTime;
    private int mVideoFrames;
    private long mAudioBytes;
    private ByteBuffer mIndex;

    public void setOnRecordListener(OnRecordListener listener) {
        mListener = listener;
    }

    public synchronized void configureAudio(int sampleRate, int bitsPerSample, int channels) {
        mSampleRate = sampleRate;
        mBits = bitsPerSample;
        mChannels = channels;
    }

    /**
     * frameInterval is the time between frames in microseconds: 40000 for 25 frames a second.
     */
    public synchronized void configureVideo(int frameInterval, int width, int height) {
        mFrameInterval = frameInterval;
        mWidth = width;
        mHeight = height;
    }

    public synchronized void setFilePath(String dir) {
        mDir = dir;
    }

    /**
     * Longest recording in seconds; one that reaches it ends by itself.
     */
    public synchronized void setDuration(int seconds) {
        mDuration = seconds;
    }

    public synchronized boolean isRecording() {
        return mFile != null;
    }

    /**
     * Starts a new file named by the time in the file path's folder.
     */
    public synchronized void startRecording() {
        if (mFile != null) {
            return;
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".avi";
        mPath = new File(mDir, name).getAbsolutePath();
        try {
            mFile = new RandomAccessFile(mPath, "rw");
            mFile.setLength(0);
            mFile.write(header());
        } catch (IOException e) {
            fail(e);
            return;
        }
        mStartTime = System.currentTimeMillis();
        mVideoFrames = 0;
        mAudioBytes = 0;
        mIndex = ByteBuffer.allocate(16 * 1024).order(ByteOrder.LITTLE_ENDIAN);
        if (mListener != null) {
            mListener.onStart(mPath);
        }
    }

    /**
     * Adds a JPEG frame (type 2) or PCM audio (type 1) while recording.
     */
    public synchronized void addData(int type, byte[] data, int len) {
        if (mFile == null || (type != TYPE_AUDIO && type != TYPE_VIDEO)) {
            return;
        }
        String chunkId = type == TYPE_VIDEO ? "00dc" : "01wb";
        try {
            long offset = mFile.getFilePointer() - MOVI_START;
            ByteBuffer chunk = ByteBuffer.allocate(8 + len + (len & 1)).order(ByteOrder.LITTLE_ENDIAN);
            chunk.put(ascii(chunkId)).putInt(len).put(data, 0, len);
            mFile.write(chunk.array());
            if (mIndex.remaining() < 16) {
                mIndex = ByteBuffer.allocate(mIndex.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN).put(mIndex.flip());
            }
            mIndex.put(ascii(chunkId)).putInt(type == TYPE_VIDEO ? AVIIF_KEYFRAME : 0).putInt((int) offset).putInt(len);
        } catch (IOException e) {
            fail(e);
            return;
        }
        if (type == TYPE_VIDEO) {
            mVideoFrames++;
        } else {
            mAudioBytes += len;
        }
        if (mDuration > 0 && System.currentTimeMillis() - mStartTime >= mDuration * 1000L) {
            finish(true);
        }
    }

    public synchronized void stopRecording() {
        if (mFile != null) {
            finish(false);
        }
    }

    private void finish(boolean timedOut) {
        String path = mPath;
        boolean valid = mVideoFrames > 0;
        try {
            long moviEnd = mFile.getFilePointer();
            ByteBuffer index = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            index.put(ascii("idx1")).putInt(mIndex.position());
            mFile.write(index.array());
            mFile.write(mIndex.array(), 0, mIndex.position());
            patch(RIFF_SIZE, (int) mFile.getFilePointer() - 8);
            patch(TOTAL_FRAMES, mVideoFrames);
            patch(VIDEO_LENGTH, mVideoFrames);
            patch(AUDIO_LENGTH, (int) (mAudioBytes / blockAlign()));
            patch(MOVI_SIZE, (int) (moviEnd - MOVI_SIZE - 4));
            mFile.close();
        } catch (IOException e) {
            Dbug.e(TAG, "finishing " + path + " failed: " + e);
            valid = false;
        }
        mFile = null;
        if (mListener != null) {
            mListener.onCompletion(path, valid, timedOut);
        }
    }

    private void fail(IOException e) {
        Dbug.e(TAG, "recording failed: " + e);
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException ignored) {
            }
            mFile = null;
        }
        if (mListener != null) {
            mListener.onError(ERROR_WRITE, e.getMessage());
        }
    }

    private void patch(int offset, int value) throws IOException {
        mFile.seek(offset);
        mFile.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
        mFile.seek(mFile.length());
    }

    private int blockAlign() {
        return mChannels * mBits / 8;
    }

    /**
     * RIFF, hdrl with the main header and one strl per stream, and the start of the movi list.
     * The offsets named above point into it.
     */
    private byte[] header() {
        ByteBuffer b = ByteBuffer.allocate(MOVI_START + 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(0).put(ascii("AVI "));
        b.put(ascii("LIST")).putInt(4 + 64 + 124 + 102).put(ascii("hdrl"));
        b.put(ascii("avih")).putInt(56).putInt(mFrameInterval).putInt(0).putInt(0).putInt(AVIF_HASINDEX)
                .putInt(0).putInt(0).putInt(2).putInt(0).putInt(mWidth).putInt(mHeight)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        b.put(ascii("LIST")).putInt(4 + 64 + 48).put(ascii("strl"));
        b.put(ascii("strh")).putInt(56).put(ascii("vids")).put(ascii("MJPG")).putInt(0).putShort((short) 0)
                .putShort((short) 0).putInt(0).putInt(mFrameInterval).putInt(1000000).putInt(0).putInt(0)
                .putInt(0).putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0)
                .putShort((short) mWidth).putShort((short) mHeight);
        b.put(ascii("strf")).putInt(40).putInt(40).putInt(mWidth).putInt(mHeight).putShort((short) 1)
                .putShort((short) 24).put(ascii("MJPG")).putInt(mWidth * mHeight * 3).putInt(0).putInt(0)
                .putInt(0).putInt(0);
        b.put(ascii("LIST")).putInt(4 + 64 + 26).put(ascii("strl"));
        b.put(ascii("strh")).putInt(56).put(ascii("auds")).putInt(0).putInt(0).putShort((short) 0)
                .putShort((short) 0).putInt(0).putInt(blockAlign()).putInt(mSampleRate * blockAlign())
                .putInt(0).putInt(0).putInt(0).putInt(-1).putInt(blockAlign()).putShort((short) 0)
                .putShort((short) 0).putShort((short) 0).putShort((short) 0);
        b.put(ascii("strf")).putInt(18).putShort((short) 1).putShort((short) mChannels).putInt(mSampleRate)
                .putInt(mSampleRate * blockAlign()).putShort((short) blockAlign()).putShort((short) mBits)
                .putShort((short) 0);
        b.put(ascii("LIST")).putInt(4).put(ascii("movi"));
        return b.array();
    }

    private static byte[] ascii(String fourcc) {
        return fourcc.getBytes(StandardCharsets.US_ASCII);
    }
}
