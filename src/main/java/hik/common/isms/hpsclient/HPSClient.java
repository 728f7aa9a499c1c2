package hik.common.isms.hpsclient;

import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * 私有业务Android客户端
 */
@Keep
public class HPSClient {
    /**
     * These message codes run from 0x01 to 0x09 with no gaps. They are fixed numbers shared with
     * the native library, not Java ordinals.
     */
    public static final int HPS_MSGOPT_SERVER_TCP_ADDR = 0x01;/*服务器TCP传输方式IP地址*/
    public static final int HPS_MSGOPT_NOT_SUPPORT_TRANS_PS = 0x02;/*服务器不支持TCP传流方式*/
    public static final int HPS_MSGOPT_OPEN_TRANS_PS_FAIL = 0x03;/*打开RTSP传输线程失败*/
    public static final int HPS_MSGOPT_DEVICE_CHANGED_ENCODE = 0x04;/*设备编码格式由H265转为H264*/
    public static final int HPS_MSGOPT_SEND_HEARTBEAT_FAIL = 0x05;/*发送心跳包失败*/
    public static final int HPS_MSGOPT_NOT_TRANS_PS_STREAM = 0x06;/*未传输PS流*/
    public static final int HPS_MSGOPT_RECV_MSG_FROM_SERVER = 0x07;/*接收到私有信息*/
    public static final int HPS_MSGOPT_RECV_SERVER_HEAD = 0x08;/*接收到Server:header*/
    public static final int HPS_MSGNOTIFY_RECV_MSG_FROM_SERVER = 0x09;/*接收到私有信息通知*/


    /*stream推流回调流类型*/
    public static final int STREAM_HEAD = 1;/*流格式头*/
    public static final int STREAM_DATA = 2;/*流数据*/
    /**
     * The values jump from 2 to 10 and from 12 to 18 and 100. They must equal the IDataType values
     * the native library passes to the data callbacks, so they cannot be renumbered.
     */
    public static final int STREAM_SDP = 10;/*当前sessiond的sdp信息*/
    public static final int STREAM_ALL_FRAME_INDEX = 11;/*全部帧索引信息*/
    public static final int STREAM_SINGLE_FRAME_INFO = 12;/*当前帧索引信息,该帧刚送出*/
    public static final int VOICE_DATA = 18;/*对讲音频数据*/
    public static final int STREAM_PLAYBACK_FINISH = 100;/*回放结束*/
    /*stream推流回调流类型结束*/

    /*流传输模式*/
    public static final int RTPRTSP_TRANSMODE = 0x9000;/*RTSP over HTTP*/
    /**
     * The transmission modes are consecutive codes 0x9000 to 0x9004, that is 36864 to 36868.
     */
    public static final int RTPTCP_TRANSMODE = 0x9001;/*RTP over TCP*/
    public static final int RTPUDP_TRANSMODE = 0x9002;/*RTP over UDP*/
    public static final int RTPTCP_INITIATIVE_TRANSMODE = 0x9003;/*播放侧作为服务器*/
    public static final int RTPTCP_PASSITIVE_TRANSMODE = 0x9004;/*播放侧作为客户端*/

    /*加载不同的so库*/
    static {
        // On API 21 and 22 crypto and ssl are not loaded here. On every other version they load
        // first, so they are already in the process when the later libraries load.
        int iVersion = Build.VERSION.SDK_INT;
        if (iVersion != Build.VERSION_CODES.LOLLIPOP && iVersion != Build.VERSION_CODES.LOLLIPOP_MR1) {
            System.loadLibrary("crypto");
            System.loadLibrary("ssl");
        }
        // The order is hpr, HPSClient, SystemTransform, then HPSClientSDK. These loads run on the
        // first use of the class, which is normally getIns, before any native call.
        System.loadLibrary("hpr");
        System.loadLibrary("HPSClient");
        System.loadLibrary("SystemTransform");
        System.loadLibrary("HPSClientSDK");
    }

    /**
     * 单例模式，保证只有一个实例
     */
    private static class HPSClientHolder {
        /**
         * The holder creates the instance lazily on the first getIns call. Class initialization
         * makes this thread-safe without locking.
         */
        private static final HPSClient pInstance = new HPSClient();
    }

    /**
     * 创建实例
     *
     * @return HPSClient实例
     */
    public static HPSClient getIns() {
        return HPSClientHolder.pInstance;
    }

    /*私有构造函数*/
    private HPSClient() {

    }


    /**
     * 初始化库
     *
     * @param isLogEnable  日志开启
     * @return true 成功, false 失败
     */
    public native boolean initLib(boolean isLogEnable);

    /**
     * 结束库
     *
     * @return true 成功, false 失败
     */
    public native boolean finishLib();

    /**
     * 获取上一次错误码
     *
     * @param iSession sessionID
     * @return 错误码
     */
    public native int getLastError(int iSession);

    /**
     * 创建实例
     *
     * @return session id
     */
    public native int createSession();


