// Stand-in for the BLE library's connection state listener (status 0x10 connected, 0x20 disconnected).
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
