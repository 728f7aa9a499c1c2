/*
 * Writes the first frame.length bytes of a frame's buffer to a path, creating or overwriting the
 * file; the stream is closed on every path and any IOException becomes false.
 */
package com.hikvision.open.hikvideoplayer;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件写入
 */
final class PictureFileWriter {

    private PictureFileWriter() {
    }

    /**
     * 将帧数据写入文件
     *
     * @param path  文件绝对路径
     * @param frame 帧数据，写入前length个字节
     * @return true:成功, false:文件无法写入
     */
    static boolean createPictureFile(String path, FrameData frame) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(frame.buffer, 0, frame.length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
