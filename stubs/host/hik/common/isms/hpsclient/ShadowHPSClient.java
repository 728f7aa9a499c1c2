/*
 * Stand-in for HPSClient's native stream client and for the platform's media server, which can't
 * be had here (see the README). A Robolectric shadow: a URL's path names a folder on this machine
 * whose frame images, named yyyyMMddHHmmss plus .png, .jpg, .bmp or .gif (this machine's zone),
 * make the stream; a talk URL's path names a file of the device's encoded voice.
 */
package hik.common.isms.hpsclient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(HPSClient.class)
public class ShadowHPSClient {

    private static final Pattern FRAME = Pattern.compile("(\\d{14})\\.(png|jpg|bmp|gif)");
    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static boolean initialized;
    private static int nextSession;

    @Resetter
    public static void reset() {
        for (Session session : all()) {
            session.stop();
        }
        synchronized (sessions) {
            sessions.clear();
            initialized = false;
            nextSession = 0;
        }
    }

    @Implementation
    protected boolean initLib(boolean isLogEnable) {
        synchronized (sessions) {
            initialized = true;
        }
        return true;
    }

    @Implementation
    protected boolean finishLib() {
        synchronized (sessions) {
            initialized = false;
        }
        for (Session session : all()) {
            session.stop();
        }
        return true;
    }

    @Implementation
    protected int createSession() {
        synchronized (sessions) {
            if (!initialized) {
                return -1;
            }
            int id = nextSession++;
            sessions.put(id, new Session(id));
            return id;
        }
    }

    @Implementation
    protected int getLastError(int iSession) {
        Session session = find(iSession);
        return session == null ? HPSErrorCode.HPS_PUBLIC__SESSIONHANDLE_INVALID : session.error;
    }

    @Implementation
    protected boolean startRealPlay(int iSessionID, HPSDataCallback iCallBack, String pUrl, String pServerUrl, int iServerLen) {
        Session session = find(iSessionID);
        return session != null && session.startStream(iCallBack, pUrl, Long.MIN_VALUE, Long.MAX_VALUE, true);
    }

    @Implementation
    protected boolean playbackByTime(int iSessionID, HPSDataCallback iCallBack, String pRequestUrl, String pServerUrl, int len,
                                     AbsTime pPlayBackAbsBegin, AbsTime pPlayBackAbsEnd) {
        Session session = find(iSessionID);
        return session != null && session.startPlayback(iCallBack, pRequestUrl, millis(pPlayBackAbsBegin), millis(pPlayBackAbsEnd));
    }

    @Implementation
    protected boolean playbackByTimeEx(int iSessionID, HPSDataCallback iCallBack, String pRequestUrl, String pServerUrl, int len,
                                       String pPlayBackAbsBegin, String pPlayBackAbsEnd) {
        Session session = find(iSessionID);
        return session != null && session.startPlayback(iCallBack, pRequestUrl, millis(pPlayBackAbsBegin), millis(pPlayBackAbsEnd));
    }

    @Implementation
    protected boolean stop(int iSessionID) {
        Session session = find(iSessionID);
        return session != null && session.stop();
    }

    @Implementation
    protected boolean destroySession(int iSessionID) {
        Session session;
        synchronized (sessions) {
            session = sessions.remove(iSessionID);
        }
        return session != null && session.stop();
    }

    @Implementation
    protected boolean pause(int iSessionID) {
        return hold(iSessionID, true);
    }

    @Implementation
    protected boolean resume(int iSessionID) {
        return hold(iSessionID, false);
    }

    @Implementation
    protected boolean changeRate(int iSessionID, float fRate) {
        Session session = find(iSessionID);
        if (session == null) {
            return false;
        }
        synchronized (session) {
            if (fRate <= 0) {
                return session.fail(HPSErrorCode.HPS_PUBLIC__FUNC_PARAMS_INVALID);
            }
            session.rate = fRate;
            return true;
        }
    }

    @Implementation
    protected boolean randomPlayByAbs(int iSessionID, AbsTime pAbsRandomTime, AbsTime pMaxAbsTime) {
        Session session = find(iSessionID);
        if (session == null) {
            return false;
        }
        Long time = millis(pAbsRandomTime);
        Long max = millis(pMaxAbsTime);
        synchronized (session) {
            if (time == null || max == null || time > max) {
                return session.fail(HPSErrorCode.HPS_STREAM__ABSTIME_ERROR);
            }
            session.position = time;
            session.end = max;
            return true;
        }
    }

    @Implementation
    protected boolean recordStream(int iSessionID, String filename) {
        Session session = find(iSessionID);
        if (session == null) {
            return false;
        }
        synchronized (session) {
            try {
                FileOutputStream record = new FileOutputStream(filename);
                record.write(session.header);
                session.closeRecord();
                session.record = record;
                return true;
            } catch (IOException e) {
                return session.fail(HPSErrorCode.HPS_STREAM__FILE_OPEN_FAIL);
            }
        }
    }

