/*
 * Stand-in for the camera vendor's stream SDK (not served by any registry): what AVPlayer throws
 * when it has no socket to work with.
 */
package com.jieli.lib.stream.tools;

public class AVPlayerException extends Exception {
    public AVPlayerException(String message) {
        super(message);
    }
}
