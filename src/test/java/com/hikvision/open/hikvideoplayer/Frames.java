/*
 * Builds folders of solid-colour PNG frames, one per second after T0, each named by its local
 * timestamp. It also converts seconds after T0 into the millisecond, AbsTime and ISO-8601 forms
 * the player tests pass in. Every form goes through at(), so the file names and the requested
 * times agree in this machine's zone.
 */
package com.hikvision.open.hikvideoplayer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import hik.common.isms.hpsclient.AbsTime;

/** Frame folders in the stream stand-in's format, and the times the tests ask for. */
public final class Frames {
    /** 2026-12-15 10:00:00 in this machine's zone. */
    public static final long T0 = new GregorianCalendar(2026, Calendar.DECEMBER, 15, 10, 0, 0).getTimeInMillis();

    private Frames() {
    }

    /** Writes a w x h frame of one colour for each second given, counted from T0. */
    public static File folder(File folder, int w, int h, Color color, int... seconds) throws IOException {
        folder.mkdirs();
        // One image serves every frame, so only the file name differs between seconds.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        for (int second : seconds) {
            // Second 65 names the file one minute five seconds after T0, to the second; a repeated
            // second overwrites the same file.
            String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(at(second)));
            ImageIO.write(image, "png", new File(folder, name + ".png"));
        }
        return folder;
    }

    /**
     * range(3) gives 0, 1, 2; range(0) gives an empty array.
     */
    public static int[] range(int count) {
        int[] seconds = new int[count];
        for (int i = 0; i < count; i++) {
            seconds[i] = i;
        }
        return seconds;
    }

    public static long at(int second) {
        // 1000L keeps the product in long arithmetic, so a large second count can't overflow int
        // first.
        return T0 + second * 1000L;
    }

    public static String url(File folder) {
        return "rtsp://localhost:554" + folder.getAbsolutePath();
    }

    public static AbsTime abs(int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(at(second));
        AbsTime time = new AbsTime();
        time.setYear(calendar.get(Calendar.YEAR));
        // Calendar months count from 0, AbsTime's from 1.
        time.setMonth(calendar.get(Calendar.MONTH) + 1);
        time.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        time.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        time.setMinute(calendar.get(Calendar.MINUTE));
        time.setSecond(calendar.get(Calendar.SECOND));
        return time;
    }

    /** ISO-8601 with this machine's offset, as playbackByTimeEx takes it. */
    public static String iso(int second) {
        // XXX prints the offset as +hh:mm, or Z when the offset is zero.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date(at(second)));
    }
}
