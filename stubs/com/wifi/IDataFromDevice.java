/*
 * Stand-in for the Wi-Fi stream SDK's callback interface (not served by any registry): what a
 * stream client hands its listeners. Written for this project from its callers.
 */
package com.wifi;

public interface IDataFromDevice {
    void OnStreamInfo(int type, int value);

    void OnMsg(int msgid, byte[] msg, int size);

    void OnStream(int type, byte[] data, int size);
}
