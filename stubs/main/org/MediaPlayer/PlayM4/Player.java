/*
 * Stand-in for the outside decoder/renderer library, which can't be had here (see the README).
 * Plain Java for the JVM host: a frame is an image file that javax.imageio decodes after the
 * packet's 8-byte time, nothing is drawn, and each change of what would be shown or heard is
 * logged with android.util.Log under the tag "Player", as "port <n> <what>=<value>".
 */
package org.MediaPlayer.PlayM4;

import android.graphics.SurfaceTexture;
import android.util.Log;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

import javax.imageio.ImageIO;

public class Player {

    /** Error codes of this stand-in, given by getLastError. */
    public static final int ERR_NONE = 0;
    /** The port is out of range or not taken. */
    public static final int ERR_PORT = 1;
    /** The call comes in the wrong state: no open stream, not playing, or no frame shown yet. */
    public static final int ERR_ORDER = 2;
    /** The stream header doesn't start with IMKH. */
    public static final int ERR_HEADER = 3;
    /** The packet holds no readable frame image. */
    public static final int ERR_DATA = 4;
    /** The caller's buffer is too small. */
    public static final int ERR_BUFFER = 5;
    /** The display region lies outside the picture. */
    public static final int ERR_REGION = 6;

    private static final String TAG = "Player";
    private static final Player INSTANCE = new Player();

    public static class MPInteger {
        public int value;
    }

    public static class MPSystemTime {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
    }

    public static class MPRect {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    private static final class Port {
        boolean taken;
        int error;
        boolean open;
        boolean playing;
        boolean paused;
        boolean hardDecode;
        boolean preRecord;
        PlayerCallBack.PlayerDisplayCB displayCB;
        PlayerCallBack.PlayerPreRecordCB preRecordCB;
        BufferedImage frame;
        long frameTime;
    }

    private final Port[] ports = new Port[16];
    private int soundPort = -1;

    private Player() {
        for (int i = 0; i < ports.length; i++) {
            ports[i] = new Port();
        }
    }

    public static Player getInstance() {
        return INSTANCE;
    }

    /** The lowest free port, or -1 when all are taken. */
    public synchronized int getPort() {
        for (int i = 0; i < ports.length; i++) {
            if (!ports[i].taken) {
                ports[i] = new Port();
                ports[i].taken = true;
                return i;
            }
        }
        return -1;
    }

    public synchronized boolean freePort(int port) {
        Port p = taken(port);
        if (p == null) {
            return false;
        }
        p.taken = false;
        return true;
    }

    public synchronized int getLastError(int port) {
        return port >= 0 && port < ports.length ? ports[port].error : ERR_PORT;
    }

    public synchronized boolean setStreamOpenMode(int port, int mode) {
        return taken(port) != null;
    }

    public synchronized boolean openStream(int port, byte[] header, int length, int bufferSize) {
        Port p = taken(port);
        if (p == null) {
            return false;
        }
        if (header == null || length < 4 || header[0] != 'I' || header[1] != 'M' || header[2] != 'K' || header[3] != 'H') {
            return fail(p, ERR_HEADER);
        }
        p.open = true;
        return true;
    }

    public synchronized boolean closeStream(int port) {
        Port p = taken(port);
        if (p == null) {
            return false;
        }
        if (!p.open) {
            return fail(p, ERR_ORDER);
        }
        p.open = false;
        p.frame = null;
        return true;
    }

    /** Nothing is buffered here: each packet is decoded when it comes in. */
    public synchronized boolean resetSourceBuffer(int port) {
        return taken(port) != null;
    }

    public synchronized boolean skipErrorData(int port, int skip) {
        return taken(port) != null;
    }

    public synchronized boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB callBack) {
        Port p = taken(port);
        if (p == null) {
            return false;
        }
        p.displayCB = callBack;
        return true;
    }

    public synchronized boolean setPreRecordFlag(int port, boolean flag) {
        Port p = taken(port);
        if (p == null) {
            return false;
        }
        p.preRecord = flag;
        return true;
    }

    public synchronized boolean setPreRecordCallBack(int port, PlayerCallBack.PlayerPreRecordCB callBack) {
        Port p = taken(port);
        if (p == null) {
            return false;
        }
        p.preRecordCB = callBack;
        return true;
    }

    public synchronized boolean playEx(int port, SurfaceTexture surface) {
        Port p = taken(port);
        if (p == null) {
            return false;
        }
        if (!p.open) {
            return fail(p, ERR_ORDER);
        }
        p.playing = true;
        p.paused = false;
        log(port, "play", surface);
        return true;
    }

    /** pause 1 holds the shown frame, 0 goes on. */
    public synchronized boolean pause(int port, int pause) {
        Port p = taken(port);
        if (p == null) {
            return false;
        }
        if (!p.playing) {
            return fail(p, ERR_ORDER);
        }
        p.paused = pause == 1;
        log(port, "paused", p.paused);
        return true;
    }

    public synchronized boolean stop(int port) {
        Port p = taken(port);
        if (p == null) {
            return false;
        }
        p.playing = false;
        log(port, "play", "stopped");
        return true;
    }

    public synchronized boolean setHardDecode(int port, int hardDecode) {
        Port p = taken(port);
        if (p == null) {
            return false;
        }
        p.hardDecode = hardDecode == 1;
        log(port, "hardDecode", hardDecode);
        return true;
    }

    /** 1 after setHardDecode(port, 1), else 0. */
    public synchronized int getDecoderType(int port) {
        Port p = taken(port);
        return p != null && p.hardDecode ? 1 : 0;
    }

