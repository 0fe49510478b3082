/*
 * Stand-in for the camera vendor's stream SDK (not served by any registry): hears how an
 * AVIStreamer recording goes. Written for this project from its callers.
 */
package com.jieli.lib.stream.interfaces;

public interface OnRecordListener {
    void onStart(String filePath);

    void onCompletion(String filePath, boolean isValid, boolean isTimeOut);

    void onError(int errCode, String errMsg);
}