    @Implementation
    protected boolean setRtspTimeout(int iSessionID, int iTimeout) {
        return find(iSessionID) != null;
    }

    @Implementation
    protected boolean forceIFrame(int iSessionID) {
        return find(iSessionID) != null;
    }

    @Implementation
    protected boolean setExtractFrame(int iSessionID, int uiMode) {
        return find(iSessionID) != null;
    }

    @Implementation
    protected boolean startVoiceTalk(int iSessionID, HPSVoiceDataCallBack pCB, String csUrl, String pcServerId, int len) {
        Session session = find(iSessionID);
        return session != null && session.startTalk(pCB, csUrl);
    }

    @Implementation
    protected boolean getAudioInfo(int iSessionID, AudioParam pInfo) {
        Session session = find(iSessionID);
        if (session == null) {
            return false;
        }
        pInfo.encodeType = session.encodeType;
        return true;
    }

    /** Appends what the app sends to the device's speaker: the voice file's name plus .received. */
    @Implementation
    protected boolean sendVoiceData(int iSessionID, byte[] pSoundBuf, int dwDataSize) {
        Session session = find(iSessionID);
        if (session == null) {
            return false;
        }
        synchronized (session) {
            if (session.voice == null || session.stopped) {
                return session.fail(HPSErrorCode.HPS_RTSP__SESSION_STATE_INVALID);
            }
            try (FileOutputStream speaker = new FileOutputStream(session.voice.getPath() + ".received", true)) {
                speaker.write(pSoundBuf, 0, dwDataSize);
                return true;
            } catch (IOException e) {
                return session.fail(HPSErrorCode.HPS_STREAM__FILE_OPEN_FAIL);
            }
        }
    }

    private static Session find(int id) {
        synchronized (sessions) {
            return sessions.get(id);
        }
    }

    private static List<Session> all() {
        synchronized (sessions) {
            return new ArrayList<>(sessions.values());
        }
    }

    private static boolean hold(int id, boolean paused) {
        Session session = find(id);
        if (session == null) {
            return false;
        }
        synchronized (session) {
            session.paused = paused;
            session.notifyAll();
        }
        return true;
    }

