package com.hikvision.open.hikvideoplayer;

import android.graphics.SurfaceTexture;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import hik.common.isms.hpsclient.AbsTime;

/**
 * 视频播放接口类
 */
@Keep
public interface HikVideoPlayer {

    /**
     * 获取版本号
     * @return 完整版本号
     */
    String getVersion();

    /**
     * 获取错误码
     * @return 错误码
     */
    int getLastError();

    /**
     * 设置播放器显示窗口
     * @param surfaceTexture SurfaceTexture
     */
    void setSurfaceTexture(@NonNull SurfaceTexture surfaceTexture);

    /**
     * 选择是否使用硬解解码
     * @param state true:硬解;false:软解
     */
    void setHardDecodePlay(boolean state);

    /**
     * 设置是否开启智能帧播放(快速模式)
     * @param smartDetect 是否开始: true:快速模式;false:原速模式
     */
    void setSmartDetect(boolean smartDetect);

    /**
     * 启动预览
     * @param url      取流地址
     * @param callback 取流回调
     * @return true:调用方法成功,但可能播放失败
     */
    boolean startRealPlay(@NonNull String url, @NonNull HikVideoPlayerCallback callback);

    /**
     * 启动回放
     * @param url       回放地址
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param callback  回放回调
     * @return true:调用方法成功,但可能播放失败
     */
    @Deprecated
    boolean startPlayback(@NonNull String url, @NonNull AbsTime startTime, @NonNull AbsTime endTime, @NonNull HikVideoPlayerCallback callback);

    /**
     * 启动回放
     * @param url       回放地址
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param callback  回放回调
     * @return true:调用方法成功,但可能播放失败
     */
    boolean startPlayback(@NonNull String url, @NonNull String startTime, @NonNull String endTime, @NonNull HikVideoPlayerCallback callback);

    /**
     * 停止播放
     *
     * @return true 成功,false失败
     */
    boolean stopPlay();

    /**
     * 流切换
     * @param url       取流url
     * @param callback  切换回调
     * @return  true:调用方法成功,但可能播放失败
     */
    boolean changeStream(@NonNull String url, @NonNull HikVideoPlayerCallback callback);
    /**
     * 拖动播放
     * @param   time      起始时间
     * @param   callback  拖动回调
     * @return  true:调用方法成功
     */
    @Deprecated
    boolean seekAbsPlayback(@NonNull AbsTime time, @NonNull HikVideoPlayerCallback callback);

    /**
     * 拖动播放
     * @param   time      起始时间
     * @param   callback  拖动回调
     * @return  true:调用方法成功
     */
    boolean seekAbsPlayback(@NonNull String time, @NonNull HikVideoPlayerCallback callback);

    /**
     * 暂停播放
     *
     * @return true 调用成功,false调用失败
     */
    boolean pause();

    /**
     * 恢复播放
     *
     * @return true 调用成功, false 调用失败
     */
    boolean resume();

    /**
     * 语音对讲
     * @param url      取流地址
     * @param callback 对讲回调
     * @return true 调用成功, false 调用失败
     */
    boolean startVoiceTalk(@NonNull String url, @NonNull HikVideoPlayerCallback.VoiceTalkCallback callback);

    /**
     * 停止语音对讲,释放资源
     * @return  true 调用成功, false 调用失败
     */
    boolean stopVoiceTalk();

    /**
     * 开启数字放大
     *
     * @param sourceRect  源区域
     * @param displayRect 显示区域
     */
    boolean openDigitalZoom(@NonNull CustomRect sourceRect, @NonNull CustomRect displayRect);

    /**
     * 关闭数字放大
     */
    boolean closeDigitalZoom();

    /**
     * 设置视频窗口
     * @param surfaceTexture surfaceTexture
     * @return true:成功,false:失败
     */
    boolean setVideoWindow(@Nullable SurfaceTexture surfaceTexture);

    /**
     * 开启/关闭声音
     * @param state true: 开启, false: 关闭
     * @return  true:成功, false:失败
     */
    boolean enableSound(boolean state);

    /**
     * 截屏
     * @param filePath  绝对路径
     * @return  true:设置成功, false:设置失败
     */
    boolean capturePicture(@NonNull String filePath);

    /**
     * 开始录像并设置存储路径
     * @param filePath 录像存储路径
     */
    boolean startRecord(@NonNull String filePath);

    /**
     * 停止录像
     */
    boolean stopRecord();

    /**
     * 获取osd时间
     * @return  时间戳
     */
    long getOSDTime();
}
