package com.torleren.eksp.bluetooth;

import com.torleren.eksp.entity.MedicinesInfo_Entity;

/**
 * 发给药盒的命令（帧格式见 BoxProtocol）。药盒以同一序号、同一类型应答，另注明者除外。
 *
 * 0x01 校时：数据 [4..7] 当前时间（秒）。应答 [4..7] 药盒时间，[8..9] 已有计划的药仓位，[10..19] 保留，
 *      [20..27] 药盒中服药计划的编号，[28..29] 药盒中待读的记录条数。
 * 0x02 亮灯：数据 [4..5] 药仓位。应答同样的药仓位；药仓放好药、关上盖子后，药盒再发 0x08 事件（第 12 位）。
 * 0x03 服药计划：数据 [4] 药仓，[5..12] 计划编号，[13] 时间个数 k，随后 k 组 时、分。应答 [4] 0 = 成功。
 *      编号与药盒中的不同时，药盒先清除原来的计划。
 * 0x04 读记录：无数据。应答 [4] 本帧记录数 n，[5..6] 之后剩余条数，[7..] n 条记录，
 *      每条 6 字节：时间（秒）4 字节，事件字 2 字节。已读的记录从药盒中删除。
 * 0x05 唤醒：无数据。药盒以 0xFF 帧应答。
 * 0x07 查询状态：无数据。应答 [4..5] 已有计划的药仓位。
 * 0x08 药盒事件（药盒发出）：[4..5] 事件字。
 * 0xFF 药盒有新记录（药盒发出，或应答唤醒）：[4..5] 待读的记录条数。
 */
public class BoxCommands {

    public static byte[] buildSetTimeCommand(int seq, long seconds) {
        return frame(0x01, seq, (byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds);
    }

    public static byte[] lightCommand(int position, int seq) {
        int bits = 1 << position;
        return frame(0x02, seq, (byte) bits, (byte) (bits >> 8));
    }

    public static byte[] planCommand(MedicinesInfo_Entity medicine, int seq, byte[] uuid) {
        String[] times = medicine.getEksp_time().split(" / ");
        byte[] data = new byte[10 + times.length * 2];
        data[0] = (byte) Integer.parseInt(medicine.getPosition());
        System.arraycopy(uuid, 0, data, 1, 8);
        data[9] = (byte) times.length;
        for (int i = 0; i < times.length; i++) {
            String[] hm = times[i].trim().split(":");
            data[10 + i * 2] = (byte) Integer.parseInt(hm[0]);
            data[11 + i * 2] = (byte) Integer.parseInt(hm[1]);
        }
        return frame(0x03, seq, data);
    }

    public static byte[] buildReadRecordsCommand(int seq) {
        return frame(0x04, seq);
    }

    public static byte[] buildPollCommand(int seq) {
        return frame(0x05, seq);
    }

    public static byte[] buildQueryStatusCommand(int seq) {
        return frame(0x07, seq);
    }

    private static byte[] frame(int type, int seq, byte... data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = (byte) frame.length;
        frame[1] = (byte) (seq >> 8);
        frame[2] = (byte) seq;
        frame[3] = (byte) type;
        System.arraycopy(data, 0, frame, 4, data.length);
        frame[frame.length - 1] = BoxProtocol.checksum(frame, frame.length - 1);
        return frame;
    }
}
