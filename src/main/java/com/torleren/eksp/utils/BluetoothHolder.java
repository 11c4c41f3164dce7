/*
 * Lazily creates one BluetoothClient bound to the application context and hands the same instance
 * to every caller, creating it under a class lock after a second null check.
 */
package com.torleren.eksp.utils;

import com.inuker.bluetooth.library.BluetoothClient;
import com.torleren.eksp.activity.MyApplication;

public class BluetoothHolder {
    private static BluetoothClient bluetoothClient;

    public static BluetoothClient getBluetoothClient() {
        if (bluetoothClient == null) {
            synchronized (BluetoothHolder.class) {
                if (bluetoothClient == null) {
                    bluetoothClient = new BluetoothClient(MyApplication.getContext());
                }
            }
        }
        return bluetoothClient;
    }
}
