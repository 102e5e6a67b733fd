/*
 * Holds an image's raw bytes with its height, width, channel count and pixel-type label. getSize
 * works out the byte count from the shape alone.
 */
package com.veldador.sxyx.Untils;

/**
 * One image as raw bytes with its shape (height x width x channel) and pixel type.
 */
public class BytesIM {

    private final byte[] bytes;
    private final int height;
    private final int width;
    private final int channel;
    private final String type;

    public BytesIM(byte[] bytes, int height, int width, int channel, String type) {
        this.bytes = bytes;
        this.height = height;
        this.width = width;
        this.channel = channel;
        this.type = type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getChannel() {
        return channel;
    }

    /**
     * For example, 480 x 640 x 3 gives 921600. The value comes from the fields, not from
     * bytes.length.
     */
    public int getSize() {
        return height * width * channel;
    }

    public String getType() {
        return type;
    }
}
