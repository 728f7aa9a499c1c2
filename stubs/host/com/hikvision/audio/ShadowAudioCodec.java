/*
 * Stand-in for AudioCodec's native codec library, which can't be had here (see the README). A
 * Robolectric shadow that does the small codecs for real: type 0 is 16-bit PCM, 1 is G.711 mu-law
 * and 2 is G.711 A-law; other types are refused. Echo cancelling and gain control are not rebuilt:
 * their switches are only kept.
 */
package com.hikvision.audio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.hikvision.audio.AudioCodec")
public class ShadowAudioCodec {

    /** AudioEngine's codes: the feature is not supported, or the codec is not open. */
    private static final int NOT_SUPPORTED = -2147483647;
    private static final int NOT_OPEN = -2147483644;
    private static final int BAD_VALUE = -2147483645;
    /** RTP payload types by codec type: dynamic for PCM, 0 for mu-law, 8 for A-law. */
    private static final int[] PAYLOAD_TYPES = {96, 0, 8};

    private int decoder = -1;
    private int encoder = -1;
    private int volume = 100;
    private int intercomType = 1;
    private int sequence;
    private int timestamp;
    private final Map<String, Object> settings = new HashMap<>();

    @Implementation
    protected int release() {
        decoder = -1;
        encoder = -1;
        settings.clear();
        return 0;
    }

    @Implementation
    protected int openAudioDecoder(int codecType) {
        if (codecType < 0 || codecType > 2) {
            return NOT_SUPPORTED;
        }
        decoder = codecType;
        return 0;
    }

    @Implementation
    protected int openAudioEncoder(int codecType) {
        if (codecType < 0 || codecType > 2) {
            return NOT_SUPPORTED;
        }
        encoder = codecType;
        return 0;
    }

    /** Returns the bytes of 16-bit little-endian PCM written, at the volume set. */
    @Implementation
    protected int decodeAudioData(byte[] inData, int inLength, byte[] outData, boolean isPcm) {
        int type = isPcm ? 0 : decoder;
        if (type < 0) {
            return NOT_OPEN;
        }
        int written = 0;
        int step = type == 0 ? 2 : 1;
        for (int i = 0; i + step <= inLength && written + 2 <= outData.length; i += step) {
            int sample = type == 0 ? (short) ((inData[i] & 0xFF) | (inData[i + 1] << 8))
                    : type == 1 ? ulawToLinear(inData[i]) : alawToLinear(inData[i]);
            sample = sample * volume / 100;
            outData[written++] = (byte) sample;
            outData[written++] = (byte) (sample >> 8);
        }
        return written;
    }

    @Implementation
    protected int encodeAudioData(byte[] inData, int inLength, byte[] outData) {
        if (encoder < 0) {
            return NOT_OPEN;
        }
        if (encoder == 0) {
            int length = Math.min(inLength, outData.length);
            System.arraycopy(inData, 0, outData, 0, length);
            return length;
        }
        int written = 0;
        for (int i = 0; i + 2 <= inLength && written < outData.length; i += 2) {
            int sample = (short) ((inData[i] & 0xFF) | (inData[i + 1] << 8));
            outData[written++] = encoder == 1 ? linearToUlaw(sample) : linearToAlaw(sample);
        }
        return written;
    }

    /** The reference channel is for echo cancelling, which is not rebuilt: the main input is encoded. */
    @Implementation
    protected int encodeAudioDataWithRef(byte[] inData, int inLength, byte[] refData, int refLength, byte[] outData) {
        return encodeAudioData(inData, inLength, outData);
    }

    /** Puts a 12-byte RTP header before the data. */
    @Implementation
    protected int muxAudioData(byte[] inData, int inLength, byte[] outData) {
        if (encoder < 0) {
            return NOT_OPEN;
        }
        if (inLength + 12 > outData.length) {
            return BAD_VALUE;
        }
        int ssrc = System.identityHashCode(this);
        byte[] header = {(byte) 0x80, (byte) PAYLOAD_TYPES[encoder], (byte) (sequence >> 8), (byte) sequence,
                (byte) (timestamp >> 24), (byte) (timestamp >> 16), (byte) (timestamp >> 8), (byte) timestamp,
                (byte) (ssrc >> 24), (byte) (ssrc >> 16), (byte) (ssrc >> 8), (byte) ssrc};
        System.arraycopy(header, 0, outData, 0, 12);
        System.arraycopy(inData, 0, outData, 12, inLength);
        sequence = (sequence + 1) & 0xFFFF;
        timestamp += encoder == 0 ? inLength / 2 : inLength;
        return inLength + 12;
    }

