/*
 * Lazily created singleton over a native conversion library: createHandle returns a long handle,
 * and each other native method takes that handle. The class's native libraries load once, before
 * any of these calls can run.
 */
package com.hikvision.open.hikvideoplayer;

/**
 * 格式转换接口
 */
final class HikFormatConversion {

    static {
        // Runs once, at class initialization; if any library fails to load, the class fails to
        // initialize and no native call is possible.
        System.loadLibrary("FormatConversion");
        System.loadLibrary("MediaACodec");
        System.loadLibrary("MediaAssistant");
        System.loadLibrary("MediaExtractor");
        System.loadLibrary("MediaMuxer");
        System.loadLibrary("MediaPostProc");
        System.loadLibrary("MediaVDecode");
        System.loadLibrary("MediaVEncode");
        System.loadLibrary("FormatConversionSDK");
    }

    /**
     * INSTANCE is built only when getInstance first touches this holder, and class-init locking
     * makes that one-time construction thread-safe.
     */
    private static class InstanceHolder {
        private static final HikFormatConversion INSTANCE = new HikFormatConversion();
    }

    private HikFormatConversion() {
    }

    public static HikFormatConversion getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public native long createHandle();

    public native boolean destroyHandle(long handle);

    public native boolean start(long handle, byte[] sei, String cFileName);

    public native boolean stop(long handle);

    public native boolean inputSourceData(long handle, byte[] streamData, int length);

}
