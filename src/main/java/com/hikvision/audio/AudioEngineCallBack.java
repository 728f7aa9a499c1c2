package com.hikvision.audio;

/**音频模块回调函数类*/

public class AudioEngineCallBack {
	
	/**播放数据回调函数类*/
	public interface PlayDataCallBack  extends AudioBaseCallBack{
		/**播放数据回调函数接口，当配置音频回调类型为播放数据时，会回调此函数*/
		public void onPlayDataCallBack(byte pByte[], int pLength);
	}
	
	/**编码后数据回调函数类*/
	public interface RecordDataCallBack extends AudioBaseCallBack{
		/**编码后数据回调函数接口，当配置音频回调类型为编码后数据时，会回调此函数*/
		public void onRecordDataCallBack(byte pByte[], int pLength);
	}

	/**原始数据回调函数类*/
	public interface CaptureDataCallBack extends AudioBaseCallBack{
		/**原始数据回调函数接口，当配置音频回调类型为原始数据时，会回调此函数*/
		public void onCaptureDataCallBack(byte pByte[], int pLength);
	}

	/**原始数据回调函数类（扩展）*/
	public interface CaptureDataCallBackEx extends AudioBaseCallBack{
		/**原始数据回调函数接口，当配置音频回调类型为扩展原始数据时，会回调此函数*/
		public void onCaptureDataCallBackEx(byte pByte[], int pLength);
	}
	
	/**错误信息回调函数类*/
	public interface ErrorInfoCallBack extends AudioBaseCallBack{
		/**错误信息函数接口，当配置音频回调类型为错误信息时，会回调此函数*/
		public void onErrorInfo(String info1,String info2);
	}
	
	/**AMer数据回调函数类*/
	public interface AMerDataCallBack extends AudioBaseCallBack{
		/**AMer数据回调函数接口，当配置音频回调类型为Amer数据时，会回调此函数*/
		public void onAMerDataCallBack(byte pByte[], int pLength);
	}
}
