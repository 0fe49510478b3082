package com.melbelio.jinxingda.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes received buffers to files.
 */
public class BufChangeHex {

    /**
     * Writes data as the file name in the folder path, replacing any earlier file; false when the
     * write fails.
     */
    public static boolean byte2File(byte[] data, String path, String name) {
        try (FileOutputStream out = new FileOutputStream(new File(path, name))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
