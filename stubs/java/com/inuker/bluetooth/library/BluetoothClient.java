// Stand-in for the BLE library's client: scans, connects and talks to the stand-in PillBox boxes in range; callbacks on the main looper.
package com.inuker.bluetooth.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothUtils;

import java.util.ArrayList;
import java.util.UUID;

public class BluetoothClient {
    static final int CODE_SUCCESS = 0, CODE_FAILED = -1;
    private Handler searchHandler;
    private SearchResponse searching;

    public BluetoothClient(Context context) {
        // 应用启动时身边有一个药盒，除非测试已放好自己的
        if (PillBox.NEARBY.isEmpty()) {
            PillBox.place("C0:FF:EE:00:B0:01");
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        searching = response;
        final Handler handler = searchHandler = new Handler(Looper.getMainLooper());
        long start = SystemClock.uptimeMillis();
        handler.postAtTime(new Runnable() {
            public void run() {
                response.onSearchStarted();
            }
        }, start);
        for (int round = 0; round < request.times; round++) {
            handler.postAtTime(new Runnable() {
                public void run() {
                    for (PillBox box : new ArrayList<PillBox>(PillBox.NEARBY)) {
                        // Each round reports every nearby box with a fixed RSSI of -60, instead of
                        // a real scan.
                        response.onDeviceFounded(new SearchResult(BluetoothUtils.getRemoteDevice(box.mac), -60, box.advertising()));
                    }
                }
            }, start + round * request.duration + 300);
        }
        handler.postAtTime(new Runnable() {
            public void run() {
                searching = null;
                response.onSearchStopped();
            }
        }, start + (long) request.times * request.duration);
    }

    public void stopSearch() {
        if (searchHandler != null) {
            searchHandler.removeCallbacksAndMessages(null);
        }
        final SearchResponse response = searching;
        searching = null;
        if (response != null) {
            post(new Runnable() {
                public void run() {
                    response.onSearchCanceled();
                }
            });
        }
    }

    public boolean isBleSupported() {
        // Always true in this stub, whereas the library's client checks the device's BLE support.
        return true;
    }

    // 蓝牙一直开着：没有开关状态的变化
    public boolean isBluetoothOpened() {
        return true;
    }

    /**
     * Does nothing in this stub, whereas the library's client asks the system to turn Bluetooth
     * on.
     */
    public void openBluetooth() {
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
    }

    // 药盒不需配对：没有配对状态的变化
    public void registerBluetoothBondListener(BluetoothBondListener listener) {
    }

    public void unregisterBluetoothBondListener(BluetoothBondListener listener) {
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        PillBox box = PillBox.find(mac);
        if (box != null && !box.statusListeners.contains(listener)) {
            box.statusListeners.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        PillBox box = PillBox.find(mac);
        if (box != null) {
            box.statusListeners.remove(listener);
        }
    }

    /** 2 已连接，0 未连接 */
    public int getConnectStatus(String mac) {
        PillBox box = PillBox.find(mac);
        return box != null && box.connected ? 2 : 0;
    }

    public void connect(String mac, final BleConnectResponse response) {
        final PillBox box = PillBox.find(mac);
        if (box == null) {
            post(new Runnable() {
                public void run() {
                    response.onResponse(CODE_FAILED, null);
                }
            });
            return;
        }
        box.setConnected(true);
        post(new Runnable() {
            public void run() {
                // Connecting always succeeds for a box in range, with an empty GATT profile.
                response.onResponse(CODE_SUCCESS, new BleGattProfile());
            }
        });
    }

    public void disconnect(String mac) {
        PillBox box = PillBox.find(mac);
        if (box != null) {
            box.setConnected(false);
        }
    }

    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        PillBox box = PillBox.find(mac);
        final boolean ok = box != null && box.connected && PillBox.SERVICE.equals(service) && PillBox.NOTIFY.equals(character);
        if (ok) {
            box.listeners.add(response);
        }
        post(new Runnable() {
            public void run() {
                response.onResponse(ok ? CODE_SUCCESS : CODE_FAILED);
            }
        });
    }

    public void unnotify(String mac, UUID service, UUID character, final BleUnnotifyResponse response) {
        PillBox box = PillBox.find(mac);
        final boolean ok = box != null && box.connected && PillBox.SERVICE.equals(service) && PillBox.NOTIFY.equals(character);
        if (ok) {
            box.listeners.clear();
        }
        post(new Runnable() {
            public void run() {
                response.onResponse(ok ? CODE_SUCCESS : CODE_FAILED);
            }
        });
    }

    public void write(String mac, UUID service, UUID character, final byte[] value, final BleWriteResponse response) {
        final PillBox box = PillBox.find(mac);
        final boolean ok = box != null && box.connected && PillBox.SERVICE.equals(service) && PillBox.WRITE.equals(character);
        post(new Runnable() {
            public void run() {
                if (ok) {
                    box.receive(value.clone());
                }
                response.onResponse(ok ? CODE_SUCCESS : CODE_FAILED);
            }
        });
    }
}
