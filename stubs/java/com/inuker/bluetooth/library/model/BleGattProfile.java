// Stand-in for the BLE library's GATT profile of a connected device (its services).
package com.inuker.bluetooth.library.model;

import java.util.List;
import java.util.UUID;

public class BleGattProfile {
    public final List<UUID> services;

    public BleGattProfile(List<UUID> services) {
        this.services = services;
    }
}
