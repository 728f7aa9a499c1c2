package com.hikvision.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {
    /** mu-law 0x80 and A-law 0x80 decode to these; 1000 encodes to mu-law 0xCE. */
    private static final short ULAW_80 = 32124;
    private static final short ALAW_80 = 5504;

    private final AudioHost host = new AudioHost();

    /** Keeps every callback's data, in order. */
    private static class Data implements AudioEngineCallBack.PlayDataCallBack, AudioEngineCallBack.RecordDataCallBack,
            AudioEngineCallBack.CaptureDataCallBack, AudioEngineCallBack.CaptureDataCallBackEx, AudioEngineCallBack.AMerDataCallBack {
        final List<byte[]> packets = new ArrayList<>();

        private void keep(byte[] data, int length) {
            packets.add(Arrays.copyOf(data, length));
        }

        @Override
        public void onPlayDataCallBack(byte[] pByte, int pLength) {
            keep(pByte, pLength);
        }

        @Override
        public void onRecordDataCallBack(byte[] pByte, int pLength) {
            keep(pByte, pLength);
        }

        @Override
        public void onCaptureDataCallBack(byte[] pByte, int pLength) {
            keep(pByte, pLength);
        }

        @Override
        public void onCaptureDataCallBackEx(byte[] pByte, int pLength) {
            keep(pByte, pLength);
        }

        @Override
        public void onAMerDataCallBack(byte[] pByte, int pLength) {
            keep(pByte, pLength);
        }
    }

    static AudioCodecParam param(int codecType, int channels) {
        AudioCodecParam param = new AudioCodecParam();
        param.nCodecType = codecType;
        param.nVolume = 100;
        param.nChannel = channels;
        param.nBitWidth = 2;
        param.nSampleRate = codecType == 3 ? 16000 : 8000;
        param.nBitRate = codecType == 3 ? 16000 : 64000;
        return param;
    }

    private static byte[] bytes(int count, int value) {
        byte[] bytes = new byte[count];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    private static short[] repeated(int count, int sample) {
        short[] samples = new short[count];
        Arrays.fill(samples, (short) sample);
        return samples;
    }

    private static AudioEngine recorder(AudioCodecParam param, int mode, AudioBaseCallBack... callbacks) {
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_RECORDE);
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(param, AudioEngine.PARAM_MODE_RECORDE));
        for (AudioBaseCallBack callback : callbacks) {
            assertEquals(0, engine.setAudioCallBack(callback, mode++));
        }
        return engine;
    }

    @Test
    public void playDecodesG711IntoTheTrackAndCallback() {
        int[][] codecs = {{1, ULAW_80}, {2, ALAW_80}};
        for (int[] codec : codecs) {
            AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
            Data played = new Data();
            assertEquals(0, engine.open());
            assertEquals(0, engine.setAudioParam(param(codec[0], 1), AudioEngine.PARAM_MODE_PLAY));
            assertEquals(0, engine.setAudioCallBack(played, AudioEngine.PLAY_DATA_CALLBACK));
            assertEquals(0, engine.startPlay());
            assertEquals(0, engine.inputData(bytes(160, 0x80), 160));
            assertEquals(0, engine.stopPlay());
            assertEquals(0, engine.close());

            assertEquals(1, played.packets.size());
            assertArrayEquals(repeated(160, codec[1]), AudioHost.samples(played.packets.get(0), 320));
        }
        short[] track = host.played();
        assertArrayEquals(repeated(160, ULAW_80), Arrays.copyOfRange(track, 0, 160));
        assertArrayEquals(repeated(160, ALAW_80), Arrays.copyOfRange(track, 160, 320));
    }

    @Test
    public void playRefusesBadParametersAndCodecsItHasNot() {
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
        assertEquals(0, engine.open());
        assertEquals(-2147483644, engine.startPlay());
        AudioCodecParam wrongRate = param(1, 1);
        wrongRate.nSampleRate = 16000;
        assertEquals(-2147483645, engine.setAudioParam(wrongRate, AudioEngine.PARAM_MODE_PLAY));
        assertEquals(-2147483644, engine.startPlay());

        assertEquals(0, engine.setAudioParam(param(3, 1), AudioEngine.PARAM_MODE_PLAY));
        assertEquals(-2147483647, engine.startPlay());
        assertEquals(0, engine.close());
    }

    @Test
    public void captureEncodesTheMicrophone() {
        AudioHost.speak((short) 1000);
        Data encoded = new Data();
        Data captured = new Data();
        AudioEngine engine = recorder(param(1, 1), AudioEngine.RECORDE_DATA_CALLBACK, encoded, captured);
        assertEquals(0, engine.startRecord());
        AudioHost.notifyPeriod(engine);

        assertArrayEquals(repeated(160, 1000), AudioHost.samples(captured.packets.get(0), 320));
        assertArrayEquals(bytes(160, 0xCE), encoded.packets.get(0));
        assertEquals(0, engine.stopRecord());
        assertEquals(0, engine.close());
    }

    @Test
    public void captureAsRtpPacketsAndInStereo() {
        AudioHost.speak((short) 1000, (short) -1000);
        Data rtp = new Data();
        AudioEngine engine = recorder(param(1, 1), AudioEngine.RECORDE_DATA_CALLBACK, rtp);
        assertEquals(0, engine.setRTPIntercom(true));
        assertEquals(0, engine.startRecord());
        AudioHost.notifyPeriod(engine);
        AudioHost.notifyPeriod(engine);
        assertEquals(0, engine.close());

        assertEquals(2, rtp.packets.size());
        for (int sequence = 0; sequence < 2; sequence++) {
            byte[] packet = rtp.packets.get(sequence);
            assertEquals(12 + 160, packet.length);
            assertEquals((byte) 0x80, packet[0]);
            assertEquals(0, packet[1]);
            assertEquals(sequence, packet[3]);
        }

        Data left = new Data();
        Data right = new Data();
        Data encoded = new Data();
        engine = recorder(param(2, 2), AudioEngine.RECORDE_DATA_CALLBACK, encoded, left);
        assertEquals(0, engine.setAudioCallBack(right, AudioEngine.CAPTURE_DATA_CALLBACK_EX));
        assertEquals(0, engine.startRecord());
        AudioHost.notifyPeriod(engine);
        assertEquals(0, engine.close());

        assertArrayEquals(repeated(160, 1000), AudioHost.samples(left.packets.get(0), 320));
        assertArrayEquals(repeated(160, -1000), AudioHost.samples(right.packets.get(0), 320));
        assertArrayEquals(bytes(160, 0xFA), encoded.packets.get(0));
    }

    @Test
    public void intercomSettings() {
        AudioHost.speak((short) 1000);
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_INTERCOM);
        Data amer = new Data();
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAECType(0));
        assertEquals(0, engine.setAudioParam(param(1, 1), AudioEngine.PARAM_MODE_PLAY));
        assertEquals(0, engine.setAudioParam(param(1, 1), AudioEngine.PARAM_MODE_RECORDE));
        assertEquals(0, engine.setAudioCallBack(amer, AudioEngine.INTERCOM_PCMDATA_CALLBACK));
        assertEquals(-2147483628, engine.getRealAECType());
        assertEquals(0, engine.startPlay());
        assertEquals(0, engine.startRecord());

        assertEquals(AudioHost.record(engine).getAudioSessionId(), engine.getAECSessionID());
        assertEquals(1, engine.getRealAECType());
        assertEquals(0, engine.setIntercomType(0));
        assertEquals(0, engine.getIntercomType());

        assertEquals(0, engine.setVolume(50));
        assertEquals(0, engine.inputData(bytes(160, 0x80), 160));
        assertArrayEquals(repeated(160, ULAW_80 / 2), host.played());

        assertEquals(0, engine.setSpeakerType(audioManager, AudioEngine.SPEAKER_MUSIC));
        assertTrue(audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertEquals(0, engine.setSpeakerType(audioManager, AudioEngine.SPEAKER_VOICE_CALL));
        assertFalse(audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());

        AudioHost.notifyPeriod(engine);
        assertArrayEquals(repeated(160, 1000), AudioHost.samples(amer.packets.get(0), 320));
        assertEquals(0, engine.close());
    }
}
