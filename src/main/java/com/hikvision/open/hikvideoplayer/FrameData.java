/*
 * Mutable holder for a byte buffer, its used length and frame dimensions.
 */
package com.hikvision.open.hikvideoplayer;

public class FrameData {
    public byte[] buffer = null;
    public int length = 0;
    public int width = 0;
    public int height = 0;
}
