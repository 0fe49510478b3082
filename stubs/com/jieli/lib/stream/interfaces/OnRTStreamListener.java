/*
 * Stand-in for the camera vendor's stream SDK (not served by any registry): receives the live
 * stream's packets from AVPlayer. Written for this project from its callers.
 */
package com.jieli.lib.stream.interfaces;

public interface OnRTStreamListener {
    void onVideo(byte[] data, int width, int height);

    void onAudio(byte[] data);

    void onPhoto(byte[] data);
}
