package com.hikvision.audio;

/**
 * 音频模块回调基类，AudioEngineCallBack中的各回调接口均继承此接口
 */
public interface AudioBaseCallBack {
}
