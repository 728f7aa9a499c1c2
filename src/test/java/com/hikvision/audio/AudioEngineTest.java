/*
 * Exercises the audio engine under Robolectric in its play, record and intercom roles. Play tests
 * feed encoded bytes and check the PCM that reaches both the AudioTrack and the play callback.
 * Record tests feed a fixed microphone signal through AudioHost and check the encoded and raw
 * callbacks. Each test opens an engine, sets parameters per mode, registers callbacks and only
 * then starts, so setup calls are asserted to return 0 before the step under test. The large
 * negative numbers are the engine's own result codes, compared exactly.
 */
package com.hikvision.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {
    /** mu-law 0x80 and A-law 0x80 decode to these; 1000 encodes to mu-law 0xCE. */
    private static final short ULAW_80 = 32124;
    private static final short ALAW_80 = 5504;

    /**
     * Registered as an AudioTrack listener when constructed, so it collects every PCM byte written
     * during the test, across engines.
     */
    private final AudioHost host = new AudioHost();

    /** Keeps every callback's data, in order. */
    private static class Data implements AudioEngineCallBack.PlayDataCallBack, AudioEngineCallBack.RecordDataCallBack,
            AudioEngineCallBack.CaptureDataCallBack, AudioEngineCallBack.CaptureDataCallBackEx, AudioEngineCallBack.AMerDataCallBack {
        /**
         * Each entry is copied to the reported length, so it stays unchanged if the caller reuses
         * its buffer.
         */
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

    /**
     * Codec type 3 gets sample rate 16000 and bit rate 16000, every other type 8000 and 64000;
     * volume 100 and 2-byte samples are fixed.
     */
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

    /**
     * Registers the callbacks under consecutive types starting at mode, so their order must match
     * the engine's numbering; e.g. two callbacks from RECORDE_DATA_CALLBACK take that type and the
     * one after it.
     */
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
        // Each row pairs a codec type with the sample its 0x80 byte decodes to: type 1 with
        // ULAW_80, type 2 with ALAW_80.
        int[][] codecs = {{1, ULAW_80}, {2, ALAW_80}};
        for (int[] codec : codecs) {
            AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
            Data played = new Data();
            assertEquals(0, engine.open());
            assertEquals(0, engine.setAudioParam(param(codec[0], 1), AudioEngine.PARAM_MODE_PLAY));
            assertEquals(0, engine.setAudioCallBack(played, AudioEngine.PLAY_DATA_CALLBACK));
            assertEquals(0, engine.startPlay());
            // 160 encoded bytes give 160 samples, which the callback receives as 320 little-endian
            // bytes.
            assertEquals(0, engine.inputData(bytes(160, 0x80), 160));
            assertEquals(0, engine.stopPlay());
            assertEquals(0, engine.close());

            assertEquals(1, played.packets.size());
            assertArrayEquals(repeated(160, codec[1]), AudioHost.samples(played.packets.get(0), 320));
        }
        // Both engines wrote to tracks seen by the same host, so the first 160 samples come from
        // the mu-law run and the next 160 from the A-law run.
        short[] track = host.played();
        assertArrayEquals(repeated(160, ULAW_80), Arrays.copyOfRange(track, 0, 160));
        assertArrayEquals(repeated(160, ALAW_80), Arrays.copyOfRange(track, 160, 320));
    }

    @Test
    public void playRefusesBadParametersAndCodecsItHasNot() {
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
        assertEquals(0, engine.open());
        // Starting before any parameters are set fails.
        assertEquals(-2147483644, engine.startPlay());
        AudioCodecParam wrongRate = param(1, 1);
        wrongRate.nSampleRate = 16000;
        // G.711 at sample rate 16000 is refused, and the refused parameters leave the engine still
        // unable to start.
        assertEquals(-2147483645, engine.setAudioParam(wrongRate, AudioEngine.PARAM_MODE_PLAY));
        assertEquals(-2147483644, engine.startPlay());

        assertEquals(0, engine.setAudioParam(param(3, 1), AudioEngine.PARAM_MODE_PLAY));
        // Codec type 3 parameters are accepted, but starting then fails with a different code
        // because the engine cannot open that codec.
        assertEquals(-2147483647, engine.startPlay());
        // A play engine rejects the capture and intercom callback types.
        assertEquals(-2147483644, engine.setAudioCallBack(new Data(), AudioEngine.CAPTURE_DATA_CALLBACK_EX));
        assertEquals(-2147483644, engine.setAudioCallBack(new Data(), AudioEngine.INTERCOM_PCMDATA_CALLBACK));
        assertEquals(0, engine.close());
    }

    /** An AAC decoder for the test: each ADTS frame it is given comes out whole. */
    @Implements(className = "com.hikvision.audio.AudioCodec")
    public static class AacCodec extends ShadowAudioCodec {
        @Implementation
        @Override
        protected int openAudioDecoder(int codecType) {
            // Only codec type 6 opens here; other types keep the default shadow's behaviour.
            return codecType == 6 ? 0 : super.openAudioDecoder(codecType);
        }

        @Implementation
        @Override
        protected int decodeAudioData(byte[] inData, int inLength, byte[] outData, boolean isPcm) {
            // PCM requests still go through the default shadow; compressed input is copied out
            // unchanged, so each callback packet shows exactly which bytes the engine treated as
            // one frame.
            if (isPcm) {
                return super.decodeAudioData(inData, inLength, outData, true);
            }
            System.arraycopy(inData, 0, outData, 0, inLength);
            return inLength;
        }
    }

    /** An ADTS frame of the given length, counting its 7-byte header. */
    private static byte[] adts(int length) {
        byte[] frame = bytes(length, 0x11);
        // The 13-bit frame length is split over bytes 3 to 5: e.g. 1100 gives 0x80, 0x89 and 0x9F,
        // with 0x1F filling the low bits of byte 5.
        byte[] header = {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x80 | length >> 11), (byte) (length >> 3),
                (byte) (length << 5 | 0x1F), (byte) 0xFC};
        System.arraycopy(header, 0, frame, 0, 7);
        return frame;
    }

    @Test
    @Config(shadows = AacCodec.class)
    public void playFindsTheFramesInAdtsAndRtp() {
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_PLAY);
        Data played = new Data();
        AudioCodecParam aac = param(6, 1);
        // Lowers the bit rate from the 64000 that param gives every type but 3.
        aac.nBitRate = 16000;
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(aac, AudioEngine.PARAM_MODE_PLAY));
        assertEquals(0, engine.setAudioCallBack(played, AudioEngine.PLAY_DATA_CALLBACK));
        assertEquals(0, engine.startPlay());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(adts(1100), 0, 1100);
        // Three zero bytes between frames must be skipped, since only the two frames come out.
        stream.write(new byte[3], 0, 3);
        stream.write(adts(200), 0, 200);
        assertEquals(0, engine.inputData(stream.toByteArray(), stream.size()));
        byte[] corrupt = adts(7);
        // Setting byte 5 to 0x1F clears the three low length bits, so the header claims length 0
        // instead of 7 and the input is rejected.
        corrupt[5] = 0x1F;
        assertEquals(-2147483630, engine.inputData(corrupt, 7));
        // A good frame after the rejected input still decodes, so the error leaves nothing stuck.
        assertEquals(0, engine.inputData(adts(100), 100));
        assertEquals(0, engine.close());
        // The rejected input produced no packet.
        assertEquals(3, played.packets.size());
        assertArrayEquals(adts(1100), played.packets.get(0));
        assertArrayEquals(adts(200), played.packets.get(1));
        assertArrayEquals(adts(100), played.packets.get(2));

        engine = new AudioEngine(AudioEngine.CAE_PLAY);
        assertEquals(0, engine.open());
        assertEquals(0, engine.setAudioParam(param(0, 1), AudioEngine.PARAM_MODE_PLAY));
        // Codec type 0 with RTP intercom: the engine must strip the 12-byte RTP header and play
        // the payload's samples as they are.
        assertEquals(0, engine.setRTPIntercom(true));
        assertEquals(0, engine.startPlay());
        byte[] packet = new byte[12 + 320];
        // 0x80 sets RTP version 2 with no padding, extension or CSRCs, so the header is exactly 12
        // bytes.
        packet[0] = (byte) 0x80;
        for (int i = 12; i < packet.length; i += 2) {
            // Each payload sample is 1000 in little-endian order: 0xE8 then 0x03.
            packet[i] = (byte) 1000;
            packet[i + 1] = (byte) (1000 >> 8);
        }
        // Earlier output from the AAC engine stays in the host, so only samples after this point
        // are compared.
        int before = host.played().length;
        assertEquals(0, engine.inputData(packet, packet.length));
        assertEquals(0, engine.close());
        short[] track = host.played();
        assertArrayEquals(repeated(160, 1000), Arrays.copyOfRange(track, before, track.length));
    }

    @Test
    public void captureEncodesTheMicrophone() {
        // The microphone then returns sample 1000 for every mono frame.
        AudioHost.speak((short) 1000);
        Data encoded = new Data();
        Data captured = new Data();
        AudioEngine engine = recorder(param(1, 1), AudioEngine.RECORDE_DATA_CALLBACK, encoded, captured);
        assertEquals(0, engine.startRecord());
        // One period event makes the recorder read the microphone once, giving one packet per
        // callback.
        AudioHost.notifyPeriod(engine);

        assertArrayEquals(repeated(160, 1000), AudioHost.samples(captured.packets.get(0), 320));
        // 160 samples of 1000 become 160 mu-law bytes of 0xCE.
        assertArrayEquals(bytes(160, 0xCE), encoded.packets.get(0));
        assertEquals(0, engine.stopRecord());
        assertEquals(0, engine.close());

        // A microphone whose every read fails.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        engine = recorder(param(1, 1), AudioEngine.RECORDE_DATA_CALLBACK, encoded);
        // startRecord reports the failed read, and the engine keeps no AudioRecord afterwards.
        assertEquals(-2147483632, engine.startRecord());
        assertNull(AudioHost.record(engine));
        assertEquals(0, engine.close());
    }

    @Test
    public void captureAsRtpPacketsAndInStereo() {
        // Stereo order is left 1000, right -1000; the first engine below is mono and so hears the
        // two values alternately.
        AudioHost.speak((short) 1000, (short) -1000);
        Data rtp = new Data();
        AudioEngine engine = recorder(param(1, 1), AudioEngine.RECORDE_DATA_CALLBACK, rtp);
        assertEquals(0, engine.setRTPIntercom(true));
        assertEquals(0, engine.startRecord());
        AudioHost.notifyPeriod(engine);
        // Two period events give two RTP packets.
        AudioHost.notifyPeriod(engine);
        assertEquals(0, engine.close());

        assertEquals(2, rtp.packets.size());
        for (int sequence = 0; sequence < 2; sequence++) {
            byte[] packet = rtp.packets.get(sequence);
            // A 12-byte RTP header plus 160 one-byte G.711 samples.
            assertEquals(12 + 160, packet.length);
            assertEquals((byte) 0x80, packet[0]);
            // Second byte 0: marker clear and payload type 0.
            assertEquals(0, packet[1]);
            // The low byte of the sequence number counts up from 0, one per packet.
            assertEquals(sequence, packet[3]);
        }

        Data left = new Data();
        Data right = new Data();
        Data encoded = new Data();
        // Codec 2 in stereo: encoded data goes to the first callback, left-channel PCM to the next
        // type, and right-channel PCM to CAPTURE_DATA_CALLBACK_EX.
        engine = recorder(param(2, 2), AudioEngine.RECORDE_DATA_CALLBACK, encoded, left);
        assertEquals(0, engine.setAudioCallBack(right, AudioEngine.CAPTURE_DATA_CALLBACK_EX));
        assertEquals(0, engine.startRecord());
        AudioHost.notifyPeriod(engine);
        assertEquals(0, engine.close());

        assertArrayEquals(repeated(160, 1000), AudioHost.samples(left.packets.get(0), 320));
        assertArrayEquals(repeated(160, -1000), AudioHost.samples(right.packets.get(0), 320));
        // Only the left channel is encoded: 160 bytes of 0xFA, the A-law code for 1000.
        assertArrayEquals(bytes(160, 0xFA), encoded.packets.get(0));
    }

    @Test
    public void intercomSettings() {
        AudioHost.speak((short) 1000);
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        AudioEngine engine = new AudioEngine(AudioEngine.CAE_INTERCOM);
        Data amer = new Data();
        assertEquals(0, engine.open());
        // The AEC type and both directions' parameters are set before anything starts.
        assertEquals(0, engine.setAECType(0));
        assertEquals(0, engine.setAudioParam(param(1, 1), AudioEngine.PARAM_MODE_PLAY));
        assertEquals(0, engine.setAudioParam(param(1, 1), AudioEngine.PARAM_MODE_RECORDE));
        assertEquals(0, engine.setAudioCallBack(amer, AudioEngine.INTERCOM_PCMDATA_CALLBACK));
        // The real AEC type is not available until playing and recording have started.
        assertEquals(-2147483628, engine.getRealAECType());
        assertEquals(0, engine.startPlay());
        assertEquals(0, engine.startRecord());

        // The engine reports its AudioRecord's session id as the AEC session.
        assertEquals(AudioHost.record(engine).getAudioSessionId(), engine.getAECSessionID());
        assertEquals(1, engine.getRealAECType());
        assertEquals(0, engine.setIntercomType(0));
        assertEquals(0, engine.getIntercomType());

        // Volume 50 halves each sample, so 32124 becomes 16062 in the track.
        assertEquals(0, engine.setVolume(50));
        assertEquals(0, engine.inputData(bytes(160, 0x80), 160));
        assertArrayEquals(repeated(160, ULAW_80 / 2), host.played());

        // Taken before the switch, since changing to music output leaves this voice-call track
        // uninitialised.
        AudioTrack voiceCall = AudioHost.track(engine);
        // Music output turns the speakerphone on and the mode to normal; voice-call output
        // reverses both.
        assertEquals(0, engine.setSpeakerType(audioManager, AudioEngine.SPEAKER_MUSIC));
        assertEquals(AudioTrack.STATE_UNINITIALIZED, voiceCall.getState());
        assertTrue(audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertEquals(0, engine.setSpeakerType(audioManager, AudioEngine.SPEAKER_VOICE_CALL));
        assertFalse(audioManager.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_CALL, audioManager.getMode());

        // Recording now feeds the intercom PCM callback with the raw microphone samples.
        AudioHost.notifyPeriod(engine);
        assertArrayEquals(repeated(160, 1000), AudioHost.samples(amer.packets.get(0), 320));
        assertEquals(0, engine.close());
    }
}
