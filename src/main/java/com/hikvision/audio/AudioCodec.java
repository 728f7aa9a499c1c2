/*
 * Wraps the native audio codec library. The static block loads the library once, when the class is
 * first initialised, so a missing library makes the class fail to initialise rather than failing a
 * single call. Every method forwards straight to native code with the caller's buffers. The class
 * and its constructor are package-private, so only the audio package creates instances.
 */
package com.hikvision.audio;

/**
 * 音频编解码接口，由AudioEngine、AudioPlayer、AudioRecoder共用
 */
final class AudioCodec {

    static {
        // The native codec library holds the entry points of the methods below.
        System.loadLibrary("AudioCodec");
    }

    AudioCodec() {
    }

    public native int release();

    public native int openAudioDecoder(int codecType);

    public native int openAudioEncoder(int codecType);

    public native int decodeAudioData(byte[] inData, int inLength, byte[] outData, boolean isPcm);

    public native int encodeAudioData(byte[] inData, int inLength, byte[] outData);

    public native int encodeAudioDataWithRef(byte[] inData, int inLength, byte[] refData, int refLength, byte[] outData);

    public native int muxAudioData(byte[] inData, int inLength, byte[] outData);

    public native int demuxAudioData(byte[] inData, int inLength, byte[] outData);

    public native void setAudioParam(AudioCodecParam param);

    public native int openAMer();

    public native int setAecRefIndex(int index);

    public native int setWriteFile(boolean write);

    public native int setVolume(int volume);

    public native int setIntercomType(int type);

    public native int getIntercomType();

    public native int openAecHF();

    public native int openAGC();

    public native int setFastDenoiseMode(boolean fast);

    public native int setRTPIntercom(boolean rtp);
}
