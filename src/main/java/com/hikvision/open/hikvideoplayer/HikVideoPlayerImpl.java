/*
 * Plays live and recorded video by joining an HPSClient network session to a Player decoder port,
 * and runs two-way voice talk over a second session. Each start method creates a session whose
 * data callback sends every chunk through dispatchStreamData. A header chunk opens a port in
 * handleHeaderData and binds it to the SurfaceTexture, and later chunks are fed into that port.
 * The fields streamHandle and playerPort are the state that most public methods check, with -1
 * meaning none, and stopPlay releases the recording, the session and the port in that order. Voice
 * talk has its own session handle and an AudioEngine: captured microphone audio is sent to the
 * session, and received audio is queued to the engine on a single-thread executor.
 */
package com.hikvision.open.hikvideoplayer;

import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.hikvision.audio.AudioCodecParam;
import com.hikvision.audio.AudioEngine;
import com.hikvision.audio.AudioEngineCallBack;

import hik.common.isms.hpsclient.AbsTime;
import hik.common.isms.hpsclient.AudioParam;
import hik.common.isms.hpsclient.HPSClient;
import hik.common.isms.hpsclient.HPSDataCallback;
import hik.common.isms.hpsclient.HPSVoiceDataCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * One instance drives one stream at a time plus one voice talk. startRealPlay, the AbsTime
 * startPlayback, stopPlay, changeStream and the AbsTime seekAbsPlayback are synchronized on the
 * instance. Voice talk start and stop use the separate lock object, so talk and playback calls do
 * not block each other.
 */
final class HikVideoPlayerImpl implements HikVideoPlayer {

    /**
     * Static, so one switch covers every instance; when it is false the guarded Log calls are
     * skipped entirely.
     */
    static boolean logEnabled = false;

    /**
     * Render target given to playEx when a header opens a port, and to setDisplayRegionEx for
     * digital zoom. Changing it does not move a port that is already playing; only the next opened
     * port picks it up.
     */
    private SurfaceTexture surfaceTexture;

    /**
     * 同步锁
     */
    private final byte[] lock = new byte[0];
    /**
     * 最后一个错误码
     */
    private volatile int lastErrorCode = -1;
    /**
     * 码流读取句柄
     */
    private volatile int streamHandle = -1;
    /**
     * 对讲句柄
     */
    private volatile int talkSessionHandle = -1;
    /**
     * 解码器端口号
     */
    private volatile int playerPort = -1;

    /**
     * -1 when no recording is active; otherwise the handle from HikFormatConversion.createHandle,
     * set by startRecord and reset by stopRecord. stopPlay reads it to decide whether a recording
     * has to be stopped first.
     */
    private volatile long recordHandle = -1;
    /**
     * 瞬时数据流回放结束标记
     */
    private boolean finished = false;
    /**
     * 当前是否正在录像
     */
    private boolean recording = false;

    /**
     * Header bytes of the stream feeding the current port. dispatchStreamData skips a header whose
     * contents match it, so a repeated header does not reopen the decoder. stopPlay clears it so
     * the next session's first header is always processed.
     */
    private byte[] headerData;

    /**
     * Kept after a successful startPlayback so that either seekAbsPlayback overload can reopen the
     * same recording at a new start time. stopPlay resets it to an empty string.
     */
    private String playbackUrl;
    /**
     * End time from the deprecated AbsTime startPlayback, which the deprecated AbsTime
     * seekAbsPlayback reuses as the end of each reopened range.
     */
    private AbsTime playbackEndTime;
    /**
     * Becomes true once the current display callback has reported SUCCESS for its first frame.
     * setPlayerDisplayCallback and releasePlayerPort reset it, so each new binding reports SUCCESS
     * once.
     */
    private boolean displayStarted = false;

    /**
     * A single worker thread, so received voice chunks reach audioEngine.inputData in the order
     * they arrived and run off the HPSClient callback thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 音频引擎
     */
    private AudioEngine audioEngine;

    /**
     * 是否采用硬解
     */
    private boolean hardDecode = false;

    /**
     * 是否开启智能信息展示
     */
    private boolean smartDetect = false;

    /**
     * Created lazily and reused by getOSDTime to turn the frame's date fields into milliseconds.
     */
    private Calendar calendar;
    /**
     * Reused as the output argument of getSystemTime; getOSDTime zeroes its fields before every
     * query.
     */
    private Player.MPSystemTime systemTime;

    /**
     * End time from the String overload of startPlayback, which seekAbsPlayback(String) reuses as
     * the end of each reopened range.
     */
    private String playbackEndTimeString;

    /**
     * Leaves surfaceTexture null. It is passed to playEx unchanged when the first header arrives,
     * so it should be set through setSurfaceTexture before playing.
     */
    HikVideoPlayerImpl() {

    }

    /**
     * A null texture is rejected at once with a NullPointerException carrying the given message.
     */
    HikVideoPlayerImpl(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = requireNonNull(surfaceTexture, "SurfaceTexture is null");
    }

    @Override
    public String getVersion() {
        return "1.3.0";
    }

    /**
     * Returns the code left by the most recent failing step, whatever set it: an HPSClient session
     * error, a Player port error, an AudioEngine return value, or -1 when a session could not be
     * created. Successful calls never reset it, so after a later success it can still hold an
     * older failure.
     */
    @Override
    public int getLastError() {
        return lastErrorCode;
    }

    /**
     * Only stores the texture. The next header's port renders into it; to move a port that is
     * already playing, use setVideoWindow.
     */
    @Override
    public void setSurfaceTexture(@NonNull SurfaceTexture surfaceTexture) {
        this.surfaceTexture = requireNonNull(surfaceTexture, "SurfaceTexture is null");
    }

    /**
     * Read by handleHeaderData when a header opens a port. releasePlayerPort resets it to false,
     * so it has to be set again before each new play.
     */
    @Override
    public void setHardDecodePlay(boolean useHardDecode) {
        hardDecode = useHardDecode;
    }

    /**
     * Read by handleHeaderData to turn the private-data overlays on or off for each newly opened
     * port. stopPlay does not reset it, so the setting carries over to later plays.
     */
    @Override
    public void setSmartDetect(boolean smartDetect) {
        this.smartDetect = smartDetect;
    }

