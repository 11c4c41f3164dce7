// Stand-in for the BLE library's callback of turning notifications off.
package com.inuker.bluetooth.library.connect.response;

public interface BleUnnotifyResponse {
    void onResponse(int code);
}
