package com.torleren.eksp.bluetooth;

import java.math.BigInteger;
import java.util.UUID;

/**
 * 药盒蓝牙协议的帧格式和解析方法。
 *
 * 帧（手机到药盒、药盒到手机相同）：
 * [0] 帧总长度（含本字节和校验字节），无符号；
 * [1..2] 序号，高字节在前（药盒主动发出的帧序号为 0）；
 * [3] 类型；
 * [4..n-2] 数据；
 * [n-1] 校验：前面所有字节的异或。
 * 多字节的数：序号、计数和时间高字节在前；药仓位和事件字（数据的两个字节）低字节在前。
 * 药仓位：第 N 位为药仓 N（1..8）。
 * 事件字：第 0 位 盖子打开；第 1..8 位 药仓；第 9 位 已服用；第 10 位 服药事件；第 12 位 药仓已放好药。
 * 类型见 BoxCommands。
 */
public class BoxProtocol {

    /** 字节转十六进制文本（大写，无分隔） */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** 无符号字节 */
    public static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }

    /** 两个字节，高字节在前 */
    public static short toShort(byte[] bytes) {
        return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }

    /** 从 offset 起的四个字节，高字节在前 */
    public static int toInt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }

    /** 字节（高字节在前）作为无符号数，按 radix 进制写成文本 */
    public static String toNumberString(byte[] bytes, int radix) {
        return new BigInteger(1, bytes).toString(radix);
    }

    /** 长度字节与帧长相符且校验正确 */
    public static boolean isValidFrame(byte[] frame) {
        if (frame == null || frame.length < 5 || toUnsignedInt(frame[0]) != frame.length) {
            return false;
        }
        return checksum(frame, frame.length - 1) == frame[frame.length - 1];
    }

    /** 前 length 个字节的异或 */
    public static byte checksum(byte[] bytes, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum ^= bytes[i];
        }
        return sum;
    }

    /** 服药计划的编号：UUID 的高 8 个字节 */
    public static byte[] uuidToBytes(UUID uuid) {
        byte[] bytes = new byte[8];
        long bits = uuid.getMostSignificantBits();
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) bits;
            bits >>>= 8;
        }
        return bytes;
    }
}