    /**
     * Throws for an empty URL, stops whatever is playing, creates a session and starts it with
     * stream open mode 0. A true result only means the session started. Video is confirmed later,
     * when the display callback reports SUCCESS on the first decoded frame, and a failed header
     * reports FAILED through the same callback.
     */
    @Override
    public synchronized boolean startRealPlay(@NonNull String liveRtspUrl, @NonNull final HikVideoPlayerCallback callback) {
        requireNonEmpty(liveRtspUrl, "startRealPlay failed! liveRtspUrl is null");

        // Stopping first releases the old recording, session and port. The new stream then starts
        // with no port and no stored header, so its first header always opens a fresh port.
        if (-1 != streamHandle) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current StreamHandle :" + streamHandle + "--->Release this StreamHandle " +
                        "that is previewing........................");
            }
            stopPlay();
        }

        // createSession returns -1 on failure. No session exists to query for a reason, so
        // lastErrorCode is set to -1 itself.
        streamHandle = HPSClient.getIns().createSession();

        if (-1 == streamHandle) {
            lastErrorCode = -1;
            if (logEnabled) {
                Log.e("HikVideoPlayer", "startRealPlay failed! createSession() ErrorCode=" + lastErrorCode);
            }
            return false;
        }

        // Live play passes 0 as the open mode and both playback paths pass 1. The value reaches
        // Player.setStreamOpenMode when the header arrives.
        if (!startRealPlayStream(streamHandle, liveRtspUrl, 0, callback)) {
            lastErrorCode = HPSClient.getIns().getLastError(streamHandle);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "startRealPlay failed! StreamHandle=" + streamHandle + "," +
                        "startRealPlay() ErrorCode=" + Integer.toHexString(lastErrorCode));
            }
            // The error is read before the session is destroyed, because getLastError needs the
            // handle. streamHandle is then reset so later calls see no session.
            HPSClient.getIns().destroySession(streamHandle);
            streamHandle = -1;
            return false;
        }

        if (logEnabled) {
            Log.i("HikVideoPlayer", "startRealPlay success! StreamHandle=" + streamHandle);
        }
        return true;
    }

    /**
     * Same flow as startRealPlay, but the stream comes from playbackByTime for the given time
     * range with open mode 1. The URL and end time are kept only once the session has started, so
     * a failed start leaves the previous seek state cleared by stopPlay.
     */
    @Deprecated
    @Override
    public synchronized boolean startPlayback(@NonNull String playbackUrl, @NonNull AbsTime startTime, @NonNull AbsTime endTime,
                                              @NonNull final HikVideoPlayerCallback callback) {
        requireNonEmpty(playbackUrl, "startPlayback failed!  playbackUrl is null");
        requireNonNull(startTime, "startPlayback failed!  start time is null");

        if (-1 != streamHandle) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current StreamHandle :" + streamHandle + "--->Stop this StreamHandle " +
                        "that is playbacking........................");
            }
            stopPlay();
        }

        streamHandle = HPSClient.getIns().createSession();

        if (-1 == streamHandle) {
            lastErrorCode = -1;
            if (logEnabled) {
                Log.e("HikVideoPlayer", "startPlayback failed! createSession() ErrorCode=" + lastErrorCode);
            }
            return false;
        }

        if (!startPlaybackByTime(streamHandle, playbackUrl, startTime, endTime, 1, callback)) {
            lastErrorCode = HPSClient.getIns().getLastError(streamHandle);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "startPlayback failed! StreamHandle=" + streamHandle + "," +
                        "playbackByTime() ErrorCode=" + Integer.toHexString(lastErrorCode));
            }
            HPSClient.getIns().destroySession(streamHandle);
            streamHandle = -1;
            return false;
        }

        // Saved for seekAbsPlayback, which restarts the session from a new start time but keeps
        // this URL and end time.
        this.playbackUrl = playbackUrl;
        this.playbackEndTime = endTime;

        if (logEnabled) {
            Log.i("HikVideoPlayer", "startPlayback success! StreamHandle=" + streamHandle);
        }
        return true;
    }

    /**
     * Same flow as the deprecated overload, but the times are strings passed straight to
     * playbackByTimeEx; their format is left to HPSClient. On success the end string is kept in
     * playbackEndTimeString for seekAbsPlayback(String).
     */
    @Override
    public boolean startPlayback(@NonNull String playbackUrl, @NonNull String startTime, @NonNull String endTime, @NonNull final HikVideoPlayerCallback callback) {
        requireNonEmpty(playbackUrl, "startPlayback failed!  playbackUrl is null");
        requireNonNull(startTime, "startPlayback failed!  start time is null");

        if (-1 != streamHandle) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current StreamHandle :" + streamHandle + "--->Stop this StreamHandle " +
                        "that is playbacking........................");
            }
            stopPlay();
        }

        streamHandle = HPSClient.getIns().createSession();

        if (-1 == streamHandle) {
            lastErrorCode = -1;
            if (logEnabled) {
                Log.e("HikVideoPlayer", "startPlayback failed! createSession() ErrorCode=" + lastErrorCode);
            }
            return false;
        }

        // Open mode 1 again, as in the other playback path; the string times are not parsed here.
        if (!startPlaybackByTimeEx(streamHandle, playbackUrl, startTime, endTime, 1, callback)) {
            lastErrorCode = HPSClient.getIns().getLastError(streamHandle);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "startPlayback failed! StreamHandle=" + streamHandle + "," +
                        "playbackByTime() ErrorCode=" + Integer.toHexString(lastErrorCode));
            }
            HPSClient.getIns().destroySession(streamHandle);
            streamHandle = -1;
            return false;
        }

        this.playbackUrl = playbackUrl;
        this.playbackEndTimeString = endTime;

        if (logEnabled) {
            Log.i("HikVideoPlayer", "startPlayback success! StreamHandle=" + streamHandle);
        }
        return true;
    }

    /**
     * Tears everything down and always returns true, even when nothing was playing. The session is
     * released before the port, so the port is torn down after its data source is gone.
     */
    @Override
    public synchronized boolean stopPlay() {
        // Recording is stopped before the port is released because stopRecord returns false once
        // playerPort is -1. A started recording counts even before its first data has arrived.
        if (-1 != recordHandle) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current StreamHandle :" + streamHandle + "--->This player stopping record" +
                        "........................");
            }
            stopRecord();
        }

        releaseStreamHandle();
        releasePlayerPort();

        // Reset so the next playback can report FINISH once again.
        finished = false;
        playbackUrl = "";

        // Both end-time forms are cleared, so a seek after stopPlay has no end time left from the
        // previous playback.
        playbackEndTimeString = null;
        playbackEndTime = null;

        // Cleared so the next stream's header is processed even if it matches the last one byte
        // for byte.
        headerData = null;
        return true;
    }

    /**
     * Switches a live stream while the old port keeps displaying. The new session starts alongside
     * the old one. If its header differs, handleHeaderData opens a new port and frees the old one:
     * with old port 3 and new session 7, a differing header gives playerPort 4 and port 3 is
     * freed. If the header matches headerData it is skipped, and the new data feeds the old port.
     */
    @Override
    public synchronized boolean changeStream(@NonNull String playUrl, @NonNull final HikVideoPlayerCallback callback) {
        requireNonEmpty(playUrl, "changeStream failed! liveRtspUrl is null");
        // A snapshot, because a header from the new session can replace playerPort while this
        // method runs; the comparison below relies on the value from before the switch.
        int oldPlayerPort = playerPort;
        // Requires a port that is already playing; on an idle player it returns false instead of
        // starting play.
        if (-1 == oldPlayerPort) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current PlayerPort is -1, changeStream invalid!");
            }
            return false;
        }
        // No instance state changes until the new session is running. On any failure up to here,
        // the old stream keeps playing untouched.
        int newStreamHandle = HPSClient.getIns().createSession();
        if (-1 == newStreamHandle) {
            lastErrorCode = -1;
            Log.e("HikVideoPlayer", "startPlaybackEx failed! createSession() ErrorCode=" + lastErrorCode);
            return false;
        }
        // Always mode 0, so the target of a switch is opened the way live play opens its stream.
        if (!startRealPlayStream(newStreamHandle, playUrl, 0, callback)) {
            lastErrorCode = HPSClient.getIns().getLastError(newStreamHandle);
            Log.e("HikVideoPlayer", "startRealPlay failed! SessionHandle=" + newStreamHandle + "," +
                    "startRealPlay() ErrorCode=" + Integer.toHexString(lastErrorCode));
            HPSClient.getIns().destroySession(newStreamHandle);
            return false;
        }
        // A new stream with another header may already have replaced and freed the old port; its
        // own port then has the callback, and only a failure on a port still current counts.
        if (!setPlayerDisplayCallback(oldPlayerPort, callback) && oldPlayerPort == playerPort) {
            lastErrorCode = Player.getInstance().getLastError(oldPlayerPort);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "changeStream failed! Port=" + oldPlayerPort + " ," +
                        "setPlayerDisplayCB() ErrorCode is = " + lastErrorCode);
            }
            stopPlay();
            return false;
        }
        // The old session is released only after the new one is running, and streamHandle then
        // points at the new session. Until then, callbacks from both sessions can reach
        // dispatchStreamData, each filtered by its own handle.
        releaseStreamHandle();
        streamHandle = newStreamHandle;
        if (logEnabled) {
            Log.i("HikVideoPlayer", "changeStream success! SessionHandle=" + streamHandle);
        }
        return true;
    }

    /**
     * Seeks by restarting the session at seekTime while keeping the port. The old session is
     * released, the port's source buffer is reset, and a new session plays from seekTime to the
     * stored end time. A header matching headerData is skipped, so the new data goes into the same
     * port; a differing one opens a new port. Re-registering the display callback lets SUCCESS
     * fire again after the seek.
     */
    @Deprecated
    @Override
    public synchronized boolean seekAbsPlayback(@NonNull AbsTime seekTime, @NonNull final HikVideoPlayerCallback callback) {
        requireNonNull(seekTime, "seekTime is null");
        // Local copy of the port, so every step below works on the same port even if a header
        // replaces the field.
        final int playerPort = this.playerPort;
        if (-1 == playerPort) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current PlayerPort is -1, seekAbsPlayback invalid!");
            }
            return false;
        }
        releaseStreamHandle();
        // Called on the kept port after the old session stops and before the new session starts
        // feeding it.
        Player.getInstance().resetSourceBuffer(playerPort);
        streamHandle = HPSClient.getIns().createSession();
        if (-1 == streamHandle) {
            lastErrorCode = -1;
            if (logEnabled) {
                Log.e("HikVideoPlayer", "startPlayback failed! createSession() ErrorCode=" + lastErrorCode);
            }
            return false;
        }

        // Reuses the URL and end time saved by the deprecated startPlayback; only seekTime changes
        // between seeks.
        if (!startPlaybackByTime(streamHandle, playbackUrl, seekTime, playbackEndTime, 1, callback)) {
            lastErrorCode = HPSClient.getIns().getLastError(streamHandle);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "startPlayback failed! StreamHandle=" + streamHandle + "," +
                        "playbackByTime() ErrorCode=" + Integer.toHexString(lastErrorCode));
            }
            HPSClient.getIns().destroySession(streamHandle);
            streamHandle = -1;
            return false;
        }
        // Registering resets displayStarted, so the callback receives SUCCESS again on the first
        // frame shown after the seek.
        if (!setPlayerDisplayCallback(playerPort, callback)) {
            lastErrorCode = Player.getInstance().getLastError(playerPort);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "seekAbsPlayback failed! Port=" + playerPort + " ," +
                        "setPlayerDisplayCB() ErrorCode is = " + lastErrorCode);
            }
            stopPlay();
            return false;
        }
        if (logEnabled) {
            Log.i("HikVideoPlayer", "seekAbsPlayback success! StreamHandle=" + streamHandle + ", " +
                    "PlayerPort=" + playerPort);
        }
        return true;
    }


    /**
     * Same restart-in-place as the AbsTime overload, but the times are strings sent through
     * playbackByTimeEx. The end string comes from the String overload of startPlayback.
     */
    @Override
    public boolean seekAbsPlayback(@NonNull String seekTime, @NonNull HikVideoPlayerCallback callback) {
        requireNonNull(seekTime, "seekTime is null");
        final int playerPort = this.playerPort;
        if (-1 == playerPort) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current PlayerPort is -1, seekAbsPlayback invalid!");
            }
            return false;
        }
        releaseStreamHandle();
        Player.getInstance().resetSourceBuffer(playerPort);
        streamHandle = HPSClient.getIns().createSession();
        if (-1 == streamHandle) {
            lastErrorCode = -1;
            if (logEnabled) {
                Log.e("HikVideoPlayer", "startPlayback failed! createSession() ErrorCode=" + lastErrorCode);
            }
            return false;
        }

        // playbackEndTimeString is the value saved by startPlayback(String); stopPlay sets it to
        // null.
        if (!startPlaybackByTimeEx(streamHandle, playbackUrl, seekTime, playbackEndTimeString, 1, callback)) {
            lastErrorCode = HPSClient.getIns().getLastError(streamHandle);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "startPlayback failed! StreamHandle=" + streamHandle + "," +
                        "playbackByTime() ErrorCode=" + Integer.toHexString(lastErrorCode));
            }
            HPSClient.getIns().destroySession(streamHandle);
            streamHandle = -1;
            return false;
        }
        if (!setPlayerDisplayCallback(playerPort, callback)) {
            lastErrorCode = Player.getInstance().getLastError(playerPort);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "seekAbsPlayback failed! Port=" + playerPort + " ," +
                        "setPlayerDisplayCB() ErrorCode is = " + lastErrorCode);
            }
            stopPlay();
            return false;
        }
        if (logEnabled) {
            Log.i("HikVideoPlayer", "seekAbsPlayback success! StreamHandle=" + streamHandle + ", " +
                    "PlayerPort=" + playerPort);
        }
        return true;

    }

    // ------------------------------------------PAUSE─START---------------------------------------

    @Override
    public boolean pause() {
        // Both the session and the port must exist. The session is paused first and the port
        // second. If the session call fails the port is left running. If the port call fails
        // afterwards, false is returned with the session already paused, and lastErrorCode holds
        // the Player error.
        int playerPort = this.playerPort;
        if (-1 == streamHandle || -1 == playerPort) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current StreamHandle or PlayerPort is -1, pause invalid!");
            }
            return false;
        }
        //notify hps client to pause.  传入1时 （1暂停0恢复）
        if (!HPSClient.getIns().pause(streamHandle)) {
            lastErrorCode = HPSClient.getIns().getLastError(streamHandle);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "pause failed! StreamHandle=" + streamHandle + "," + "playerPort=" + playerPort
                        + "pause() ErrorCode=" + Integer.toHexString(lastErrorCode));
            }
            return false;
        }
        // Passes flag 1 to pause the decoder port; resume passes 0 to the same call.
        if (!Player.getInstance().pause(playerPort, 1)) {
            lastErrorCode = Player.getInstance().getLastError(playerPort);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "pause failed! StreamHandle=" + streamHandle + "," + "playerPort=" + playerPort
                        + "pause() ErrorCode=" + lastErrorCode);
            }
            return false;
        }
        if (logEnabled) {
            Log.i("HikVideoPlayer", "Player pausing play! StreamHandle=" + streamHandle + "----" + "playerPort=" + playerPort);
        }
        return true;
    }

    // ------------------------------------------PAUSE─END-----------------------------------------

    // ----------------------------------------RESUME─START----------------------------------------

    @Override
    public boolean resume() {
        // Mirrors pause in the same order, first the session and then the port. A port failure
        // returns false after the session has already resumed.
        int playerPort = this.playerPort;
        if (-1 == streamHandle || -1 == playerPort) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current StreamHandle or PlayerPort is -1, resume invalid!");
            }
            return false;
        }
        //notify hps client to resume.  传入0时 （1暂停0恢复）
        if (!HPSClient.getIns().resume(streamHandle)) {
            lastErrorCode = HPSClient.getIns().getLastError(streamHandle);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "Player resume failed! StreamHandle=" + streamHandle + "," +
                        "playerPort=" + playerPort + "resume() ErrorCode=" + Integer.toHexString(lastErrorCode));
            }
            return false;
        }
        // Flag 0 on the same Player.pause call clears the pause set by pause().
        if (!Player.getInstance().pause(playerPort, 0)) {
            lastErrorCode = Player.getInstance().getLastError(playerPort);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "Player resume failed! StreamHandle=" + streamHandle + "," + "playerPort=" +
                        playerPort + "resume() ErrorCode=" + lastErrorCode);
            }
            return false;
        }
        if (logEnabled) {
            Log.i("HikVideoPlayer", "Player resume play! StreamHandle=" + streamHandle + "----" +
                    "playerPort=" + playerPort);
        }
        return true;
    }
