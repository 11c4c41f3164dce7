// Stand-in for the pill box itself (a BLE device, 8 slots): found by BluetoothClient's scan, answers the box protocol's frames.
package com.inuker.bluetooth.library;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Frames as com.torleren.eksp.bluetooth.BoxProtocol/BoxCommands describe them, read and written here on their own:
 * [0] length, [1..2] sequence (high byte first), [3] type, data, XOR checksum. Notifications go out in 20-byte parts.
 * A test (or the start, through BluetoothClient) places boxes in range and gives them dose events.
 */
public class PillBox {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final List<PillBox> NEARBY = new ArrayList<PillBox>();

    public final String mac;
    public byte[] planUuid = new byte[8];
    boolean connected;
    final List<BleConnectStatusListener> statusListeners = new ArrayList<BleConnectStatusListener>();
    final List<BleNotifyResponse> listeners = new ArrayList<BleNotifyResponse>();
    private final TreeMap<Integer, String> plan = new TreeMap<Integer, String>();
    private final List<long[]> events = new ArrayList<long[]>();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private long clockOffset;

    private PillBox(String mac) {
        this.mac = mac;
    }

    /** Puts a box in range. */
    public static PillBox place(String mac) {
        PillBox box = new PillBox(mac);
        NEARBY.add(box);
        return box;
    }

    /** No box in range any more. */
    public static void clear() {
        NEARBY.clear();
    }

    static PillBox find(String mac) {
        for (PillBox box : NEARBY) {
            if (box.mac.equalsIgnoreCase(mac)) {
                return box;
            }
        }
        return null;
    }

    /** A dose taken (or missed) at a slot, kept until the app reads the records; a listening app is told at once. */
    public void takeDose(int slot, boolean taken, long seconds) {
        events.add(new long[]{seconds, (1 << 10) | (taken ? 1 << 9 : 0) | (1 << slot)});
        if (!listeners.isEmpty()) {
            send(0xFF, 0, (byte) (events.size() >> 8), (byte) events.size());
        }
    }

    /** The dose times kept for a slot ("HH:mm / HH:mm"), or null. */
    public String plan(int slot) {
        return plan.get(slot);
    }

    public int records() {
        return events.size();
    }

    byte[] advertising() {
        return new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xF0, (byte) 0xFF};
    }

    void setConnected(boolean on) {
        connected = on;
        incoming.reset();
        if (!on) {
            listeners.clear();
        }
        for (final BleConnectStatusListener l : new ArrayList<BleConnectStatusListener>(statusListeners)) {
            BluetoothClient.post(new Runnable() {
                public void run() {
                    l.onConnectStatusChanged(mac, connected ? 0x10 : 0x20);
                }
            });
        }
    }

    void receive(byte[] part) {
        incoming.write(part, 0, part.length);
        byte[] got = incoming.toByteArray();
        if (got.length == 0 || got.length < (got[0] & 0xFF)) {
            return;
        }
        incoming.reset();
        byte sum = 0;
        for (int i = 0; i < got.length - 1; i++) {
            sum ^= got[i];
        }
        if (got.length != (got[0] & 0xFF) || got.length < 5 || sum != got[got.length - 1]) {
            return;
        }
        answer(got);
    }

    private void answer(byte[] f) {
        int seq = ((f[1] & 0xFF) << 8) | (f[2] & 0xFF);
        int type = f[3] & 0xFF;
        long now = System.currentTimeMillis() / 1000 + clockOffset;
        int slots = 0;
        for (int slot : plan.keySet()) {
            slots |= 1 << slot;
        }
        switch (type) {
            case 0x01: {
                long time = ((f[4] & 0xFFL) << 24) | ((f[5] & 0xFF) << 16) | ((f[6] & 0xFF) << 8) | (f[7] & 0xFF);
                clockOffset = time - System.currentTimeMillis() / 1000;
                byte[] data = new byte[26];
                put4(data, 0, time);
                data[4] = (byte) slots;
                data[5] = (byte) (slots >> 8);
                System.arraycopy(planUuid, 0, data, 16, 8);
                data[24] = (byte) (events.size() >> 8);
                data[25] = (byte) events.size();
                send(type, seq, data);
                break;
            }
            case 0x02:
                send(type, seq, f[4], f[5]);
                // the slot lights up; pills are put in and the lid closed
                int filled = (1 << 12) | (f[4] & 0xFF) | ((f[5] & 0xFF) << 8);
                send(0x08, 0, (byte) filled, (byte) (filled >> 8));
                break;
            case 0x03: {
                int slot = f[4];
                if (slot < 1 || slot > 8 || f.length < 15 + f[13] * 2) {
                    send(type, seq, (byte) 1);
                    break;
                }
                byte[] uuid = Arrays.copyOfRange(f, 5, 13);
                if (!Arrays.equals(uuid, planUuid)) {
                    plan.clear();
                    planUuid = uuid;
                }
                StringBuilder times = new StringBuilder();
                for (int i = 0; i < f[13]; i++) {
                    times.append(i == 0 ? "" : " / ").append(String.format("%02d:%02d", f[14 + i * 2], f[15 + i * 2]));
                }
                plan.put(slot, times.toString());
                send(type, seq, (byte) 0);
                break;
            }
            case 0x04: {
                int n = Math.min(events.size(), 10);
                byte[] data = new byte[3 + n * 6];
                for (int i = 0; i < n; i++) {
                    long[] e = events.remove(0);
                    put4(data, 3 + i * 6, e[0]);
                    data[7 + i * 6] = (byte) e[1];
                    data[8 + i * 6] = (byte) (e[1] >> 8);
                }
                data[0] = (byte) n;
                data[1] = (byte) (events.size() >> 8);
                data[2] = (byte) events.size();
                send(type, seq, data);
                break;
            }
            case 0x05:
                send(0xFF, seq, (byte) (events.size() >> 8), (byte) events.size());
                break;
            case 0x07:
                send(type, seq, (byte) slots, (byte) (slots >> 8));
                break;
            default:
                break;
        }
    }

    private static void put4(byte[] data, int at, long value) {
        for (int i = 0; i < 4; i++) {
            data[at + i] = (byte) (value >> (24 - 8 * i));
        }
    }

    private void send(int type, int seq, byte... data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = (byte) frame.length;
        frame[1] = (byte) (seq >> 8);
        frame[2] = (byte) seq;
        frame[3] = (byte) type;
        System.arraycopy(data, 0, frame, 4, data.length);
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        for (int at = 0; at < frame.length; at += 20) {
            final byte[] part = Arrays.copyOfRange(frame, at, Math.min(frame.length, at + 20));
            BluetoothClient.post(new Runnable() {
                public void run() {
                    for (BleNotifyResponse l : new ArrayList<BleNotifyResponse>(listeners)) {
                        l.onNotify(SERVICE, NOTIFY, part);
                    }
                }
            });
        }
    }
}
