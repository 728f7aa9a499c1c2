package com.hikvision.open.hikvideoplayer;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

/**
 * 取流回调类
 */
@Keep
public interface HikVideoPlayerCallback {
    /**
     * 获取Exception回调
     * @param status 状态，见{@link Status}
     * @param iCode 状态信息,不同的{@link Status}对应不同的异常信息
     */
    @WorkerThread
    void onPlayerStatus(@NonNull Status status, int iCode);

    /**
     * 对讲过程回调
     */
    @Keep
    interface VoiceTalkCallback {
        /**
         * 获取Exception回调
         * @param status 状态
         * @param iCode  异常码
         */
        @WorkerThread
        void onTalkStatus(@NonNull Status status, int iCode);
    }

    /**
     * 当前播放状态
     */
    @Keep
    enum Status {
        /**
         * This is passed to onPlayerStatus and onTalkStatus on a worker thread. The meaning of
         * iCode depends on which value comes with it.
         */
        SUCCESS,
        FAILED,
        EXCEPTION,
        FINISH
    }
}