    /** Month 1 to 12 in this machine's zone; null for a time that doesn't exist. */
    private static Long millis(AbsTime time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(time.getYear(), time.getMonth() - 1, time.getDay(), time.getHour(), time.getMinute(), time.getSecond());
        try {
            return calendar.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** ISO-8601 with offset, such as 2026-12-15T10:00:00.000+08:00; null when unreadable. */
    private static Long millis(String time) {
        try {
            return OffsetDateTime.parse(time).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static final class Session {
        final int id;
        volatile int error;
        Thread thread;
        boolean stopped;
        boolean paused;
        float rate = 1;
        HPSDataCallback stream;
        byte[] header = new byte[0];
        TreeMap<Long, File> frames;
        boolean live;
        long position;
        long end;
        FileOutputStream record;
        HPSVoiceDataCallBack talk;
        File voice;
        int encodeType;

        Session(int id) {
            this.id = id;
        }

        boolean fail(int code) {
            error = code;
            return false;
        }

        boolean startPlayback(HPSDataCallback callback, String url, Long begin, Long end) {
            if (begin == null || end == null || begin > end) {
                return fail(HPSErrorCode.HPS_STREAM__ABSTIME_ERROR);
            }
            return startStream(callback, url, begin, end, false);
        }

        synchronized boolean startStream(HPSDataCallback callback, String url, long begin, long end, boolean live) {
            File folder = path(url);
            if (folder == null) {
                return false;
            }
            if (!folder.isDirectory()) {
                return fail(HPSErrorCode.HPS_RTSP__RECV_DESCRIBE_TIMEOUT);
            }
            frames = new TreeMap<>();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setLenient(false);
            for (File file : folder.listFiles()) {
                Matcher name = FRAME.matcher(file.getName());
                try {
                    if (name.matches()) {
                        frames.put(format.parse(name.group(1)).getTime(), file);
                    }
                } catch (ParseException e) {
                    // not a frame: ignored like any other file
                }
            }
            if (frames.subMap(begin, true, end, true).isEmpty()) {
                return fail(HPSErrorCode.HPS_STREAM__MEDIACOUNT_LESS_ZERO);
            }
            File headerFile = new File(folder, "header");
            try {
                header = headerFile.isFile() ? Files.readAllBytes(headerFile.toPath())
                        : Arrays.copyOf(new byte[]{'I', 'M', 'K', 'H'}, 40);
            } catch (IOException e) {
                return fail(HPSErrorCode.HPS_STREAM__FILE_OPEN_FAIL);
            }
            this.stream = callback;
            this.live = live;
            this.position = begin;
            this.end = end;
            return start(new Runnable() {
                @Override
                public void run() {
                    stream();
                }
            });
        }

        synchronized boolean startTalk(HPSVoiceDataCallBack callback, String url) {
            File file = path(url);
            if (file == null) {
                return false;
            }
            final byte[] data;
            try {
                data = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                return fail(HPSErrorCode.HPS_STREAM__FILE_OPEN_FAIL);
            }
            String name = file.getName();
            encodeType = name.endsWith(".g711a") ? 0xC001 : name.endsWith(".g711u") ? 0xC002
                    : name.endsWith(".g722") ? 0xC003 : name.endsWith(".g726") ? 0xC004 : 0;
            talk = callback;
            voice = file;
            return start(new Runnable() {
                @Override
                public void run() {
                    for (int offset = 0; offset < data.length && pace(20); offset += 160) {
                        byte[] chunk = Arrays.copyOfRange(data, offset, Math.min(offset + 160, data.length));
                        if (!send(HPSClient.VOICE_DATA, chunk)) {
                            return;
                        }
                    }
                }
            });
        }

        private File path(String url) {
            try {
                String path = new URI(url).getPath();
                if (path != null && !path.isEmpty()) {
                    return new File(path);
                }
            } catch (URISyntaxException e) {
                // told below
            }
            fail(HPSErrorCode.HPS_PUBLIC__URL_FORMAT_INVALID);
            return null;
        }

        private boolean start(Runnable body) {
            thread = new Thread(body, "HPSClient session " + id);
            thread.setDaemon(true);
            thread.start();
            return true;
        }

        /** The header, then a frame every 40 ms divided by the rate; a playback ends with its finish packet. */
        private void stream() {
            if (!send(HPSClient.STREAM_HEAD, header)) {
                return;
            }
            while (true) {
                Map.Entry<Long, File> frame;
                synchronized (this) {
                    if (!pace((long) (40 / rate))) {
                        return;
                    }
                    frame = frames.ceilingEntry(position);
                    if (frame == null && live) {
                        frame = frames.firstEntry();
                    }
                    if (frame != null && frame.getKey() > end) {
                        frame = null;
                    }
                    if (frame != null) {
                        position = frame.getKey() + 1;
                    }
                }
                if (frame == null) {
                    send(HPSClient.STREAM_PLAYBACK_FINISH, new byte[0]);
                    return;
                }
                byte[] image;
                try {
                    image = Files.readAllBytes(frame.getValue().toPath());
                } catch (IOException e) {
                    fail(HPSErrorCode.HPS_STREAM__FILE_OPEN_FAIL);
                    synchronized (this) {
                        if (stopped) {
                            return;
                        }
                    }
                    stream.onHPSException(id, 0, HPSErrorCode.HPS_STREAM__FILE_OPEN_FAIL);
                    return;
                }
                long stamp = live ? System.currentTimeMillis() : frame.getKey();
                if (!send(HPSClient.STREAM_DATA, ByteBuffer.allocate(8 + image.length).putLong(stamp).put(image).array())) {
                    return;
                }
            }
        }

        /** Waits the pace, and on while paused; false once stopped. */
        private synchronized boolean pace(long millis) {
            long deadline = System.currentTimeMillis() + millis;
            try {
                for (long left = millis; !stopped && (paused || left > 0); left = deadline - System.currentTimeMillis()) {
                    wait(paused ? 0 : left);
                }
            } catch (InterruptedException e) {
                return false;
            }
            return !stopped;
        }

        /** Hands one packet to the callback on this session's thread, unless stopped. */
        private boolean send(int type, byte[] data) {
            synchronized (this) {
                if (stopped) {
                    return false;
                }
                if (record != null) {
                    try {
                        record.write(data);
                    } catch (IOException e) {
                        closeRecord();
                    }
                }
            }
            if (talk != null) {
                talk.onHPSVoiceData(id, type, data, data.length);
            } else {
                stream.onHPSStreamData(id, type, data, data.length);
            }
            return true;
        }

        /** Ends the sending; waits, bounded, for a callback in progress unless called from it. */
        boolean stop() {
            Thread sender;
            synchronized (this) {
                stopped = true;
                notifyAll();
                closeRecord();
                sender = thread;
            }
            if (sender != null && sender != Thread.currentThread()) {
                try {
                    sender.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return true;
        }

        void closeRecord() {
            if (record != null) {
                try {
                    record.close();
                } catch (IOException e) {
                    // the file keeps what was written
                }
                record = null;
            }
        }
    }
}
