/*
 * Static entry points: initLib sets the player's log flag and initializes the shared native
 * client, finish tears that client down, and each provide call builds a new player, optionally
 * bound to a SurfaceTexture.
 */
package com.hikvision.open.hikvideoplayer;

import android.graphics.SurfaceTexture;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import hik.common.isms.hpsclient.HPSClient;

/**
 * 创建播放库实例，播放库初始化
 */
@Keep
public class HikVideoPlayerFactory {


    /**
     * 播放库初始化,调用其他接口前必须先调用该方法
     * @param dirPath   播放库打印日志绝对路径
     * @param isDebug   是否debug模式
     * @return          初始化结果
     */
    public static boolean initLib(@Nullable String dirPath, boolean isDebug) {
        // The flag is stored before native init, so it stays set even when initialization returns
        // false.
        HikVideoPlayerImpl.logEnabled = isDebug;
        return HPSClient.getIns().initLib(isDebug);
    }

    /**
     * 反初始化
     * @return  true:成功, false:失败
     */
    public static boolean finish() {
        return HPSClient.getIns().finishLib();
    }

    /**
     * 创建播放实例
     * @return 实例句柄
     */
    public static HikVideoPlayer provideHikVideoPlayer() {
        return new HikVideoPlayerImpl();
    }

    public static HikVideoPlayer provideHikVideoPlayer(SurfaceTexture surfaceTexture) {
        return new HikVideoPlayerImpl(surfaceTexture);
    }
}
