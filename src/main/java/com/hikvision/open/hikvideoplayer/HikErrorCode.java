package com.hikvision.open.hikvideoplayer;

import android.support.annotation.Keep;

import hik.common.isms.hpsclient.HPSErrorCode;

/**
 * 错误码类
 */
@Keep
public interface HikErrorCode extends HPSErrorCode {
}
