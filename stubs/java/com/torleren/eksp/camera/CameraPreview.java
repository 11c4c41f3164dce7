// Stand-in for the phone's camera: hands out the preview frames (grey bytes, one per pixel) that a test or the start puts in.
package com.torleren.eksp.camera;

import java.util.LinkedList;

public class CameraPreview {

    public static class Frame {
        public final byte[] data;
        public final int width;
        public final int height;

        Frame(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    private static final LinkedList<Frame> frames = new LinkedList<Frame>();

    /** 放入一帧画面 */
    public static synchronized void put(byte[] data, int width, int height) {
        frames.add(new Frame(data, width, height));
    }

    /** 取出下一帧画面，没有时返回null */
    public static synchronized Frame nextFrame() {
        return frames.poll();
    }
}
