/*
 * Stand-in for HikFormatConversion's native format converter, which can't be had here (see the
 * README). A Robolectric shadow that writes the stream to the file as it gets it: the header given
 * at start, then each packet's bytes.
 */
package com.hikvision.open.hikvideoplayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.hikvision.open.hikvideoplayer.HikFormatConversion")
public class ShadowHikFormatConversion {

    /** Each handle and its open file, null while none. */
    private static final Map<Long, FileOutputStream> handles = new HashMap<>();
    private static long nextHandle = 1;

    @Implementation
    protected long createHandle() {
        synchronized (handles) {
            handles.put(nextHandle, null);
            return nextHandle++;
        }
    }

    @Implementation
    protected boolean destroyHandle(long handle) {
        synchronized (handles) {
            if (!stop(handle)) {
                return false;
            }
            handles.remove(handle);
            return true;
        }
    }

    @Implementation
    protected boolean start(long handle, byte[] sei, String cFileName) {
        synchronized (handles) {
            if (!handles.containsKey(handle)) {
                return false;
            }
            try {
                FileOutputStream file = new FileOutputStream(cFileName);
                file.write(sei);
                handles.put(handle, file);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    @Implementation
    protected boolean stop(long handle) {
        synchronized (handles) {
            if (!handles.containsKey(handle)) {
                return false;
            }
            FileOutputStream file = handles.put(handle, null);
            try {
                if (file != null) {
                    file.close();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    @Implementation
    protected boolean inputSourceData(long handle, byte[] streamData, int length) {
        synchronized (handles) {
            FileOutputStream file = handles.get(handle);
            try {
                if (file != null) {
                    file.write(streamData, 0, length);
                    return true;
                }
            } catch (IOException e) {
                // told below
            }
            return false;
        }
    }
}