    /**
     * Throws NullPointerException with the given message instead of letting a null reach native
     * code. It returns the reference unchanged.
     */
    private <T> T checkNotNull(T reference, @Nullable String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }

        return reference;
    }

    private String checkStringNotNull(String reference, @Nullable String errorMessage) {
        // An empty string is rejected like null, so both "" and null throw NullPointerException.
        if (TextUtils.isEmpty(reference)) {
            throw new NullPointerException(errorMessage);
        }

        return reference;
    }

    /**
     * 开始实况播放
     *
     * @param iSessionID sessionID
     * @param iCallBack  SDK回调接口
     * @param pUrl       播放URL
     * @param pServerUrl 解密信息/平台ID
     * @return 成功:true 失败:false
     */
    public boolean startRealPlay(int iSessionID, HPSDataCallback iCallBack, String pUrl, String pServerUrl) {
        // A missing callback or URL throws instead of returning false, so callers get an
        // exception, not a failed result.
        checkNotNull(iCallBack, "HPSDataCallback can`t is null!");
        checkStringNotNull(pUrl, "RealPlay url can`t is empty!");

        // The server string is optional. Null or empty sends length 0; otherwise the length counts
        // UTF-16 chars, so "abc" gives 3.
        int len = 0;
        if (!TextUtils.isEmpty(pServerUrl)) {
            len = pServerUrl.length();
        }

        // This goes to the private native overload, which takes the length explicitly.
        return startRealPlay(iSessionID, iCallBack, pUrl, pServerUrl, len);

    }

    /**
     * 开始实况播放
     *
     * @param iSessionID sessionID
     * @param iCallBack  SDK回调接口
     * @param pUrl       播放URL
     * @param pServerUrl 解密信息/平台ID
     * @param iServerLen 解密信息/平台IDd长度
     * @return 成功:true 失败:false
     */
    private native boolean startRealPlay(int iSessionID, HPSDataCallback iCallBack, String pUrl, String pServerUrl, int iServerLen);


    /**
     * 发起回放播放请求
     *
     * @param iSessionID        回话ID
     * @param iCallBack         SDK回调接口
     * @param pRequestUrl       回放URL
     * @param pServerUrl        解密信息/平台ID
     * @param pPlayBackAbsBegin 开始时间
     * @param pPlayBackAbsEnd   结束时间
     * @return 成功:true 失败:false
     */
    public boolean playbackByTime(int iSessionID, HPSDataCallback iCallBack, String pRequestUrl, String pServerUrl, AbsTime pPlayBackAbsBegin, AbsTime pPlayBackAbsEnd) {
        // The AbsTime arguments are only null-checked here; their field values are not
        // range-checked.
        checkNotNull(iCallBack, "HPSDataCallback can`t is null!");
        checkStringNotNull(pRequestUrl, "Playback url can`t is empty!");
        checkNotNull(pPlayBackAbsBegin, "From time  can`t is null!");
        checkNotNull(pPlayBackAbsEnd, "To time url can`t is null!");

        // Same rule as real play: null or empty server string gives length 0.
        int len = 0;
        if (!TextUtils.isEmpty(pServerUrl)) {
            len = pServerUrl.length();
        }

        return playbackByTime(iSessionID, iCallBack, pRequestUrl, pServerUrl, len, pPlayBackAbsBegin, pPlayBackAbsEnd);
    }

    /**
     * 发起回放播放请求
     *
     * @param iSessionID        回话ID
     * @param iCallBack         SDK回调接口
     * @param pRequestUrl       回放URL
     * @param pServerUrl        解密信息/平台ID
     * @param pPlayBackAbsBegin 开始时间
     * @param pPlayBackAbsEnd   结束时间
     * @return 成功:true 失败:false
     */
    private native boolean playbackByTime(int iSessionID, HPSDataCallback iCallBack, String pRequestUrl, String pServerUrl, int len, AbsTime pPlayBackAbsBegin, AbsTime pPlayBackAbsEnd);

    /**
     * 发起回放播放请求
     *
     * @param iSessionID        回话ID
     * @param iCallBack         SDK回调接口
     * @param pRequestUrl       回放URL
     * @param pServerUrl        解密信息/平台ID
     * @param pPlayBackAbsBegin 开始时间
     * @param pPlayBackAbsEnd   结束时间
     * @return 成功:true 失败:false
     */
    public boolean playbackByTimeEx(int iSessionID, HPSDataCallback iCallBack, String pRequestUrl, String pServerUrl, String pPlayBackAbsBegin, String pPlayBackAbsEnd) {
        checkNotNull(iCallBack, "HPSDataCallback can`t is null!");
        checkStringNotNull(pRequestUrl, "Playback url can`t is empty!");
        // Time strings must be non-empty, but their format is not checked on this side.
        checkStringNotNull(pPlayBackAbsBegin, "From time can`t is empty!");
        checkStringNotNull(pPlayBackAbsEnd, "To time can`t is empty!");

        int len = 0;
        if (!TextUtils.isEmpty(pServerUrl)) {
            len = pServerUrl.length();
        }

        return playbackByTimeEx(iSessionID, iCallBack, pRequestUrl, pServerUrl, len, pPlayBackAbsBegin, pPlayBackAbsEnd);
    }

    /**
     * 发起回放播放请求
     *
     * @param iSessionID        回话ID
     * @param iCallBack         SDK回调接口
     * @param pRequestUrl       回放URL
     * @param pServerUrl        解密信息/平台ID
     * @param pPlayBackAbsBegin 开始时间
     * @param pPlayBackAbsEnd   结束时间
     * @return 成功:true 失败:false
     */
    private native boolean playbackByTimeEx(int iSessionID, HPSDataCallback iCallBack, String pRequestUrl, String pServerUrl, int len, String pPlayBackAbsBegin, String pPlayBackAbsEnd);

    /**
     * 停止播放
     *
     * @param iSessionID 回话ID
     * @return 成功:true 失败:false
     */
    public native boolean stop(int iSessionID);

    /**
     * 暂停播放
     *
     * @param iSessionID 回话ID
     * @return 成功:true 失败:false
     */
    public native boolean pause(int iSessionID);

    /**
     * 恢复播放
     *
     * @param iSessionID 回话ID
     * @return 成功:true 失败:false
     */
    public native boolean resume(int iSessionID);

    /**
     * 改变播放速率
     *
     * @param iSessionID 回话ID
     * @param fRate      播放速率
     * @return 成功:true 失败:false
     */
    public native boolean changeRate(int iSessionID, float fRate);

    /**
     * 销毁实例
     *
     * @param iSessionID 回话ID
     * @return 销毁实例是否成功
     */
    public native boolean destroySession(int iSessionID);

    /**
     * 配置Session参数
     *
     * @param iSessionID 回话ID
     * @param iTimeout   超时时间
     * @return 配置成功:true 失败:false
     */
    public native boolean setRtspTimeout(int iSessionID, int iTimeout);


    /**
     * 强制I帧
     *
     * @param iSessionID 回话ID
     * @return 成功:true 失败:false
     */
    public native boolean forceIFrame(int iSessionID);


    /**
     * 设置播放模式
     *
     * @param iSessionID 回话ID
     * @param uiMode     模式
     * @return 成功:true 失败:false
     */
    public native boolean setExtractFrame(int iSessionID, int uiMode);

    /**
     * 按绝对时间定位播放
     *
     * @param iSessionID     回话ID
     * @param pAbsRandomTime 定位时间
     * @param pMaxAbsTime    最大时间
     * @return 成功:true 失败:false
     */
    public native boolean randomPlayByAbs(int iSessionID, AbsTime pAbsRandomTime, AbsTime pMaxAbsTime);

    /**
     * 获取音频信息
     *
     * @param iSessionID 回话ID
     * @param pInfo      音频参数
     * @return 成功:true 失败:false
     */
    public native boolean getAudioInfo(int iSessionID, AudioParam pInfo);

    /**
     * 请求SDK连接目标设备开始进行语音对讲
     *
     * @param iSessionID 回话ID
     * @param pCB        SDK回调接口类
     * @param csUrl      访问命令字符串
     * @param pcServerId 服务器ID
     * @return True成功 False失败
     */
    public boolean startVoiceTalk(int iSessionID, HPSVoiceDataCallBack pCB, String csUrl, String pcServerId) {
        // Callback and URL are required. The server ID is optional and sends length 0 when null or
        // empty.
        checkNotNull(pCB, "HPSVoiceDataCallBack can`t is empty!");
        checkStringNotNull(csUrl, "VoiceTalk url can`t is empty!");

        int len = 0;
        if (!TextUtils.isEmpty(pcServerId)) {
            len = pcServerId.length();
        }

        return startVoiceTalk(iSessionID, pCB, csUrl, pcServerId, len);
    }

    /**
     * 请求SDK连接目标设备开始进行语音对讲
     *
     * @param iSessionID 回话ID
     * @param pCB        SDK回调接口类
     * @param csUrl      访问命令字符串
     * @param pcServerId 服务器ID
     * @return True成功 False失败
     */
    private native boolean startVoiceTalk(int iSessionID, HPSVoiceDataCallBack pCB, String csUrl, String pcServerId, int len);

    /**
     * 发送音频数据
     *
     * @param iSessionID 回话ID
     * @param pSoundBuf  音频数据
     * @param dwDataSize 数据大小
     * @return True 成功 False失败
     */
    public native boolean sendVoiceData(int iSessionID, byte[] pSoundBuf, int dwDataSize);

    /**
     * 回调方式录像
     *
     * @param iSessionID 回话ID
     * @param filename   录像文件地址
     * @return True 成功 False失败
     */
    public native boolean recordStream(int iSessionID, String filename);

}
