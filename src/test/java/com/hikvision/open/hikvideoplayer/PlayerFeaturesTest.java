/*
 * Robolectric tests that play a folder of generated 192 by 108 orange frames through
 * HikVideoPlayer and check each feature by what it leaves behind: the bitmap written by
 * capturePicture, the bytes of a recording, and the messages logged under tag "Player", which
 * told() reads back. Each test gets a fresh player, Statuses and camera folder from setUp. It
 * starts the stream with play() or startPlayback and waits for the first SUCCESS report. tearDown
 * stops the player before finishing the library. Most features are first tried before anything
 * plays, where the test expects them to be refused.
 */
package com.hikvision.open.hikvideoplayer;

import static com.hikvision.open.hikvideoplayer.Frames.at;
import static com.hikvision.open.hikvideoplayer.Frames.iso;
import static com.hikvision.open.hikvideoplayer.Frames.range;
import static com.hikvision.open.hikvideoplayer.Frames.url;
import static com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback.Status.SUCCESS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayerFeaturesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created once per test instance and handed to the player in setUp; the decode test expects it
     * back in the "play=" message.
     */
    private final SurfaceTexture surface = new SurfaceTexture(0);
    private HikVideoPlayer player;
    private Statuses statuses;
    private File camera;

    @Before
    public void setUp() throws Exception {
        // The library is set up before the player is made, and tearDown undoes both in the reverse
        // order.
        HikVideoPlayerFactory.initLib(null, false);
        player = HikVideoPlayerFactory.provideHikVideoPlayer(surface);
        statuses = new Statuses(player);
        camera = Frames.folder(tmp.newFolder("camera"), 192, 108, Color.ORANGE, range(10));
        // Cleared after setup, so told() holds only what the test itself caused.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        player.stopPlay();
        HikVideoPlayerFactory.finish();
    }

    /**
     * Playing must be started and confirmed within the five seconds Statuses.next waits before
     * capture, zoom, window or sound are accepted.
     */
    private void play() throws Exception {
        assertTrue(player.startRealPlay(url(camera), statuses));
        assertEquals(SUCCESS, statuses.next());
    }

    /** What the renderer stand-in was told, as "port n what=value". */
    private static List<String> told() {
        List<String> told = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Player")) {
            told.add(item.msg);
        }
        return told;
    }

    @Test
    public void capturePictureWritesTheShownFrameAsBmp() throws Exception {
        // Before any playback there is no frame to capture, so false is expected; an empty path is
        // expected to throw rather than return false.
        assertFalse(player.capturePicture(tmp.getRoot() + "/none.bmp"));
        assertThrows(NullPointerException.class, () -> player.capturePicture(""));

        // Both decode paths must give the same full-size picture, and stopPlay at the end of each
        // pass lets the next mode start from nothing.
        for (boolean hardDecode : new boolean[]{false, true}) {
            player.setHardDecodePlay(hardDecode);
            play();
            File picture = new File(tmp.getRoot(), hardDecode + ".bmp");
            assertTrue(player.capturePicture(picture.getPath()));
            BufferedImage image = ImageIO.read(picture);
            assertEquals(192, image.getWidth());
            assertEquals(108, image.getHeight());
            // Every pixel is compared, so a scaled, cropped or tinted capture fails.
            for (int x = 0; x < 192; x++) {
                for (int y = 0; y < 108; y++) {
                    assertEquals(Color.ORANGE.getRGB(), image.getRGB(x, y));
                }
            }
            // A directory that does not exist makes capture fail instead of being created.
            assertFalse(player.capturePicture(tmp.getRoot() + "/missing/dir.bmp"));
            player.stopPlay();
        }
    }

    @Test
    public void recordWritesHeaderThenPacketsInOrderAndStopPlayEndsIt() throws Exception {
        assertFalse(player.startRecord(tmp.getRoot() + "/none.mp4"));
        // Every recorded packet is compared with this one file, so the test relies on all frames
        // in the folder having equal bytes.
        byte[] frame = Files.readAllBytes(camera.listFiles()[0].toPath());
        // The 40-byte header the recording is expected to begin with, compared byte for byte.
        byte[] header = Arrays.copyOf(new byte[]{'I', 'M', 'K', 'H', 2, 1, 0, 0, 2, 0, 0, 1}, 40);

        assertTrue(player.startPlayback(url(camera), iso(0), iso(9), statuses));
        assertEquals(SUCCESS, statuses.next());
        assertFalse(player.startRecord(tmp.getRoot() + "/missing/dir.mp4"));
        File record = new File(tmp.getRoot(), "record.mp4");
        assertTrue(player.startRecord(record.getPath()));
        // ShadowHPSClient sends a frame about every 40 ms, so 150 ms lets a few packets reach the
        // file.
        Thread.sleep(150);
        assertTrue(player.stopRecord());

        byte[] written = Files.readAllBytes(record.toPath());
        assertArrayEquals(header, Arrays.copyOf(written, 40));
        // Each packet is ShadowHPSClient's STREAM_DATA: an 8-byte big-endian stamp, written by
        // putLong and read here by getLong, followed by the frame's bytes.
        int packet = 8 + frame.length;
        assertEquals(0, (written.length - 40) % packet);
        assertTrue(written.length > 40);
        ByteBuffer packets = ByteBuffer.wrap(written);
        long first = packets.getLong(40);
        // Playback stamps are frame times one second apart, so packet k carries the first stamp
        // plus k * 1000; the third packet, at offset 40 + 2 * packet, carries first + 2000.
        for (int offset = 40; offset < written.length; offset += packet) {
            assertEquals(first + (offset - 40) / packet * 1000L, packets.getLong(offset));
            assertArrayEquals(frame, Arrays.copyOfRange(written, offset + 8, offset + packet));
        }

        // stopPlay stops a recording once its first packet has come
        play();
        // ShadowHikFormatConversion numbers handles one after another, so the recording started
        // below gets handle + 1. stop returning false for it shows that stopPlay destroyed that
        // handle rather than only stopping it.
        long handle = HikFormatConversion.getInstance().createHandle();
        HikFormatConversion.getInstance().destroyHandle(handle);
        assertTrue(player.startRecord(new File(tmp.getRoot(), "live.mp4").getPath()));
        // Polls for up to about one second until the file grows past the header.
        for (int i = 0; i < 100 && new File(tmp.getRoot(), "live.mp4").length() <= 40; i++) {
            Thread.sleep(10);
        }
        assertTrue(player.stopPlay());
        assertFalse(HikFormatConversion.getInstance().stop(handle + 1));
    }

    @Test
    public void digitalZoomShowsTheComputedRegion() throws Exception {
        CustomRect source = new CustomRect(0, 0, 1000, 562.5f);
        // Zoom is refused while nothing plays, and closing a zoom that was never opened is refused
        // too.
        assertFalse(player.openDigitalZoom(source, source));
        assertFalse(player.closeDigitalZoom());
        play();

        // The comments' example scaled to 192 x 108: scale 0.5, left 192 * 500 / 2000 = 48.
        assertTrue(player.openDigitalZoom(source, new CustomRect(-500, -281.25f, 1500, 843.75f)));
        assertTrue(player.closeDigitalZoom());
        assertFalse(player.openDigitalZoom(new CustomRect(0, 0, 2000, 1125), source));
        // Top and bottom follow the same way: 108 * 281.25 / 1125 = 27, and the shown region is
        // half of each side, 96 by 54, so it ends at 144 and 81. The refused call logs nothing, so
        // these are still the last two messages.
        assertEquals(Arrays.asList("port 0 region=48,27,144,81", "port 0 region=whole"),
                told().subList(told().size() - 2, told().size()));
    }

    @Test
    public void videoWindowAndSoundReachTheRenderer() throws Exception {
        // Both are refused before playing.
        assertFalse(player.setVideoWindow(surface));
        assertFalse(player.enableSound(true));
        play();

        SurfaceTexture other = new SurfaceTexture(1);
        assertTrue(player.setVideoWindow(other));
        // A null window is accepted while playing and logged as "window=null".
        assertTrue(player.setVideoWindow(null));
        assertTrue(player.enableSound(true));
        assertTrue(player.enableSound(false));
        assertEquals(Arrays.asList("port 0 window=" + other, "port 0 window=null", "port 0 sound=on", "port 0 sound=off"),
                told().subList(told().size() - 4, told().size()));
    }

    @Test
    public void decodeSettingsApplyAtTheNextHeaderAndReleaseResetsHardDecode() throws Exception {
        // Set before playing; the four messages below are expected once the stream starts.
        player.setHardDecodePlay(true);
        player.setSmartDetect(true);
        play();
        assertTrue(told().containsAll(Arrays.asList("port 0 play=" + surface, "port 0 hardDecode=1",
                "port 0 privateData 16=1", "port 0 privateData 32/4=1")));
        player.stopPlay();
        // Stopping is expected to log hard decode off.
        assertTrue(told().contains("port 0 hardDecode=0"));

        // From here only the second play's messages count. Hard decode is not set again, so it is
        // expected off, and smart detect off must not send the "32/4" message.
        ShadowLog.clear();
        player.setSmartDetect(false);
        play();
        assertTrue(told().containsAll(Arrays.asList("port 0 hardDecode=0", "port 0 privateData 16=0")));
        assertFalse(told().contains("port 0 privateData 32/4=1"));
    }
}
