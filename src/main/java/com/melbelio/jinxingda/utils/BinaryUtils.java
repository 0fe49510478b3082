package com.melbelio.jinxingda.utils;

import java.util.Locale;

/**
 * Reads the device's little-endian numbers and formats its storage figures.
 */
public class BinaryUtils {

    /**
     * The first four bytes as a little-endian int: {0x89, 0xE8, 0xFF, 0xFF} gives -6007.
     */
    public static int bytes2int(byte[] b) {
        return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
    }

    /**
     * A count of 1 KB blocks as text: 51200 gives "50.0MB", 2097152 gives "2.0GB".
     */
    public static String getStorage(int blockCount) {
        if (blockCount >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fGB", blockCount / 1024f / 1024f);
        }
        if (blockCount >= 1024) {
            return String.format(Locale.US, "%.1fMB", blockCount / 1024f);
        }
        return blockCount + "KB";
    }
}
