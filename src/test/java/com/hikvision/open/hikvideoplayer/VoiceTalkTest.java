/*
 * Robolectric tests of two-way talk. A file of 0x80 bytes plays the device's side. The test checks
 * what the player plays to the host and what it sends back, which ShadowHPSClient appends to the
 * file's name plus .received. The file's extension sets the encode type that ShadowHPSClient
 * reports, so the same data tests both G.711 mu-law and A-law.
 */
package com.hikvision.open.hikvideoplayer;

import static com.hikvision.open.hikvideoplayer.Frames.url;
import static com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback.Status.SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.hikvision.audio.AudioEngine;
import com.hikvision.audio.AudioHost;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceTalkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HikVideoPlayer player;
    private Statuses statuses;

    @Before
    public void setUp() {
        HikVideoPlayerFactory.initLib(null, false);
        player = HikVideoPlayerFactory.provideHikVideoPlayer();
        statuses = new Statuses(player);
    }

    @After
    public void tearDown() {
        player.stopVoiceTalk();
        HikVideoPlayerFactory.finish();
    }

    private File voice(String name) throws Exception {
        File voice = new File(tmp.getRoot(), name);
        // ShadowHPSClient sends this as 50 chunks of 160 bytes, one every 20 ms, about one second
        // of voice.
        byte[] data = new byte[160 * 50];
        Arrays.fill(data, (byte) 0x80);
        Files.write(voice.toPath(), data);
        return voice;
    }

    @Test
    public void voiceTalkPlaysTheDeviceAndSendsTheMicrophone() throws Exception {
        // the device's voice (0x80) as decoded, and the microphone's silence as encoded
        Object[][] talks = {{".g711u", (short) 32124, (byte) 0xFF}, {".g711a", (short) 5504, (byte) 0xD5}};
        AudioHost.speak((short) 0);
        for (Object[] talk : talks) {
            AudioHost host = new AudioHost();
            File voice = voice("device" + talk[0]);
            assertTrue(player.startVoiceTalk(url(voice), statuses));
            assertEquals(SUCCESS, statuses.next());

            // Waits up to about two seconds for at least one 160-byte chunk to be decoded and
            // played.
            for (int i = 0; i < 100 && host.played().length < 160; i++) {
                Thread.sleep(20);
            }
            short[] played = host.played();
            assertTrue(played.length >= 160);
            // In ShadowAudioCodec at volume 100, mu-law 0x80 inverts to 0x7F, which is segment 7
            // and step 15: ((15 << 3) + 132) << 7, minus 132, gives 32124. A-law 0x80 xor 0x55 is
            // 0xD5, which is segment 5 and step 5: (((5 << 1) + 33) << 4) << 3 gives 5504.
            for (short sample : played) {
                assertEquals(talk[1], sample);
            }

            // The received file is read right after this call, so the test expects it to make the
            // player send exactly one 160-byte encoded chunk; samples of zero encode to 0xFF in
            // mu-law and 0xD5 in A-law.
            AudioHost.notifyPeriod((AudioEngine) ReflectionHelpers.getField(player, "audioEngine"));
            byte[] received = Files.readAllBytes(new File(voice.getPath() + ".received").toPath());
            assertEquals(160, received.length);
            for (byte encoded : received) {
                assertEquals(talk[2], encoded);
            }
            // A second stop finds no talk and is refused.
            assertTrue(player.stopVoiceTalk());
            assertFalse(player.stopVoiceTalk());
        }
    }

    @Test
    public void voiceTalkRefusesWhatItCannotPlay() throws Exception {
        // An empty URL is expected to throw. ShadowHPSClient gives .g726 and .wav their own encode
        // types, and the player is expected to refuse both and report no status within 100 ms.
        assertThrows(NullPointerException.class, () -> player.startVoiceTalk("", statuses));
        assertFalse(player.startVoiceTalk(url(voice("device.g726")), statuses));
        assertFalse(player.startVoiceTalk(url(voice("device.wav")), statuses));
        assertNull(statuses.next(100));
    }
}
