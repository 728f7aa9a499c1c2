/*
 * Checks the player's live view, playback, seek, pause and stream change against temporary frame
 * folders. Results are read from return values, getLastError, getOSDTime and the statuses
 * delivered to a Statuses listener. Every test starts from initLib, a fresh player and a 20-second
 * red folder, and ends by stopping play and calling finish, so no stream outlives its test. Waits
 * are bounded: status reads take timeouts and awaitOsdChange polls for at most about two seconds.
 */
package com.hikvision.open.hikvideoplayer;

import static com.hikvision.open.hikvideoplayer.Frames.abs;
import static com.hikvision.open.hikvideoplayer.Frames.at;
import static com.hikvision.open.hikvideoplayer.Frames.iso;
import static com.hikvision.open.hikvideoplayer.Frames.range;
import static com.hikvision.open.hikvideoplayer.Frames.url;
import static com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback.Status.EXCEPTION;
import static com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback.Status.FAILED;
import static com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback.Status.FINISH;
import static com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback.Status.SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.MediaPlayer.PlayM4.Player;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import hik.common.isms.hpsclient.HPSErrorCode;

@RunWith(RobolectricTestRunner.class)
public class HikVideoPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HikVideoPlayer player;
    private Statuses statuses;
    private File camera;

    @Before
    public void setUp() throws Exception {
        HikVideoPlayerFactory.initLib(null, false);
        player = HikVideoPlayerFactory.provideHikVideoPlayer();
        statuses = new Statuses(player);
        // Frames for seconds 0 to 19, 16 by 8 pixels.
        camera = Frames.folder(tmp.newFolder("camera"), 16, 8, Color.RED, range(20));
    }

    @After
    public void tearDown() {
        // Stopping before finish lets the next test's initLib start with no stream running.
        player.stopPlay();
        HikVideoPlayerFactory.finish();
    }

    private void awaitOsdChange(long from) throws InterruptedException {
        // Up to 100 polls 20 ms apart, about two seconds; after that the OSD time must have moved
        // forward, not merely changed.
        for (int i = 0; i < 100 && player.getOSDTime() == from; i++) {
            Thread.sleep(20);
        }
        assertTrue(player.getOSDTime() > from);
    }

    @Test
    public void initLibGatesPlayLogsAndFinishEndsStreams() throws Exception {
        HikVideoPlayerFactory.finish();
        // Without initLib, starting fails and the last error is -1.
        assertFalse(player.startRealPlay(url(camera), statuses));
        assertEquals(-1, player.getLastError());

        // A log directory with the flag set makes the player write logs under its tag.
        assertTrue(HikVideoPlayerFactory.initLib(tmp.getRoot().getPath(), true));
        ShadowLog.clear();
        assertTrue(player.startPlayback(url(camera), iso(0), iso(19), statuses));
        assertEquals(SUCCESS, statuses.next());
        assertFalse(ShadowLog.getLogsForTag("HikVideoPlayer").isEmpty());

        assertTrue(HikVideoPlayerFactory.finish());
        // After finish the OSD time stays frozen and no further status arrives, so finish ended
        // the running playback.
        long osd = player.getOSDTime();
        Thread.sleep(200);
        assertEquals(osd, player.getOSDTime());
        assertNull(statuses.next(100));
    }

    @Test
    public void liveViewReportsSuccessOnceUntilStopped() throws Exception {
        assertTrue(player.startRealPlay(url(camera), statuses));
        assertEquals(SUCCESS, statuses.next());
        // Live OSD time follows the wall clock to within five seconds.
        assertTrue(Math.abs(System.currentTimeMillis() - player.getOSDTime()) < 5000);
        // SUCCESS comes once; nothing follows within 200 ms.
        assertNull(statuses.next(200));

        assertTrue(player.stopPlay());
        // Stopping resets the OSD time to -1.
        assertEquals(-1, player.getOSDTime());
    }

    @Test
    public void liveViewErrorPaths() throws Exception {
        // An empty URL throws rather than returning false.
        assertThrows(NullPointerException.class, () -> player.startRealPlay("", statuses));

        // A missing folder fails at once with the describe-timeout code.
        assertFalse(player.startRealPlay(url(new File(camera, "missing")), statuses));
        assertEquals(HPSErrorCode.HPS_RTSP__RECV_DESCRIBE_TIMEOUT, player.getLastError());

        File refused = Frames.folder(tmp.newFolder("refused"), 16, 8, Color.RED, 0);
        // A header file with unexpected bytes lets the start call succeed; FAILED with the header
        // error arrives later as a status.
        Files.write(new File(refused, "header").toPath(), new byte[]{'N', 'O', 'P', 'E'});
        assertTrue(player.startRealPlay(url(refused), statuses));
        Object[] failed = statuses.next(5000);
        assertEquals(FAILED, failed[0]);
        assertEquals(Player.ERR_HEADER, failed[1]);

        assertTrue(player.startRealPlay(url(camera), statuses));
        assertEquals(SUCCESS, statuses.next());
        // Deleting the frames while live view runs turns into an EXCEPTION status with the
        // file-open code.
        for (File frame : camera.listFiles()) {
            assertTrue(frame.delete());
        }
        Object[] exception = statuses.next(5000);
        assertEquals(EXCEPTION, exception[0]);
        assertEquals(HPSErrorCode.HPS_STREAM__FILE_OPEN_FAIL, exception[1]);
    }

    @Test
    public void playbackByTimeInBothFormsFinishesOnce() throws Exception {
        // Range 3 to 5 as AbsTime: SUCCESS carries the start time at index 2, FINISH follows once,
        // and the OSD time ends on the last frame.
        assertTrue(player.startPlayback(url(camera), abs(3), abs(5), statuses));
        Object[] success = statuses.next(5000);
        assertEquals(SUCCESS, success[0]);
        assertEquals(at(3), success[2]);
        assertEquals(FINISH, statuses.next());
        assertEquals(at(5), player.getOSDTime());
        assertNull(statuses.next(100));

        // The same check with ISO strings; starting again without stopPlay replaces the finished
        // playback.
        assertTrue(player.startPlayback(url(camera), iso(7), iso(8), statuses));
        success = statuses.next(5000);
        assertEquals(SUCCESS, success[0]);
        assertEquals(at(7), success[2]);
        assertEquals(FINISH, statuses.next());
        assertNull(statuses.next(100));
    }

    @Test
    public void seekGoesToFirstFrameAtOrAfterTheTime() throws Exception {
        // Frames exist only at even seconds, so a seek to an odd second must land on the next
        // frame.
        File everyOther = Frames.folder(tmp.newFolder("everyOther"), 16, 8, Color.BLUE, 0, 2, 4, 6, 8);
        Statuses seek = new Statuses(player);

        assertTrue(player.startPlayback(url(everyOther), abs(0), abs(8), statuses));
        assertEquals(SUCCESS, statuses.next());
        // A seek to 5 lands on 6; a separate listener keeps the seek's statuses apart from
        // playback's.
        assertTrue(player.seekAbsPlayback(abs(5), seek));
        Object[] success = seek.next(5000);
        assertEquals(SUCCESS, success[0]);
        assertEquals(at(6), success[2]);

        assertTrue(player.startPlayback(url(everyOther), iso(0), iso(8), statuses));
        assertEquals(SUCCESS, statuses.next());
        // A seek to 3 lands on 4.
        assertTrue(player.seekAbsPlayback(iso(3), seek));
        success = seek.next(5000);
        assertEquals(SUCCESS, success[0]);
        assertEquals(at(4), success[2]);
    }

    @Test
    public void pauseHoldsTheOsdTimeUntilResume() throws Exception {
        // Without playback, pause and resume both fail.
        assertFalse(player.pause());
        assertFalse(player.resume());

        assertTrue(player.startPlayback(url(camera), iso(0), iso(19), statuses));
        assertEquals(SUCCESS, statuses.next());
        assertTrue(player.pause());
        // The 100 ms wait lets a frame already in progress land before the held time is read.
        Thread.sleep(100);
        long held = player.getOSDTime();
        Thread.sleep(200);
        assertEquals(held, player.getOSDTime());

        assertTrue(player.resume());
        awaitOsdChange(held);
    }

    @Test
    public void changeStreamKeepsThePortForTheSameHeaderOnlyAndSurvivesAMissingFolder() throws Exception {
        File other = Frames.folder(tmp.newFolder("other"), 8, 8, Color.GREEN, 0);
        // Taking and freeing a port reveals the number the player will be given first.
        int first = Player.getInstance().getPort();
        Player.getInstance().freePort(first);
        assertTrue(player.startPlayback(url(camera), iso(0), iso(19), statuses));
        assertEquals(SUCCESS, statuses.next());

        // A failed change returns false with the describe-timeout code and leaves the old stream
        // playing.
        assertFalse(player.changeStream(url(new File(other, "missing")), statuses));
        assertEquals(HPSErrorCode.HPS_RTSP__RECV_DESCRIBE_TIMEOUT, player.getLastError());
        awaitOsdChange(player.getOSDTime());

        Statuses changed = new Statuses(player);
        assertTrue(player.changeStream(url(other), changed));
        assertEquals(SUCCESS, changed.next());
        // Counts play lines that are not stop lines; exactly one means the change to a folder with
        // the same absent header kept the running port.
        int plays = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Player")) {
            plays += item.msg.contains(" play=") && !item.msg.endsWith("stopped") ? 1 : 0;
        }
        assertEquals(1, plays);

        File otherHeader = Frames.folder(tmp.newFolder("otherHeader"), 8, 8, Color.BLUE, 0);
        // A different header forces a new port; afterwards the first port is free again, so the
        // old one was released.
        Files.write(new File(otherHeader, "header").toPath(), new byte[]{'I', 'M', 'K', 'H', 1});
        Statuses replaced = new Statuses(player);
        assertTrue(player.changeStream(url(otherHeader), replaced));
        assertEquals(SUCCESS, replaced.next());
        int free = Player.getInstance().getPort();
        Player.getInstance().freePort(free);
        assertEquals(first, free);
    }
}