    /** Takes the RTP header off again; negative for what is no RTP packet. */
    @Implementation
    protected int demuxAudioData(byte[] inData, int inLength, byte[] outData) {
        if (inLength < 12 || (inData[0] & 0xC0) != 0x80) {
            return BAD_VALUE;
        }
        int headerLength = 12 + 4 * (inData[0] & 0x0F);
        int length = inLength - headerLength;
        if (length < 0 || length > outData.length) {
            return BAD_VALUE;
        }
        System.arraycopy(inData, headerLength, outData, 0, length);
        return length;
    }

    @Implementation
    protected void setAudioParam(AudioCodecParam param) {
        settings.put("param", param);
    }

    @Implementation
    protected int setVolume(int nVolume) {
        if (nVolume < 0 || nVolume > 100) {
            return BAD_VALUE;
        }
        volume = nVolume;
        return 0;
    }

    @Implementation
    protected int setIntercomType(int type) {
        intercomType = type;
        return 0;
    }

    @Implementation
    protected int getIntercomType() {
        return intercomType;
    }

    @Implementation
    protected int openAMer() {
        return keep("AMer", true);
    }

    @Implementation
    protected int setAecRefIndex(int index) {
        return keep("aecRefIndex", index);
    }

    @Implementation
    protected int setWriteFile(boolean write) {
        return keep("writeFile", write);
    }

    @Implementation
    protected int openAecHF() {
        return keep("AecHF", true);
    }

    @Implementation
    protected int openAGC() {
        return keep("AGC", true);
    }

    @Implementation
    protected int setFastDenoiseMode(boolean fast) {
        return keep("fastDenoise", fast);
    }

    @Implementation
    protected int setRTPIntercom(boolean rtp) {
        return keep("RTP", rtp);
    }

    private int keep(String setting, Object value) {
        settings.put(setting, value);
        return 0;
    }

    /** G.711 mu-law: sign, 3-bit segment and 4-bit step of the biased magnitude (ones' complement), all bits inverted. */
    private static byte linearToUlaw(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(sample < 0 ? -sample - 1 : sample, 32635) + 0x84;
        int segment = 7;
        while (segment > 0 && (magnitude & (0x80 << segment)) == 0) {
            segment--;
        }
        return (byte) ~(sign | (segment << 4) | ((magnitude >> (segment + 3)) & 0x0F));
    }

    private static int ulawToLinear(byte code) {
        int bits = ~code & 0xFF;
        int magnitude = ((((bits & 0x0F) << 3) + 0x84) << ((bits >> 4) & 0x07)) - 0x84;
        return (bits & 0x80) != 0 ? -magnitude : magnitude;
    }

    /** G.711 A-law: sign (1 = positive), 3-bit segment and 4-bit step of the 13-bit magnitude (ones' complement), even bits inverted. */
    private static byte linearToAlaw(int sample) {
        int magnitude = (sample < 0 ? -sample - 1 : sample) >> 3;
        int segment = 0;
        while (segment < 7 && magnitude >= (32 << segment)) {
            segment++;
        }
        int step = segment == 0 ? magnitude >> 1 : (magnitude >> segment) & 0x0F;
        return (byte) (((sample >= 0 ? 0x80 : 0) | (segment << 4) | step) ^ 0x55);
    }

    private static int alawToLinear(byte code) {
        int bits = (code ^ 0x55) & 0xFF;
        int segment = (bits >> 4) & 0x07;
        int step = bits & 0x0F;
        int magnitude = (segment == 0 ? (step << 1) + 1 : ((step << 1) + 33) << (segment - 1)) << 3;
        return (bits & 0x80) != 0 ? magnitude : -magnitude;
    }
}
