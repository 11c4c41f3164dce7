// Stand-in for the BLE library's advertising-data reader: splits a scan record into its length/type/data items.
package com.inuker.bluetooth.library.beacon;

public class Beacon {
    private final StringBuilder items = new StringBuilder();

    public Beacon(byte[] scanRecord) {
        int i = 0;
        while (scanRecord != null && i < scanRecord.length && scanRecord[i] != 0) {
            int len = scanRecord[i] & 0xFF;
            items.append(String.format("@Len = %02X, @Type = 0x%02X -> ", len, scanRecord[i + 1] & 0xFF));
            for (int j = i + 2; j <= i + len && j < scanRecord.length; j++) {
                items.append(String.format("%02X", scanRecord[j] & 0xFF));
            }
            items.append('\n');
            i += len + 1;
        }
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