// ----------------------------------------RESUME─END------------------------------------------

//-----------------------------------------VoiceTalk--------------------------------------------

    private boolean startVoiceTalkSession(int talkSessionId, String voiceTalkURL,
                                          final HikVideoPlayerCallback.VoiceTalkCallback callback) {
        // The session is started on the talkSessionHandle field, which startVoiceTalk has just set
        // to the same value as talkSessionId. The voice callback reads the field on each call, so
        // data and errors from a session that is no longer current are dropped.
        return HPSClient.getIns().startVoiceTalk(talkSessionHandle, new HPSVoiceDataCallBack() {
            @Override
            public void onHPSVoiceData(int sessionHandle, int audioFormat, byte[] data, int length) {
                // Drops chunks from any other session, and any that arrive before an engine has
                // been created. After the first talk the engine object is kept, so from then on
                // only the session check filters.
                if (null == audioEngine || talkSessionHandle != sessionHandle) {
                    return;
                }

                // Hands the chunk to the executor rather than decoding it on the HPSClient
                // callback thread.
                inputStreamData(data, length);
            }

            @Override
            public void onHPSVoiceException(int sessionHandle, int nStatus, int errorCode) {
                if (logEnabled) {
                    Log.e("HikVideoPlayer", "HPSClient startVoiceTalk occur an exception ,SessionHandle="
                            + sessionHandle + "，ErrorCode=" + Integer.toHexString(errorCode));
                }
                // The failure is logged whatever the session, but it reaches the caller only if it
                // is the current talk and a callback was given.
                if (null == callback || talkSessionHandle != sessionHandle) {
                    return;
                }
                callback.onTalkStatus(HikVideoPlayerCallback.Status.EXCEPTION, errorCode);
            }
        }, voiceTalkURL, null);
    }

    /**
     * Queues one chunk. The single worker thread keeps chunks in arrival order, and the engine is
     * checked again when the task runs, not only when it is queued.
     */
    private void inputStreamData(final byte[] data, final int length) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (null != audioEngine) {
                    audioEngine.inputData(data, length);
                }
            }
        });
    }

    /**
     * 构建音频编码本
     *
     * @param audioEncodeType 音频编码类型
     * @return AudioCodecParam
     */
    private AudioCodecParam buildAudioCodecParam(int audioEncodeType) {
        // Maps the encode type reported by the talk session onto engine settings. Every supported
        // type shares volume 100, one channel and bit width 2. For example 0x0000C001 gives codec
        // type 2 at 8000 Hz and 64000 bit rate. Hex letter case does not matter in Java literals,
        // so 0x0000c002 equals 0x0000C002. Any other type returns null, and startVoiceTalk then
        // stops and destroys the session.
        if (logEnabled) Log.i("HikVideoPlayer", "current audioEncodeType is " + Integer.toHexString(audioEncodeType));
        AudioCodecParam audioCodecParam = new AudioCodecParam();
        audioCodecParam.nVolume = 100;
        audioCodecParam.nChannel = 1;
        audioCodecParam.nBitWidth = 2;

        if (audioEncodeType == 0x0000C003) {
            audioCodecParam.nCodecType = 3;
            audioCodecParam.nSampleRate = 16000;
            audioCodecParam.nBitRate = 16000;
        } else if (audioEncodeType == 0x0000C001) {
            audioCodecParam.nCodecType = 2;
            audioCodecParam.nSampleRate = 8000;
            audioCodecParam.nBitRate = 64000;
        } else if (audioEncodeType == 0x0000c002) {
            audioCodecParam.nCodecType = 1;
            audioCodecParam.nSampleRate = 8000;
            audioCodecParam.nBitRate = 64000;
        } else if (audioEncodeType == 0x0000c004) {
            audioCodecParam.nCodecType = 4;
            audioCodecParam.nSampleRate = 8000;
            audioCodecParam.nBitRate = 16000;
        } else {
            if (logEnabled)
                Log.e("HikVideoPlayer", "the device audio type is not support by AudioEngineSDK for android ,type : "
                        + audioEncodeType);
            return null;
        }
        return audioCodecParam;
    }

    /**
     * 打开音频引擎
     *
     * @param audioCodecParam 音频编码本
     * @return 是否打开成功
     */
    private boolean openAudioEngine(AudioCodecParam audioCodecParam) {
        // Creates the engine once and reuses it for later talks. It is set up in a fixed order:
        // open, echo-cancel type 0, play parameters, record parameters, record callback, then
        // playback, then recording. A nonzero return code means failure; it goes into
        // lastErrorCode and the engine is closed.
        if (null == audioEngine) {
            audioEngine = new AudioEngine(AudioEngine.CAE_INTERCOM);
        }

        int ret = audioEngine.open();
        if (ret != 0) {
            lastErrorCode = ret;
            if (logEnabled) {
                Log.e("HikVideoPlayer", "audio engine open failed, error:" + ret);
            }
            return false;
        }

        audioEngine.setAECType(0);

        // The same codec settings are applied to both the play and the record directions, so
        // received and sent audio use one format.
        ret = audioEngine.setAudioParam(audioCodecParam, AudioEngine.PARAM_MODE_PLAY);
        if (ret != 0) {
            lastErrorCode = ret;
            if (logEnabled) {
                Log.e("HikVideoPlayer", "audio.setAudioParam PARAM_MODE_PLAY failed, error:" + ret);
            }
            audioEngine.close();
            return false;
        }

        ret = audioEngine.setAudioParam(audioCodecParam, AudioEngine.PARAM_MODE_RECORDE);

        if (ret != 0) {
            lastErrorCode = ret;
            if (logEnabled) {
                Log.e("HikVideoPlayer", "audio.setAudioParam PARAM_MODE_RECORDE failed, error:" + ret);
            }
            audioEngine.close();
            return false;
        }

        // Reads talkSessionHandle on every captured chunk, so microphone audio always goes to
        // whatever talk session is current at that moment.
        ret = audioEngine.setAudioCallBack(new AudioEngineCallBack.RecordDataCallBack() {
            @Override
            public void onRecordDataCallBack(byte[] data, int length) {
                HPSClient.getIns().sendVoiceData(talkSessionHandle, data, length);
            }
        }, AudioEngine.RECORDE_DATA_CALLBACK);

        if (ret != 0) {
            lastErrorCode = ret;
            if (logEnabled) {
                Log.e("HikVideoPlayer", "audio.setAudioCallBack RECORDE_DATA_CALLBACK failed, error:" + ret);
            }
            audioEngine.close();
            return false;
        }

        // Playback starts before recording. When startRecord fails, playback is already running,
        // so stopPlay comes before close.
        ret = audioEngine.startPlay();
        if (ret != 0) {
            lastErrorCode = ret;
            if (logEnabled) {
                Log.e("HikVideoPlayer", "audio.startPlay failed, error:" + ret);
            }
            audioEngine.close();
            return false;
        }

        ret = audioEngine.startRecord();
        if (ret != 0) {
            lastErrorCode = ret;
            if (logEnabled) {
                Log.e("HikVideoPlayer", "audio.startRecord failed, error:" + ret);
            }
            audioEngine.stopPlay();
            audioEngine.close();
            return false;
        }
        if (logEnabled) {
            Log.e("HikVideoPlayer", "ISMSNetPlayer openAudioEngine success!");
        }
        return true;
    }

    /**
     * 停止并释放当前码流句柄
     */
    private boolean releaseStreamHandle() {
        // Returns false when there is no session. Otherwise it stops and then destroys the
        // session. A failed step is logged and stored in lastErrorCode but does not stop the
        // teardown, so streamHandle always ends up -1 and true is returned.
        if (-1 == streamHandle) {
            return false;
        }

        //Free session source.
        if (!HPSClient.getIns().stop(streamHandle)) {
            lastErrorCode = HPSClient.getIns().getLastError(streamHandle);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "HPSClient stop() failed! StreamHandle=" + streamHandle +
                        ",mErrorCode is " + Integer.toHexString(lastErrorCode));
            }
        }

        //Destroy source.
        if (!HPSClient.getIns().destroySession(streamHandle)) {
            lastErrorCode = HPSClient.getIns().getLastError(streamHandle);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "HPSClient destroySession() failed! StreamHandle=" + streamHandle +
                        ",mErrorCode is " + Integer.toHexString(lastErrorCode));
            }
        }

        if (logEnabled) {
            Log.i("HikVideoPlayer", "StreamHandle = " + streamHandle + "，releaseSessionHandle success!");
        }
        streamHandle = -1;
        return true;
    }

    /**
     * Returns false when there is no port. Otherwise the port is stopped, switched off hard decode
     * if it was on, closed and freed. Each failed step is only logged and recorded, and the field
     * is always reset to -1 at the end.
     */
    private boolean releasePlayerPort() {
        int portNum = playerPort;
        if (-1 == portNum) {
            return false;
        }

        if (!Player.getInstance().stop(portNum)) {
            lastErrorCode = Player.getInstance().getLastError(portNum);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "Player stop() failed! PlayerPort=" + portNum + ",mErrorCode is " + lastErrorCode);
            }
        }

        // Resets the flag as well, so a later play uses soft decode unless setHardDecodePlay(true)
        // is called again.
        if (hardDecode) {
            Player.getInstance().setHardDecode(portNum, 0);
            hardDecode = false;
        }

        if (!Player.getInstance().closeStream(portNum)) {
            lastErrorCode = Player.getInstance().getLastError(portNum);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "Player closeStream() failed! PlayerPort=" + portNum + ",mErrorCode is " + lastErrorCode);
            }
        }

        if (!Player.getInstance().freePort(portNum)) {
            lastErrorCode = Player.getInstance().getLastError(portNum);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "Player freePort() failed! PlayerPort=" + portNum + ",mErrorCode is " + lastErrorCode);
            }
        }
        if (logEnabled) {
            Log.i("HikVideoPlayer", "PlayerPort = " + portNum + "，releasePlayerPort success!");
        }
        // With no port left, the next display callback registration starts from a state where
        // SUCCESS has not yet been reported.
        displayStarted = false;
        playerPort = -1;
        return true;
    }

    /**
     * Central router for all three data callbacks. Each call carries the session's open mode and
     * the caller's callback.
     */
    private void dispatchStreamData(int streamHandle, int dataType, byte[] data, int length, int streamOpenMode,
                                    HikVideoPlayerCallback callback) {
        switch (dataType) {
            // Voice data is fed to the decoder like stream data. Any other type is only logged.
            case HPSClient.STREAM_HEAD:
                // Arrays.equals compares contents, and two nulls count as equal, so a null header
                // when none is stored is skipped as well.
                if (Arrays.equals(headerData, data)) {
                    // Skip a header identical to the current one.
                    break;
                }
                // On failure the current streamHandle is released, so HPSClient stops sending, and
                // the caller receives FAILED with the code the failed step left in lastErrorCode.
                if (!handleHeaderData(streamHandle, data, length, streamOpenMode, callback)) {
                    releaseStreamHandle();
                    if (callback != null) {
                        callback.onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, getLastError());
                    }
                }
                break;
            case HPSClient.STREAM_DATA:
            case HPSClient.VOICE_DATA:
                // Chunks go to whatever port is current at the time, not to a port tied to the
                // sending session.
                feedPlayerData(data, length);
                break;
            case HPSClient.STREAM_PLAYBACK_FINISH:
                // finished makes FINISH fire once per playback, with code -1; only stopPlay clears
                // it.
                if (!finished) {
                    finished = true;
                    if (callback != null) {
                        callback.onPlayerStatus(HikVideoPlayerCallback.Status.FINISH, -1);
                    }
                }
                break;
            default:
                if (logEnabled) {
                    Log.e("HikVideoPlayer", dataType + " is no existing data type.");
                }
        }
    }

    /**
     * 处理头信息数据
     *
     * @param streamHandle 流句柄
     * @param data         头数据
     * @param length       头数据长度
     * @param streamOpenMode 流打开模式
     * @return 处理结果
     */
    private boolean handleHeaderData(int streamHandle, byte[] data,
                                     int length, int streamOpenMode, HikVideoPlayerCallback callback) {
        // Opens a fresh port for each new header rather than reusing the current one. The steps
        // are: take a free port, set the open mode, open the stream with the header, set error
        // skipping, hard decode and overlays, register the display callback, then start playing
        // into surfaceTexture. On any failure after getPort, the port is freed (and closed once
        // opened), and the current port is left unchanged.
        int port = Player.getInstance().getPort();
        if (port == -1) {
            if (logEnabled) {
                Log.e("HikVideoPlayer", "handleHeaderData failed! Player getPort is -1");
            }
            return false;
        }
        if (!Player.getInstance().setStreamOpenMode(port, streamOpenMode)) {
            lastErrorCode = Player.getInstance().getLastError(port);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "handleHeaderData failed! Port=" + port + " ,setStreamOpenMode() ErrorCode is = "
                        + lastErrorCode);
            }
            Player.getInstance().freePort(port);
            return false;
        }
        // The last argument is 5 * 1024 * 1024 = 5,242,880 bytes, passed with the header bytes and
        // their length.
        if (!Player.getInstance().openStream(port, data, length, 5 * 1024 * 1024)) {
            lastErrorCode = Player.getInstance().getLastError(port);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "handleHeaderData failed! Port=" + port + " ,openStream() ErrorCode is = " + lastErrorCode);
            }
            Player.getInstance().freePort(port);
            return false;
        }

        Player.getInstance().skipErrorData(port, 1);

        // Hard decode is applied per port from the flag as it stands when the header arrives.
        Player.getInstance().setHardDecode(port, hardDecode ? 1 : 0);
        if (logEnabled) {
            Log.i("HikVideoPlayer", "setHardDecode is " + (hardDecode ? "Hard decode!" : "Soft decode！") + "Port=" +
                    port);
        }

        //初始化是否展示智能框、信息、报警
        if (!smartDetect) {
            // This branch switches the six flag values off. The other branch switches the same six
            // on, enables extra sub-flags through renderPrivateDataEx, and sets a font file under
            // the system fonts directory for the overlay text.
            Player.getInstance().renderPrivateData(port, 1, 0);
            Player.getInstance().renderPrivateData(port, 2, 0);
            Player.getInstance().renderPrivateData(port, 4, 0);
            Player.getInstance().renderPrivateData(port, 8, 0);
            Player.getInstance().renderPrivateData(port, 16, 0);
            Player.getInstance().renderPrivateData(port, 32, 0);
        } else {
            Player.getInstance().renderPrivateData(port, 1, 1);
            Player.getInstance().renderPrivateData(port, 2, 1);
            Player.getInstance().renderPrivateData(port, 4, 1);
            Player.getInstance().renderPrivateData(port, 8, 1);
            Player.getInstance().renderPrivateData(port, 16, 1);
            Player.getInstance().renderPrivateDataEx(port, 16, 1, 1);
            Player.getInstance().renderPrivateDataEx(port, 16, 2, 1);
            Player.getInstance().renderPrivateDataEx(port, 16, 4, 1);
            Player.getInstance().renderPrivateDataEx(port, 16, 8, 1);
            Player.getInstance().renderPrivateData(port, 32, 1);
            Player.getInstance().renderPrivateDataEx(port, 32, 1, 1);
            Player.getInstance().renderPrivateDataEx(port, 32, 2, 1);
            Player.getInstance().renderPrivateDataEx(port, 32, 4, 1);
            // The path is built from Environment.getRootDirectory(), so it points into the
            // device's system partition, not app storage.
            String fontPath = Environment.getRootDirectory().getAbsolutePath() + File.separator + "fonts" +
                    File.separator + "Roboto-Black.ttf";
            Player.getInstance().setOverlayPriInfoFlag(port, 32, 1, fontPath);
        }

        // The display callback is registered before playEx, so it is in place before the first
        // frame can be shown.
        if (!setPlayerDisplayCallback(port, callback)) {
            lastErrorCode = Player.getInstance().getLastError(port);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "handleHeaderData failed! Port=" + port + " ,setDisplayCB() ErrorCode is = "
                        + lastErrorCode);
            }
            Player.getInstance().closeStream(port);
            Player.getInstance().freePort(port);
            return false;
        }

        if (!Player.getInstance().playEx(port, surfaceTexture)) {
            lastErrorCode = Player.getInstance().getLastError(port);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "handleHeaderData failed! Port=" + port + " ,playEx() ErrorCode is = "
                        + lastErrorCode);
            }
            Player.getInstance().closeStream(port);
            Player.getInstance().freePort(port);
            return false;
        }
        // playerPort and headerData are set only after playEx succeeds. A failed header leaves no
        // port behind, so the next header is tried again from scratch. A port that a new header
        // replaces, as after changeStream, is stopped, closed and freed once playerPort has moved on.
        int oldPort = playerPort;
        playerPort = port;
        headerData = data;
        if (-1 != oldPort) {
            Player.getInstance().stop(oldPort);
            Player.getInstance().closeStream(oldPort);
            Player.getInstance().freePort(oldPort);
        }
        if (logEnabled) {
            Log.i("HikVideoPlayer", "StreamHandle = " + streamHandle + " <----> PlayerPort=" + playerPort +
                    " will play video ！");
        }
        return true;
    }

    /**
     * Reads playerPort on each call. A failed input only records the error and logs it; no status
     * is reported to the caller, and the chunk is lost.
     */
    private void feedPlayerData(byte[] data, int length) {
        if (!Player.getInstance().inputData(playerPort, data, length)) {
            lastErrorCode = Player.getInstance().getLastError(playerPort);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "An exception occurs with Player inputData(), PlayerPort=" + playerPort +
                        ",ErrorCode is = " + lastErrorCode);
            }
        }
    }

    /**
     * Starts a live session and filters each event by the handle it was created for. During
     * changeStream, the old and new sessions each route only their own data. Exceptions reach the
     * caller as EXCEPTION with the HPSClient error code.
     */
    private boolean startRealPlayStream(final int handle, final String playUrl, final int mode,
                                        final HikVideoPlayerCallback callback) {
        return HPSClient.getIns().startRealPlay(handle, new HPSDataCallback() {
            @Override
            public void onHPSStreamData(int streamHandle, int dataType, byte[] data, int length) {
                if (streamHandle == handle) {
                    dispatchStreamData(streamHandle, dataType, data, length, mode, callback);
                }
            }

            @Override
            public void onHPSException(int streamHandle, int status, int hpsError) {
                if (streamHandle == handle) {
                    if (logEnabled) {
                        Log.e("HikVideoPlayer", "HPSClient startRealPlay occur an exception ," +
                                "StreamHandle=" + streamHandle + "，ErrorCode=" + Integer.toHexString(hpsError));
                    }
                    if (callback != null) {
                        callback.onPlayerStatus(HikVideoPlayerCallback.Status.EXCEPTION, hpsError);
                    }
                }
            }
        }, playUrl, null);
    }

    /**
     * The same filtering wrapper around playbackByTime, for a range between two AbsTime values.
     */
    private boolean startPlaybackByTime(final int handle, final String playUrl, final AbsTime startTime,
                                        final AbsTime endTime, final int mode, final HikVideoPlayerCallback callback) {
        return HPSClient.getIns().playbackByTime(handle, new HPSDataCallback() {
            @Override
            public void onHPSStreamData(int streamHandle, int dataType, byte[] data, int length) {
                if (streamHandle == handle) {
                    dispatchStreamData(streamHandle, dataType, data, length, mode, callback);
                }
            }

            @Override
            public void onHPSException(int streamHandle, int status, int hpsError) {
                if (streamHandle == handle) {
                    if (logEnabled) {
                        Log.e("HikVideoPlayer", "HPSClient playbackByTime occur an exception ," +
                                "StreamHandle=" + streamHandle + "，ErrorCode=" + Integer.toHexString(hpsError));
                    }
                    if (callback != null) {
                        callback.onPlayerStatus(HikVideoPlayerCallback.Status.EXCEPTION, hpsError);
                    }
                }
            }
        }, playUrl, null, startTime, endTime);
    }

    /**
     * The same filtering wrapper around playbackByTimeEx, which takes the start and end times as
     * strings.
     */
    private boolean startPlaybackByTimeEx(final int handle, final String playUrl, final String startTime,
                                          final String endTime, final int mode, final HikVideoPlayerCallback callback) {
        return HPSClient.getIns().playbackByTimeEx(handle, new HPSDataCallback() {
            @Override
            public void onHPSStreamData(int streamHandle, int dataType, byte[] data, int length) {
                if (streamHandle == handle) {
                    dispatchStreamData(streamHandle, dataType, data, length, mode, callback);
                }
            }

            @Override
            public void onHPSException(int streamHandle, int status, int hpsError) {
                if (streamHandle == handle) {
                    if (logEnabled) {
                        Log.e("HikVideoPlayer", "HPSClient playbackByTimeEx occur an exception ," +
                                "StreamHandle=" + streamHandle + "，ErrorCode=" + Integer.toHexString(hpsError));
                    }
                    if (callback != null) {
                        callback.onPlayerStatus(HikVideoPlayerCallback.Status.EXCEPTION, hpsError);
                    }
                }
            }
        }, playUrl, null, startTime, endTime);
    }

    /**
     * Resets displayStarted and registers a callback on the port that reports SUCCESS on the first
     * frame from that port only. displayStarted is a single field, so registering on any port
     * rearms it for the current binding. With a null callback the flag stays false and nothing is
     * reported.
     */
    private boolean setPlayerDisplayCallback(final int port, final HikVideoPlayerCallback callback) {
        displayStarted = false;
        return Player.getInstance().setDisplayCB(port, new PlayerCallBack.PlayerDisplayCB() {
            @Override
            public void onDisplay(final int playerPort, byte[] pBuf, int nsize, int width, int height, int stamp,
                                  int type, int reserved) {
                if (playerPort == port) {
                    if (callback != null && !displayStarted) {
                        displayStarted = true;
                        callback.onPlayerStatus(HikVideoPlayerCallback.Status.SUCCESS, -1);
                        if (logEnabled) {
                            Log.i("HikVideoPlayer", "StreamHandle = " + streamHandle + " <----> PlayerPort = "
                                    + playerPort + " ,Player decode success, this player displaying···········");
                        }
                    }
                }
            }
        });
    }

    /**
     * Throws NullPointerException with the given message, so callers see their own text instead of
     * a bare exception.
     */
    private static <T> T requireNonNull(T obj, @Nullable String message) {
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }

    /**
     * An empty string is treated like null and also throws NullPointerException, not
     * IllegalArgumentException.
     */
    private static String requireNonEmpty(String obj, @Nullable String message) {
        if (TextUtils.isEmpty(obj))
            throw new NullPointerException(message);
        return obj;
    }

    /**
     * Under lock it creates a talk session, starts voice talk, reads the session's audio format,
     * builds codec settings and opens the engine, then reports SUCCESS with code -1. Each failure
     * undoes what was started: before the format read only destroySession runs, and from then on
     * stop runs before destroy. talkSessionHandle goes back to -1 in every failure case.
     */
    @Override
    public boolean startVoiceTalk(@NonNull final String talkURL, @NonNull final HikVideoPlayerCallback.VoiceTalkCallback callback) {
        requireNonEmpty(talkURL, "talkUrl is null");
        synchronized (lock) {
            talkSessionHandle = HPSClient.getIns().createSession();
            if (-1 == talkSessionHandle) {
                lastErrorCode = -1;
                if (logEnabled) {
                    Log.e("HikVideoPlayer", "startVoiceTalk createSession fail! createSession ErrorCode=" + lastErrorCode);
                }
                return false;
            }

            if (!startVoiceTalkSession(talkSessionHandle, talkURL, callback)) {
                lastErrorCode = HPSClient.getIns().getLastError(talkSessionHandle);
                HPSClient.getIns().destroySession(talkSessionHandle);
                talkSessionHandle = -1;
                if (logEnabled) {
                    Log.e("HikVideoPlayer", "startVoiceTalk failed, startVoiceTalk ErrorCode:" + Integer.toHexString(lastErrorCode));
                }
                return false;
            }

            // The format is read from the session after the talk has started, and its encodeType
            // picks the engine codec.
            AudioParam audioParam = new AudioParam();
            if (!HPSClient.getIns().getAudioInfo(talkSessionHandle, audioParam)) {
                lastErrorCode = HPSClient.getIns().getLastError(talkSessionHandle);
                HPSClient.getIns().stop(talkSessionHandle);
                HPSClient.getIns().destroySession(talkSessionHandle);
                talkSessionHandle = -1;
                if (logEnabled) {
                    Log.e("HikVideoPlayer", "startVoiceTalk failed, getAudioInfo ErrorCode:" + Integer.toHexString(lastErrorCode));
                }
                return false;
            }

            // Null means the encode type is not supported. The session is torn down, and false is
            // returned with lastErrorCode left as it was.
            AudioCodecParam audioCodecParam = buildAudioCodecParam(audioParam.encodeType);
            if (null == audioCodecParam) {
                //Stop voice talk.
                HPSClient.getIns().stop(talkSessionHandle);
                //Destroy source.
                HPSClient.getIns().destroySession(talkSessionHandle);
                talkSessionHandle = -1;
                return false;
            }

            if (!openAudioEngine(audioCodecParam)) {
                //Stop voice talk.
                HPSClient.getIns().stop(talkSessionHandle);
                //Destroy source
                HPSClient.getIns().destroySession(talkSessionHandle);
                talkSessionHandle = -1;
                return false;
            }
            // SUCCESS is delivered on the calling thread before true is returned.
            if (callback != null) {
                callback.onTalkStatus(HikVideoPlayerCallback.Status.SUCCESS, -1);
            }
            return true;
        }
    }

    /**
     * 停止语音对讲
     *
     * @return true，停止语音对讲成功
     */
    @Override
    public boolean stopVoiceTalk() {
        // Both checks run outside the lock. It returns false when no talk is active or no engine
        // was ever created.
        if (-1 == talkSessionHandle) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current TalkSessionId is -1, stopVoiceTalk invalid!");
            }
            return false;
        }
        if (null == audioEngine) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current AudioEngine is null, stopVoiceTalk invalid!");
            }
            return false;
        }
        // The engine is shut down first (record, play, close) and the session second. The engine
        // object itself is kept, so openAudioEngine reopens it on the next talk.
        synchronized (lock) {
            audioEngine.stopRecord();
            audioEngine.stopPlay();
            audioEngine.close();
            HPSClient.getIns().stop(talkSessionHandle);
            HPSClient.getIns().destroySession(talkSessionHandle);
            talkSessionHandle = -1;
            if (logEnabled) {
                Log.d("HikVideoPlayer", "stopVoiceTalk success!");
            }
        }
        return true;
    }

    @Override
    public boolean setVideoWindow(@Nullable SurfaceTexture surfaceTexture) {
        // Moves the current port's rendering to another texture through region 0. The
        // surfaceTexture field is not updated, so a port opened later and the digital zoom calls
        // still use the field's texture.
        int playerPort = this.playerPort;
        if (playerPort == -1) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current PlayerPort is -1, setVideoWindow invalid!");
            }
            return false;
        }
        if (!Player.getInstance().setVideoWindowEx(playerPort, 0, surfaceTexture)) {
            lastErrorCode = Player.getInstance().getLastError(playerPort);
            if (logEnabled) {
                Log.i("HikVideoPlayer", "setVideoWindow failed! " + "playerPort=" + playerPort
                        + "setVideoWindow() ErrorCode=" + lastErrorCode);
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean enableSound(boolean enable) {
        // Sound is started on the current port. Stopping uses stopSound, which takes no port, and
        // a failure there is read from the current port.
        int port = playerPort;
        if (port == -1) {
            if (logEnabled) {
                Log.e("HikVideoPlayer", "Current PlayerPort is -1, openAudio invalid!");
            }
            return false;
        }
        if (enable) {
            if (!Player.getInstance().playSound(port)) {
                lastErrorCode = Player.getInstance().getLastError(port);
                if (logEnabled) {
                    Log.e("HikVideoPlayer", "playSound failed! Port=" + port + "，ErrorCode = " +
                            lastErrorCode);
                }
                return false;
            }
        } else {
            if (!Player.getInstance().stopSound()) {
                lastErrorCode = Player.getInstance().getLastError(port);
                if (logEnabled) {
                    Log.e("HikVideoPlayer", "stopSound failed! Port=" + port + "，ErrorCode = " +
                            lastErrorCode);
                }
                return false;
            }
        }

        if (logEnabled) {
            Log.i("HikVideoPlayer", "enableSound success! playerPort=" + port);
        }
        return true;
    }

    @Override
    public boolean capturePicture(@NonNull String bmpPath) {
        // The path is checked before the port, so an empty path throws even when nothing is
        // playing. The frame comes from captureBmpData and is written by PictureFileWriter.
        requireNonEmpty(bmpPath, "BitmapPath is empty!");
        if (playerPort == -1) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current PlayerPort is -1, capture invalid!");
            }
            return false;
        }
        FrameData frameData = captureBmpData();
        if (frameData == null) {
            if (logEnabled) Log.e("HikVideoPlayer", "Player captureBmpData failed !");
            return false;
        }
        if (!PictureFileWriter.createPictureFile(bmpPath, frameData)) {
            if (logEnabled) Log.e("HikVideoPlayer", "Player createPictureFile failed !");
            return false;
        }
        if (logEnabled) {
            Log.d("HikVideoPlayer", "Player capturePicture success ! bitmapPath = " + bmpPath);
        }
        return true;
    }

    /**
     * 获取图片编码BMP帧
     *
     * @return BMP帧
     */
    private FrameData captureBmpData() {
        // Works out the buffer size from the picture size: width*height*4 + 54, so 1920x1080 gives
        // 8,294,400 + 54 = 8,294,454 bytes. When the decoder type is 1, getBMP is first called
        // with a null buffer so it reports the size in stSize, and that size is used instead. Any
        // size of zero or less returns null.
        final int playerPort = this.playerPort;
        if (playerPort == -1) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current PlayerPort is -1, captureBmpData invalid!");
            }
            return null;
        }

        FrameData frameData = new FrameData();

        Player.MPInteger stWidth = new Player.MPInteger();
        Player.MPInteger stHeight = new Player.MPInteger();
        if (!Player.getInstance().getPictureSize(playerPort, stWidth, stHeight)) {
            lastErrorCode = Player.getInstance().getLastError(playerPort);
            if (logEnabled) {
                Log.d("HikVideoPlayer", "Player getPictureSize failed! playerPort=" + playerPort);
            }
            return null;
        }
        frameData.height = stHeight.value;
        frameData.width = stWidth.value;
        int bmpSize = frameData.width * frameData.height * 4 + 54;
        Player.MPInteger stSize = new Player.MPInteger();

        int decodeType = Player.getInstance().getDecoderType(playerPort);
        if (decodeType == 1) {
            // If this size query fails, stSize keeps its initial value, which is 0 when MPInteger
            // starts at 0; the check below then returns null.
            if (!Player.getInstance().getBMP(playerPort, null, 0, stSize)) {
                lastErrorCode = Player.getInstance().getLastError(playerPort);
                Log.e("HikVideoPlayer", "Player getBMP fail! playerPort=" + playerPort);
            }
            bmpSize = stSize.value;
        }

        if (bmpSize <= 0) {
            lastErrorCode = Player.getInstance().getLastError(playerPort);
            return null;
        }
        byte[] frameBuffer = new byte[bmpSize];
        if (!Player.getInstance().getBMP(playerPort, frameBuffer, bmpSize, stSize)) {
            lastErrorCode = Player.getInstance().getLastError(playerPort);
            Log.e("HikVideoPlayer", "Player getBMP fail! playerPort=" + playerPort);
            return null;
        }
        // The length written by getBMP is stored separately, because it can be smaller than the
        // buffer allocated above.
        frameData.length = stSize.value;
        if (frameData.length <= 0) {
            lastErrorCode = Player.getInstance().getLastError(playerPort);
            return null;
        }
        frameData.buffer = frameBuffer;
        if (logEnabled) {
            Log.d("HikVideoPlayer", "Player captureBmpData success! playerPort=" + playerPort);
        }
        return frameData;
    }

    @Override
    public boolean startRecord(@NonNull String mediaFilePath) {
        requireNonEmpty(mediaFilePath, "MediaFilePath is empty!");
        // Steps run in order, and each failure undoes the earlier ones in reverse: create a
        // conversion handle, start it with the fixed stream header and the file path, turn on
        // pre-record for the port, then register the pre-record callback that feeds the
        // conversion.
        final int port = playerPort;
        if (port == -1) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current PlayerPort is -1, startRecord invalid!");
            }
            return false;
        }

        recordHandle = HikFormatConversion.getInstance().createHandle();
        if (recordHandle == -1) {
            if (logEnabled) {
                Log.e("HikVideoPlayer", "FormatConversion createHandle failed");
            }
            return false;
        }

        // getStreamHeader returns the same cached 40-byte array on every call.
        if (!HikFormatConversion.getInstance().start(recordHandle, getStreamHeader(), mediaFilePath)) {
            HikFormatConversion.getInstance().destroyHandle(recordHandle);
            recordHandle = -1;
            if (logEnabled) {
                Log.e("HikVideoPlayer", "FormatConversion start failed");
            }
            return false;
        }

        if (!Player.getInstance().setPreRecordFlag(port, true)) {
            lastErrorCode = Player.getInstance().getLastError(port);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "Player setPreRecordFlag failed! mErrorCode is " + lastErrorCode);
            }
            HikFormatConversion.getInstance().stop(recordHandle);
            HikFormatConversion.getInstance().destroyHandle(recordHandle);
            recordHandle = -1;
            return false;
        }

        if (!Player.getInstance().setPreRecordCallBack(port, new PlayerCallBack.PlayerPreRecordCB() {
            @Override
            public void onPreRecord(int playerPort, byte[] data, int length) {
                // Data is fed only while this port is still current; once a new header has
                // replaced the port, its chunks are dropped. recordHandle is read on each call,
                // and recording turns true on the first chunk.
                if (playerPort == HikVideoPlayerImpl.this.playerPort) {
                    HikFormatConversion.getInstance().inputSourceData(recordHandle, data, length);
                    recording = true;
                }
            }
        })) {
            lastErrorCode = Player.getInstance().getLastError(port);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "Player setPreRecordCallBack failed! mErrorCode is " + lastErrorCode);
            }
            Player.getInstance().setPreRecordFlag(port, false);
            HikFormatConversion.getInstance().stop(recordHandle);
            HikFormatConversion.getInstance().destroyHandle(recordHandle);
            recordHandle = -1;
            return false;
        }

        if (logEnabled) Log.i("HikVideoPlayer", "Player start record! playerPort=" + port);
        return true;
    }

    @Override
    public boolean stopRecord() {
        // Returns false without touching the conversion handle when there is no port. Otherwise
        // the callback is removed before pre-record is turned off and the conversion is stopped
        // and destroyed.
        int port = playerPort;
        if (port == -1) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current PlayerPort is -1, stopRecord invalid!");
            }
            return false;
        }
        Player.getInstance().setPreRecordCallBack(port, null);
        Player.getInstance().setPreRecordFlag(port, false);
        HikFormatConversion.getInstance().stop(recordHandle);
        HikFormatConversion.getInstance().destroyHandle(recordHandle);
        recordHandle = -1;
        recording = false;
        if (logEnabled) Log.i("HikVideoPlayer", "Player stop record! playerPort=" + port);
        return true;
    }

    @Override
    public long getOSDTime() {
        // Returns -1 when there is no port, when the query fails, or when no year was filled in.
        // Zeroing the fields first makes a year of 0 after a successful call mean that no time was
        // written. The result is epoch milliseconds, computed in the device's default time zone
        // because the calendar is a default GregorianCalendar.
        final int port = playerPort;
        if (port == -1) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current PlayerPort is -1, getOSDTime invalid!");
            }
            return -1;
        }
        if (systemTime == null) {
            systemTime = new Player.MPSystemTime();
        }
        systemTime.year = 0;
        systemTime.month = 0;
        systemTime.day = 0;
        systemTime.hour = 0;
        systemTime.min = 0;
        systemTime.sec = 0;

        if (!Player.getInstance().getSystemTime(port, systemTime)) {
            lastErrorCode = Player.getInstance().getLastError(port);
            return -1;
        }
        if (systemTime.year == 0) {
            lastErrorCode = Player.getInstance().getLastError(port);
            return -1;
        }
        if (calendar == null) {
            calendar = new GregorianCalendar();
        }
        // Calendar months are zero-based, hence month - 1. The calendar is reused across calls, and
        // its milliseconds are cleared so the result is the frame's whole second.
        calendar.set(systemTime.year, systemTime.month - 1, systemTime.day, systemTime.hour, systemTime.min, systemTime.sec);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Override
    public boolean openDigitalZoom(@NonNull CustomRect oRect, @NonNull CustomRect realRect) {
        requireNonNull(oRect, "CustomRect is null");
        requireNonNull(realRect, "CustomRect is null");
        // Maps the on-screen geometry of oRect and realRect to a region of the decoded picture.
        // The left offset is picture width * |realRect.left - oRect.left| / realRect.width, and
        // the top offset works the same way with heights. For a 1920x1080 picture with oRect at
        // 0,0 and realRect at -500,-250, 2000x1000, this gives left 1920*500/2000 = 480 and top
        // 1080*250/1000 = 270.
        final int port = playerPort;
        if (-1 == port) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current PlayerPort is -1, openDigitalZoom invalid!");
            }
            return false;
        }
        float srcRectWidth;    //原始图片的宽度
        float srcRectHeight;   //原始图片的高度
        float srcRectLeft;     //原始图片的Left坐标值
        float srcRectRight;    //原始图片的Right坐标值
        float srcRectTop;      //原始图片的Top坐标值
        float srcRectBottom;   //原始图片的Bottom坐标值

        Player.MPInteger stWidth = new Player.MPInteger();
        Player.MPInteger stHeight = new Player.MPInteger();
        if (!Player.getInstance().getPictureSize(port, stWidth, stHeight)) {
            lastErrorCode = Player.getInstance().getLastError(port);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "getPictureSize failed! Port=" + port + "，ErrorCode = " + lastErrorCode);
            }
            return false;
        }
        // The region's width and height are the picture's width and height times this one width
        // ratio, so the region keeps the picture's aspect.
        float scale = oRect.getWidth() / realRect.getWidth();
        srcRectWidth = stWidth.value * scale;
        srcRectHeight = stHeight.value * scale;

        srcRectLeft = stWidth.value * Math.abs(realRect.getLeft() - oRect.getLeft()) / realRect.getWidth();
        srcRectTop = stHeight.value * Math.abs(realRect.getTop() - oRect.getTop()) / realRect.getHeight();

        srcRectRight = srcRectLeft + srcRectWidth;
        srcRectBottom = srcRectTop + srcRectHeight;

        Player.MPRect pSrcRect = new Player.MPRect();
        pSrcRect.left = 0;
        pSrcRect.top = 0;
        pSrcRect.right = stWidth.value;
        pSrcRect.bottom = stHeight.value;

        Player.MPRect pDestRect = new Player.MPRect();
        // The float edges are cast to int, which truncates toward zero.
        pDestRect.left = (int) srcRectLeft;
        pDestRect.top = (int) srcRectTop;
        pDestRect.right = (int) srcRectRight;
        pDestRect.bottom = (int) srcRectBottom;

        // The computed region is applied to region 0 on the field's texture.
        if (!Player.getInstance().setDisplayRegionEx(port, 0, pDestRect, surfaceTexture, 1)) {
            lastErrorCode = Player.getInstance().getLastError(port);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "setDisplayRegion failed! Port=" + port + "，ErrorCode = " + lastErrorCode +
                        "，openDigitalZoom failed");
            }
            return false;
        }
        if (logEnabled) {
            Log.i("HikVideoPlayer", "Player openDigitalZoom success! playerPort=" + port);
        }
        return true;
    }

    @Override
    public boolean closeDigitalZoom() {
        final int port = playerPort;
        if (-1 == port) {
            if (logEnabled) {
                Log.i("HikVideoPlayer", "Current PlayerPort is -1, closeDigitalZoom invalid!");
            }
            return false;
        }
        // Passing a null region to the same call is how zoom is closed here.
        if (!Player.getInstance().setDisplayRegionEx(port, 0, null, surfaceTexture, 1)) {
            lastErrorCode = Player.getInstance().getLastError(port);
            if (logEnabled) {
                Log.e("HikVideoPlayer", "setDisplayRegion failed! Port=" + port + "，ErrorCode = " +
                        lastErrorCode + "，closeDigitalZoom failed");
            }
            return false;
        }
        if (logEnabled) {
            Log.i("HikVideoPlayer", "Player closeDigitalZoom success! playerPort=" + port);
        }
        return true;
    }

    /**
     * 录像文件使用的头信息（IMKH），补零至40字节
     */
    private byte[] streamHeader;

    /**
     * 获取录像文件使用的头信息，首次调用时构建并缓存
     *
     * @return byte[]
     */
    private byte[] getStreamHeader() {
        // The header is built on the first call and the same array is returned afterwards, so
        // callers share it and must not change its bytes.
        if (streamHeader != null) {
            return streamHeader;
        }
        // IMKH 头信息Byte数组
        byte[] imkh = {'I', 'M', 'K', 'H', 0x02, 0x01, 0x00, 0x00, 0x02, 0x00, 0x00, 0x01};

        byte[] totalHeader = new byte[40];
        // The first 12 bytes are copied from imkh and indexes 12 through 39 are zero, giving a
        // 40-byte header.
        for (int i = 0; i <= 39; i++) {
            if (i < imkh.length) {
                totalHeader[i] = imkh[i];
            } else {
                totalHeader[i] = 0x00;
            }
        }
        streamHeader = totalHeader;
        return streamHeader;
    }
}
