package hik.common.isms.hpsclient;

import android.support.annotation.Keep;

/**
 * 私有业务数据接收回调类
 */
@Keep
public interface HPSDataCallback {

    /**
     * 接收数据回调
     *
     * @param nSessionID 回话ID
     * @param IDataType  {@link HPSClient}
     * @param pNetData   数据
     * @param nLen       数据大小
     */
    void onHPSStreamData(int nSessionID, int IDataType, byte[] pNetData, int nLen);

    /**
     * 取流状态回调
     *
     * @param nSessionID 回话ID
     * @param iMsgType   状态类型
     * @param iMsg       状态码
     */
    void onHPSException(int nSessionID, int iMsgType, int iMsg);

}
