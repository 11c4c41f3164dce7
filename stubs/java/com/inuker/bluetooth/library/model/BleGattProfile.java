// Stand-in for the BLE library's GATT profile of a connected device: handed to the connect callback, which reads none of it.
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
