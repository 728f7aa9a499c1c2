package hik.common.isms.hpsclient;

import android.support.annotation.Keep;

/**
 * 私有业务对讲回调接口类
 */
@Keep
public interface HPSVoiceDataCallBack {

    /**
     * 接收数据回调
     *
     * @param nSessionID 回话ID
     * @param IDataType  {@link HPSClient}
     * @param pNetData   数据
     * @param nLen       数据大小
     */
    void onHPSVoiceData(int nSessionID, int IDataType, byte[] pNetData, int nLen);

    /**
     * 取流状态回调
     *
     * @param nSessionID 回话ID
     * @param iMsgType   状态类型
     * @param iMsg       状态码
     */
    void onHPSVoiceException(int nSessionID, int iMsgType, int iMsg);

}
