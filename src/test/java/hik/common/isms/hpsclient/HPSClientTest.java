/*
 * Robolectric tests that drive HPSClient directly, as an app would, against 30 white 4 by 4 frames
 * served by ShadowHPSClient. Packets collects what arrives on the session's thread. Each test
 * starts a playback, acts on the session, and then waits on the finish latch before reading what
 * was collected. setUp initialises the library before creating the session, since ShadowHPSClient
 * gives -1 otherwise, and tearDown destroys the session before finishing the library.
 */
package hik.common.isms.hpsclient;

import static com.hikvision.open.hikvideoplayer.Frames.abs;
import static com.hikvision.open.hikvideoplayer.Frames.at;
import static com.hikvision.open.hikvideoplayer.Frames.iso;
import static com.hikvision.open.hikvideoplayer.Frames.range;
import static com.hikvision.open.hikvideoplayer.Frames.url;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hikvision.open.hikvideoplayer.Frames;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HPSClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final HPSClient client = HPSClient.getIns();
    private final Packets packets = new Packets();
    private File camera;
    private int session;

    /** An app's own callback: keeps every packet, in order. */
    private static class Packets implements HPSDataCallback {
        final List<byte[]> data = new ArrayList<>();
        final List<Long> stamps = new ArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);

        @Override
        public synchronized void onHPSStreamData(int nSessionID, int IDataType, byte[] pNetData, int nLen) {
            data.add(Arrays.copyOf(pNetData, nLen));
            if (IDataType == HPSClient.STREAM_DATA) {
                // For playback, the first 8 bytes of STREAM_DATA are the frame's time.
                stamps.add(ByteBuffer.wrap(pNetData).getLong());
            } else if (IDataType == HPSClient.STREAM_PLAYBACK_FINISH) {
                finished.countDown();
            }
        }

        @Override
        public void onHPSException(int nSessionID, int iMsgType, int iMsg) {
        }
    }

    @Before
    public void setUp() throws Exception {
        camera = Frames.folder(tmp.newFolder("camera"), 4, 4, Color.WHITE, range(30));
        assertTrue(client.initLib(false));
        session = client.createSession();
    }

    @After
    public void tearDown() {
        client.destroySession(session);
        client.finishLib();
    }

    @Test
    public void recordStreamWritesHeaderAndLaterPacketsAndRandomPlayRepositions() throws Exception {
        assertTrue(client.playbackByTimeEx(session, packets, url(camera), null, iso(0), iso(29)));
        File record = tmp.newFile("record.mp4");
        // The header packet was sent before recording began, yet the file is expected to begin
        // with it.
        assertTrue(client.recordStream(session, record.getPath()));
        // Jumps to frame 25 and stops after 27. The jump comes long before 25 frames at 40 ms each
        // could have gone out, so fewer than ten frames are expected in all.
        assertTrue(client.randomPlayByAbs(session, abs(25), abs(27)));
        assertTrue(packets.finished.await(5, TimeUnit.SECONDS));

        List<Long> stamps = packets.stamps;
        assertEquals(Arrays.asList(at(25), at(26), at(27)), stamps.subList(stamps.size() - 3, stamps.size()));
        assertTrue(stamps.size() < 10);

        byte[] header = packets.data.get(0);
        byte[] written = Files.readAllBytes(record.toPath());
        assertArrayEquals(header, Arrays.copyOf(written, header.length));
        ByteArrayOutputStream later = new ByteArrayOutputStream();
        // The last four packets are frames 25 to 27 and the empty finish packet, all sent while
        // recording, so together they must equal the end of the file.
        for (byte[] packet : packets.data.subList(packets.data.size() - 4, packets.data.size())) {
            later.write(packet);
        }
        byte[] tail = Arrays.copyOfRange(written, written.length - later.size(), written.length);
        assertArrayEquals(later.toByteArray(), tail);
    }

    @Test
    public void changeRateSpeedsAPlayback() throws Exception {
        // An unknown session is refused, and a rate set before playback applies to it.
        assertFalse(client.changeRate(session + 1, 8));
        assertTrue(client.changeRate(session, 8));
        long start = System.nanoTime();
        assertTrue(client.playbackByTime(session, packets, url(camera), null, abs(0), abs(19)));
        assertTrue(packets.finished.await(5, TimeUnit.SECONDS));
        // 20 frames at 40 ms each take 800 ms at rate 1.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) < 500);
        assertEquals(20, packets.stamps.size());
    }
}
