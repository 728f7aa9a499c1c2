/*
 * Carries the settings handed to the codec; every field starts at 0 until the caller sets it.
 */
package com.hikvision.audio;

/**
 * 音频编解码参数
 */
public class AudioCodecParam {
    public int nCodecType = 0; // 编码类型
    public int nVolume = 0; // 音量
    public int nChannel = 0; // 通道数
    public int nBitWidth = 0; // 采样精度
    public int nSampleRate = 0; // 采样点
    public int nBitRate = 0; // 码率
}
