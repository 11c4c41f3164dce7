package com.torleren.eksp.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.PillBox;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.torleren.eksp.entity.MedicinesInfo_Entity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Commands written through the BLE stand-in to the stand-in box, its answers read with BoxProtocol. */
@RunWith(RobolectricTestRunner.class)
public class BoxProtocolTest {
    static final String MAC = "C0:FF:EE:00:00:09";
    final List<byte[]> frames = new ArrayList<byte[]>();
    final ByteArrayOutputStream part = new ByteArrayOutputStream();
    BluetoothClient client;

    private byte[] send(byte[] command) {
        frames.clear();
        // 20-byte writes, as AddToBoxActivityNew sends them
        for (int at = 0; at < command.length; at += 20) {
            client.write(MAC, PillBox.SERVICE, PillBox.WRITE, Arrays.copyOfRange(command, at, Math.min(command.length, at + 20)),
                    new BleWriteResponse() {
                        public void onResponse(int code) {
                            assertEquals(0, code);
                        }
                    });
        }
        shadowOf(Looper.getMainLooper()).idle();
        return frames.get(0);
    }

    @Test
    public void planTimeAndRecordsRoundTrip() {
        PillBox.clear();
        PillBox box = PillBox.place(MAC);
        long taken = 1700000000L;
        box.takeDose(3, true, taken);
        client = new BluetoothClient(RuntimeEnvironment.getApplication());
        client.connect(MAC, new BleConnectResponse() {
            public void onResponse(int code, BleGattProfile data) {
                assertEquals(0, code);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        client.notify(MAC, PillBox.SERVICE, PillBox.NOTIFY, new BleNotifyResponse() {
            public void onNotify(UUID service, UUID character, byte[] value) {
                part.write(value, 0, value.length);
                byte[] got = part.toByteArray();
                if (got.length == BoxProtocol.toUnsignedInt(got[0])) {
                    frames.add(got);
                    part.reset();
                }
            }

            public void onResponse(int code) {
                assertEquals(0, code);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        MedicinesInfo_Entity medicine = new MedicinesInfo_Entity();
        medicine.setPosition("3");
        medicine.setEksp_time("08:00 / 12:30 / 20:05");
        byte[] uuid = BoxProtocol.uuidToBytes(UUID.randomUUID());
        byte[] reply = send(BoxCommands.planCommand(medicine, 300, uuid));
        assertTrue(BoxProtocol.isValidFrame(reply));
        assertEquals(300, BoxProtocol.toShort(new byte[]{reply[1], reply[2]}));
        assertEquals(3, BoxProtocol.toUnsignedInt(reply[3]));
        assertEquals(0, reply[4]);
        assertEquals("08:00 / 12:30 / 20:05", box.plan(3));

        reply = send(BoxCommands.buildSetTimeCommand(301, taken + 60));
        assertTrue(BoxProtocol.isValidFrame(reply));
        assertEquals(1, BoxProtocol.toUnsignedInt(reply[3]));
        assertEquals(BoxProtocol.toHexString(uuid), BoxProtocol.toHexString(Arrays.copyOfRange(reply, 20, 28)));
        assertEquals(1, BoxProtocol.toShort(new byte[]{reply[28], reply[29]}));

        reply = send(BoxCommands.buildReadRecordsCommand(302));
        assertEquals(4, BoxProtocol.toUnsignedInt(reply[3]));
        assertEquals(1, BoxProtocol.toUnsignedInt(reply[4]));
        assertEquals(0, BoxProtocol.toShort(new byte[]{reply[5], reply[6]}));
        assertEquals(taken, BoxProtocol.toInt(reply, 7));
        // the event word as MainActivityNew reads it: second highest bit taken, lowest slot bit above bit 0 the slot
        String word = Integer.toBinaryString(Integer.parseInt(BoxProtocol.toNumberString(new byte[]{reply[12], reply[11]}, 10)));
        assertEquals("1", word.substring(1, 2));
        assertEquals(3, new StringBuilder(word.substring(0, word.length() - 1)).reverse().indexOf("1") + 1);

        // a light command: the box answers with the slot, then reports it filled
        send(BoxCommands.lightCommand(5, 303));
        assertEquals(2, frames.size());
        assertEquals("100000", BoxProtocol.toNumberString(new byte[]{frames.get(0)[5], frames.get(0)[4]}, 2));
        assertTrue(BoxProtocol.toNumberString(new byte[]{frames.get(1)[5], frames.get(1)[4]}, 2).length() > 12);
        assertArrayEquals(new byte[0], part.toByteArray());
    }
}