    public synchronized boolean renderPrivateData(int port, int type, int on) {
        return tell(port, "privateData " + type, on);
    }

    public synchronized boolean renderPrivateDataEx(int port, int type, int subType, int on) {
        return tell(port, "privateData " + type + "/" + subType, on);
    }

    public synchronized boolean setOverlayPriInfoFlag(int port, int type, int on, String fontPath) {
        return tell(port, "overlay " + type, on + " " + fontPath);
    }

    public synchronized boolean setVideoWindowEx(int port, int regionNum, SurfaceTexture surface) {
        return tell(port, "window", surface);
    }

    public synchronized boolean playSound(int port) {
        if (!tell(port, "sound", "on")) {
            return false;
        }
        soundPort = port;
        return true;
    }

    public synchronized boolean stopSound() {
        if (soundPort != -1) {
            log(soundPort, "sound", "off");
            soundPort = -1;
        }
        return true;
    }

    /** Shows the region of the picture, or the whole picture for a null region. */
    public synchronized boolean setDisplayRegionEx(int port, int regionNum, MPRect region, SurfaceTexture surface, int enable) {
        Port p = shown(port);
        if (p == null) {
            return false;
        }
        if (region == null) {
            log(port, "region", "whole");
            return true;
        }
        if (region.left < 0 || region.top < 0 || region.left >= region.right || region.top >= region.bottom
                || region.right > p.frame.getWidth() || region.bottom > p.frame.getHeight()) {
            return fail(p, ERR_REGION);
        }
        log(port, "region", region.left + "," + region.top + "," + region.right + "," + region.bottom);
        return true;
    }

    /**
     * Hands the packet to the pre-record callback while the flag is on, then decodes its frame; while
     * playing and not paused the frame is shown and the display callback told.
     */
    public boolean inputData(int port, byte[] data, int length) {
        PlayerCallBack.PlayerPreRecordCB preRecordCB;
        synchronized (this) {
            Port p = taken(port);
            if (p == null) {
                return false;
            }
            if (!p.open) {
                return fail(p, ERR_ORDER);
            }
            preRecordCB = p.preRecord ? p.preRecordCB : null;
        }
        if (preRecordCB != null) {
            preRecordCB.onPreRecord(port, data, length);
        }
        BufferedImage image = null;
        if (length > 8) {
            try {
                image = ImageIO.read(new ByteArrayInputStream(data, 8, length - 8));
            } catch (IOException e) {
                image = null;
            }
        }
        PlayerCallBack.PlayerDisplayCB displayCB;
        synchronized (this) {
            Port p = taken(port);
            if (p == null) {
                return false;
            }
            if (image == null) {
                return fail(p, ERR_DATA);
            }
            if (!p.open || !p.playing || p.paused) {
                return true;
            }
            p.frame = image;
            p.frameTime = ByteBuffer.wrap(data, 0, 8).getLong();
            displayCB = p.displayCB;
        }
        if (displayCB != null) {
            displayCB.onDisplay(port, null, 0, image.getWidth(), image.getHeight(), 0, 0, 0);
        }
        return true;
    }

    public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        Port p = shown(port);
        if (p == null) {
            return false;
        }
        width.value = p.frame.getWidth();
        height.value = p.frame.getHeight();
        return true;
    }

    /** The shown frame's time in this machine's zone, month 1 to 12. */
    public synchronized boolean getSystemTime(int port, MPSystemTime time) {
        Port p = shown(port);
        if (p == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(p.frameTime);
        time.year = calendar.get(Calendar.YEAR);
        time.month = calendar.get(Calendar.MONTH) + 1;
        time.day = calendar.get(Calendar.DAY_OF_MONTH);
        time.hour = calendar.get(Calendar.HOUR_OF_DAY);
        time.min = calendar.get(Calendar.MINUTE);
        time.sec = calendar.get(Calendar.SECOND);
        return true;
    }

    /** The shown frame as a 24-bit BMP; a null buffer only asks the size. */
    public synchronized boolean getBMP(int port, byte[] buffer, int length, MPInteger size) {
        Port p = shown(port);
        if (p == null) {
            return false;
        }
        BufferedImage bgr = new BufferedImage(p.frame.getWidth(), p.frame.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
        bgr.getGraphics().drawImage(p.frame, 0, 0, null);
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        try {
            ImageIO.write(bgr, "bmp", bmp);
        } catch (IOException e) {
            return fail(p, ERR_DATA);
        }
        size.value = bmp.size();
        if (buffer == null) {
            return true;
        }
        if (length < bmp.size() || buffer.length < bmp.size()) {
            return fail(p, ERR_BUFFER);
        }
        System.arraycopy(bmp.toByteArray(), 0, buffer, 0, bmp.size());
        return true;
    }

    /** The taken port, or null after noting ERR_PORT. */
    private Port taken(int port) {
        if (port < 0 || port >= ports.length) {
            return null;
        }
        if (!ports[port].taken) {
            ports[port].error = ERR_PORT;
            return null;
        }
        return ports[port];
    }

    /** The taken port with a shown frame, or null after noting the error. */
    private Port shown(int port) {
        Port p = taken(port);
        if (p != null && p.frame == null) {
            fail(p, ERR_ORDER);
            return null;
        }
        return p;
    }

    private static boolean fail(Port p, int error) {
        p.error = error;
        return false;
    }

    private boolean tell(int port, String what, Object value) {
        if (taken(port) == null) {
            return false;
        }
        log(port, what, value);
        return true;
    }

    private static void log(int port, String what, Object value) {
        Log.i(TAG, "port " + port + " " + what + "=" + value);
    }
}
