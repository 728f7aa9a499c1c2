/*
 * Implements both player callbacks and queues each report together with the OSD time read at that
 * moment, so a test thread can wait for reports that come from the player's own threads.
 */
package com.hikvision.open.hikvideoplayer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Collects what a player reports, with the OSD time read when it is reported. */
public class Statuses implements HikVideoPlayerCallback, HikVideoPlayerCallback.VoiceTalkCallback {
    /**
     * Hands reports from the reporting thread to the test thread in the order they came.
     */
    private final LinkedBlockingQueue<Object[]> reports = new LinkedBlockingQueue<>();
    private final HikVideoPlayer player;

    public Statuses(HikVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPlayerStatus(Status status, int iCode) {
        reports.add(new Object[]{status, iCode, player.getOSDTime()});
    }

    @Override
    public void onTalkStatus(Status status, int iCode) {
        // Talk reports join the same queue, so voice tests wait on them like play reports.
        onPlayerStatus(status, iCode);
    }

    /** The next report: status, code and OSD time; null when none comes within the wait. */
    public Object[] next(long millis) throws InterruptedException {
        return reports.poll(millis, TimeUnit.MILLISECONDS);
    }

    public Status next() throws InterruptedException {
        Object[] report = next(5000);
        // A timeout gives null, so an assertEquals on it fails instead of blocking.
        return report == null ? null : (Status) report[0];
    }
}
