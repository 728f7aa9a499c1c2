package hik.common.isms.hpsclient;

import android.support.annotation.Keep;

/**
 * 音频参数
 */
@Keep
public class AudioParam {
    /**
     * 设备音频编码类型
     */
    public int encodeType = 0;
}
