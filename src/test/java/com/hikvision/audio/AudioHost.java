/*
 * Gives the audio tests a view of the platform's audio side. An instance collects every byte
 * written to any AudioTrack. The static helpers set what an AudioRecord reads, fire the record's
 * position event, and reach into an engine's private recorder and player by reflection. They also
 * turn little-endian bytes into samples. The reflection helpers depend on the engine's field
 * names, so renaming those fields breaks them.
 */
package com.hikvision.audio;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The platform's audio side: what AudioTracks are given to play, and a microphone. */
public class AudioHost implements ShadowAudioTrack.OnAudioDataWrittenListener {
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();

    public AudioHost() {
        // Registered for all tracks, so writes from every engine in the test land in one buffer,
        // in write order.
        ShadowAudioTrack.addAudioDataListener(this);
    }

    @Override
    public synchronized void onAudioDataWritten(AudioTrack audioTrack, byte[] audioData, AudioFormat format) {
        played.write(audioData, 0, audioData.length);
    }

    /** The 16-bit samples played so far. */
    public synchronized short[] played() {
        return samples(played.toByteArray(), played.size());
    }

    /** The microphone hears these samples over and over (left and right in turn for stereo). */
    public static void speak(final short... samples) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // i + 1 < sizeInBytes leaves a trailing odd byte untouched; samples cycle by frame
                // index, e.g. speak(1000, -1000) fills bytes E8 03 18 FC and repeats.
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    short sample = samples[i / 2 % samples.length];
                    audioData[offsetInBytes + i] = (byte) sample;
                    audioData[offsetInBytes + i + 1] = (byte) (sample >> 8);
                }
                // Every read claims the full requested size, so the recorder never sees a short
                // read.
                return sizeInBytes;
            }
        });
    }

    /**
     * Plays the platform's part for the engine's recorder: the audio system's new-position event,
     * then the main looper, so the recorder's own listener reads the microphone.
     */
    public static void notifyPeriod(AudioEngine engine) {
        AudioRecord record = record(engine);
        // The event code is read from the platform class, so it matches the SDK in use.
        int newPosition = ReflectionHelpers.getStaticField(AudioRecord.class, "NATIVE_EVENT_NEW_POS");
        // postEventFromNative posts to the record's handler, and idling the main looper then runs
        // the listener; the record must already exist, so this comes after startRecord.
        ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(record)),
                ClassParameter.from(int.class, newPosition), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's AudioRecord. */
    public static AudioRecord record(AudioEngine engine) {
        // Follows mAudioRecoder, then mAudioRecorder; the same two-step lookup serves track()
        // through mAudioPlayer.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "mAudioRecoder"), "mAudioRecorder");
    }

    /** The engine's AudioTrack. */
    public static AudioTrack track(AudioEngine engine) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "mAudioPlayer"), "mAudioPlayer");
    }

    public static short[] samples(byte[] pcm, int length) {
        // An odd length drops the last byte; e.g. bytes E8 03 give one sample, 1000.
        short[] samples = new short[length / 2];
        ByteBuffer.wrap(pcm, 0, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }
}
