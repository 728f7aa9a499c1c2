/*
 * Wraps one shared AudioCodec with an AudioPlayer, an AudioRecoder, or both, chosen by the mode
 * given to the constructor, and checks state and mode before every call is passed on. The
 * lifecycle is: construct with a mode, then open(), then setAudioParam(), then setAudioCallBack(),
 * then startPlay()/startRecord(), then stop, then close(). The flags isOpened, isParamSet and
 * isParamCorrect carry state between these calls. A method called out of order or in a mode
 * without the needed module returns a negative error code and throws nothing. Parameters pass
 * checkParam() before they are stored, and the first accepted set is pushed into every module that
 * open() created.
 */
package com.hikvision.audio;

import android.media.AudioManager;
import android.util.Log;

/**
 * 音频对外接口 支持音频的编码，解码，播放和采集， 详解请参见各接口说明
 */
public class AudioEngine {
	/**
	 * Matched against nSpeaker in setSpeakerType; the AudioManager is changed only after the
	 * player accepts the value.
	 */
	public static final int SPEAKER_VOICE_CALL = 0; // 关闭扬声器 到 电话机听筒播放
	public static final int SPEAKER_MUSIC = 1; // 使用扬声器播放
	
	/**
	 * open() builds modules by mode: CAE_PLAY creates only a player, CAE_RECORDE only a recorder,
	 * and CAE_INTERCOM both, sharing one codec.
	 */
	public static final int CAE_PLAY = 1; // 单独播放模块
	public static final int CAE_RECORDE = 2; // 单独音频编码模块
	public static final int CAE_INTERCOM = 3; // 对讲模式

	// setAudioParam参数设置模式
	public static final int PARAM_MODE_RECORDE = 1; // 设置音频编码模块参数 （选择编码类型，
													// 码率，采样点，通道数等）
	public static final int PARAM_MODE_PLAY = 2; // 设置音频解码模块参数 （选择编码类型，
													// 码率，采样点，通道数等）
	
	// setAudioCallBack设置回调类型 （在各回调类中回调数据）
	public static final int PLAY_DATA_CALLBACK = 1; // 播放模块数据回调
	/**
	 * setAudioCallBack routes type 1 to the player and types 2, 3, 5 and 6 to the recorder; type 4
	 * goes to the player only when one exists.
	 */
	public static final int RECORDE_DATA_CALLBACK = 2; // 编码后数据回调
	public static final int CAPTURE_DATA_CALLBACK = 3; // 原始音频数据回调
	public static final int ERROR_INFO_CALLBACK = 4; // 错误信息回调 
	public static final int INTERCOM_PCMDATA_CALLBACK = 5; // 对讲处理后的pcm数据
	public static final int CAPTURE_DATA_CALLBACK_EX = 6; // 原始音频数据回调（扩展）
	
	/**
	 * Set by open() and cleared by close(); nearly every public method returns an error while it
	 * is false.
	 */
	private boolean isOpened = false; // 是否已经Open
	private boolean isParamSet = false; // 是否已经设置参数
	/**
	 * Set by any successful setAudioParam() and required by startPlay() and startRecord(); close()
	 * clears it, so each open needs a new parameter call before starting.
	 */
	private boolean isParamCorrect = false;
	
	/**
	 * Stays 0 when the constructor rejects its argument, which makes open() fail later.
	 */
	private int mMode = 0; // 功能模式
	                       // （可选值： 1 播放，2 编码，3 采集对讲模式）

	private int mPlayCodecType = 1; // 编码类型
	private int mPlayBitWidth = 2; // 采样精度
	private int mPlaySampleRate = 8000; // 采样点
	/**
	 * 8 * 8 * 1000 = 64000, so the defaults are codec 1 at 8000 Hz and 64000 bps, a combination
	 * checkParam accepts.
	 */
	private int mPlayBitRate = 8 * 8 * 1000; // 码率
	private int mPlayChannel = 1; // 通道数
	/**
	 * Held as a fraction from 0 to 1: setAudioParam divides the 0–100 input by 100, and
	 * getAudioParam multiplies it back.
	 */
	private float mPlayVolume = 0.5f; // 音量

	private int mRecordCodecType = 1; // 编码类型
	private int mRecordBitWidth = 2; // 采样精度
	private int mRecordSampleRate = 8000; // 采样点
	private int mRecordBitRate = 8 * 8 * 1000; // 码率
	private int mRecordChannel = 1; // 通道数

	/**
	 * Created in open() and nulled in close(); when both player and recorder exist they receive
	 * the same mAudioCodec instance.
	 */
	private AudioRecoder mAudioRecoder = null; // 音频编码模块引用
	private AudioPlayer mAudioPlayer = null; // 音频播放模块引用
	private AudioCodec mAudioCodec = null; // 音频编解码模块引用

	/**
	 * 音频模块构造函数，并初始化变量
	 * 
	 * @param eMode
	 *            功能模式 可选值： 1 播放，2 编码，3 采集对讲模式
	 */
	public AudioEngine(int eMode) {
		// An invalid mode does not throw; the object is built with mMode 0, and open() then
		// returns -2147483645.
		if (eMode != CAE_PLAY && eMode != CAE_RECORDE && eMode != CAE_INTERCOM) {
			return; // 参数错误直接返回构造函数
		}
		this.mMode = eMode;
	}

	/**
	 * 音频参数检查
	 * 
	 * @param parameter
	 *            待检查的音频参数
	 * @return 参数检查结果
	 */
	private boolean checkParam(AudioCodecParam parameter) {
		// Applies general ranges first, then the per-codec table below; any failed test returns
		// false at once, and a null parameter also gives false.
		if (null == parameter) {
			return false;
		}
		if ((parameter.nCodecType < 0) || (parameter.nCodecType > 10)) {
			return false;
		}
		if ((parameter.nVolume < 0) || (parameter.nVolume > 100)) {
			return false;
		}
		if ((parameter.nChannel < 1) || (parameter.nChannel > 2)) {
			return false;
		}
		// Only 2 or 3 is accepted, so a zero bit width never reaches setAudioParam's nonzero
		// checks.
		if ((parameter.nBitWidth != 2) && (parameter.nBitWidth != 3)) {
			return false;
		}
		// This wide range lets 44100 through; the codec cases narrow it further. For example,
		// codec 1 at 44100 passes here but fails at the 8000-only test.
		if ((parameter.nSampleRate < 4000) || (parameter.nSampleRate > 48000)) {
			return false;
		}
		// Each case fixes the allowed sample rates and bit rates for one codec number; codec 0
		// restricts only the sample rate, so any bit rate, including 0, passes for it.
		switch (parameter.nCodecType) {
		case 0: {
			if (parameter.nSampleRate != 8000 && parameter.nSampleRate != 16000
					&& parameter.nSampleRate != 32000) {
				return false;
			}
			break;
		}
		case 1:
		case 2:
		{
			if (parameter.nSampleRate != 8000) {
				return false;
			}
			if (parameter.nBitRate != 16000 && parameter.nBitRate != 64000) {
				return false;
			}
			break;
		}
		case 3:
		{
			if (parameter.nSampleRate != 16000) {
				return false;
			}
			if (parameter.nBitRate != 16000) {
				return false;
			}
			break;
		}
		case 7: {
			if (parameter.nSampleRate != 8000) {
				return false;
			}
			if (parameter.nBitRate != 5300 && parameter.nBitRate != 6300) {
				return false;
			}
			break;
		}
		case 4:
		{
			if (parameter.nSampleRate != 8000) {
				return false;
			}
			if (parameter.nBitRate != 16000) {
				return false;
			}
			break;
		}
		case 8:
		{
			if (parameter.nSampleRate != 8000) {
				return false;
			}
			if (parameter.nBitRate != 8000) {
				return false;
			}
			break;
		}
		// For codec 6 the allowed bit rates rise with the sample rate: 8000 Hz allows up to 32000
		// bps, 16000 Hz up to 64000, and 32000 Hz up to 128000. At 44100 or 48000 Hz, 8000 bps is
		// dropped, so 16000 Hz at 128000 bps is rejected.
		case 6: {
			if (parameter.nSampleRate == 8000) {
				if (parameter.nBitRate != 8000 && parameter.nBitRate != 16000 && parameter.nBitRate != 32000) {
					return false;
				}
			} else if (parameter.nSampleRate == 16000) {
				if (parameter.nBitRate != 8000 && parameter.nBitRate != 16000 && parameter.nBitRate != 32000
						&& parameter.nBitRate != 64000) {
					return false;
				}
			} else if (parameter.nSampleRate == 32000) {
				if (parameter.nBitRate != 8000 && parameter.nBitRate != 16000 && parameter.nBitRate != 32000
						&& parameter.nBitRate != 64000 && parameter.nBitRate != 128000) {
					return false;
				}
			} else if (parameter.nSampleRate == 48000 || parameter.nSampleRate == 44100) {
				if (parameter.nBitRate != 16000 && parameter.nBitRate != 32000 && parameter.nBitRate != 64000
						&& parameter.nBitRate != 128000) {
					return false;
				}
			} else {
				return false;
			}
			break;
		}
		case 5:
		{
			// For codec 5, 16000 Hz takes bit rates from 8000 to 160000, while 32000, 44100 and
			// 48000 Hz take a higher set starting at 32000; any other rate fails.
			if (parameter.nSampleRate == 16000) {
				if (parameter.nBitRate != 8000 && parameter.nBitRate != 16000 && parameter.nBitRate != 24000
						&& parameter.nBitRate != 32000 && parameter.nBitRate != 40000 && parameter.nBitRate != 48000
						&& parameter.nBitRate != 56000 && parameter.nBitRate != 64000 && parameter.nBitRate != 80000
						&& parameter.nBitRate != 96000 && parameter.nBitRate != 112000 && parameter.nBitRate != 128000
						&& parameter.nBitRate != 144000 && parameter.nBitRate != 160000) {
					return false;
				}
			} else if (parameter.nSampleRate == 32000 || parameter.nSampleRate == 44100
					|| parameter.nSampleRate == 48000) {
				if (parameter.nBitRate != 32000 && parameter.nBitRate != 48000 && parameter.nBitRate != 56000
						&& parameter.nBitRate != 64000 && parameter.nBitRate != 80000 && parameter.nBitRate != 96000
						&& parameter.nBitRate != 112000 && parameter.nBitRate != 128000 && parameter.nBitRate != 160000
						&& parameter.nBitRate != 192000) {
					return false;
				}
			} else {
				return false;
			}
			break;
		}
		case 9: {
			// For codec 9, 8000 and 16000 Hz share one bit-rate list and 48000 Hz has its own;
			// 32000 and 44100 Hz are rejected.
			if (parameter.nSampleRate == 8000 || parameter.nSampleRate == 16000) {
				if (parameter.nBitRate != 6000 && parameter.nBitRate != 8000 && parameter.nBitRate != 16000
						&& parameter.nBitRate != 32000 && parameter.nBitRate != 64000) {
					return false;
				}
			} else if (parameter.nSampleRate == 48000) {
				if (parameter.nBitRate != 16000 && parameter.nBitRate != 32000 && parameter.nBitRate != 64000
						&& parameter.nBitRate != 128000 && parameter.nBitRate != 160000
						&& parameter.nBitRate != 192000) {
					return false;
				}
			} else {
				return false;
			}
			break;
		}
		case 10:
		{
			// Codec 10 checks sample rate and bit rate separately, so any listed rate may pair
			// with any listed bit rate, for example 8000 Hz with 256000 bps.
			if (parameter.nSampleRate != 8000 && parameter.nSampleRate != 16000 && parameter.nSampleRate != 32000
					&& parameter.nSampleRate != 44100 && parameter.nSampleRate != 48000) {
				return false;
			}
			if (parameter.nBitRate != 16000 && parameter.nBitRate != 32000 && parameter.nBitRate != 48000
					&& parameter.nBitRate != 64000 && parameter.nBitRate != 128000 && parameter.nBitRate != 160000
					&& parameter.nBitRate != 192000 && parameter.nBitRate != 256000) {
				return false;
			}
			break;
		}
		default: {
			return false; // 无效编码格式
		}
		}
		return true;
	}

	/**
	 * 打开音频编码模块并完成音频编码模块各功能的初始化
	 * 
	 * @return 错误码，0 表示成功
	 */
	public int open() {
		// A mode rejected by the constructor is caught here, before anything is allocated.
		if (mMode != CAE_PLAY && mMode != CAE_RECORDE && mMode != CAE_INTERCOM) {
			return -2147483645; // 参数类型中的值无效
		}
		// A second open() without close() is refused, and the existing modules are kept.
		if (isOpened) { // 如果已经Open 直接返回
			return -2147483644;
		}

		// The codec is created before the modules because both constructors take it.
		mAudioCodec = new AudioCodec(); // 实例化音频编码模块
		switch (mMode) {
		case CAE_PLAY: { // 播放模块
			this.mAudioPlayer = new AudioPlayer(mAudioCodec);
			break;
		}
		case CAE_RECORDE: { // 编码模块
			this.mAudioRecoder = new AudioRecoder(mAudioCodec);
			break;
		}
		case CAE_INTERCOM: {
			this.mAudioPlayer = new AudioPlayer(mAudioCodec);
			this.mAudioRecoder = new AudioRecoder(mAudioCodec);
			break;
		}
		default: { // 不识别功能
			if (mAudioCodec != null) { // 释放编码实例
				mAudioCodec.release();
				mAudioCodec = null;
			}
			return -2147483642;
		}
		}
		isOpened = true; // 标识当前已经Open
		return 0;
	}

	/**
	 * 关闭音频编码模块并释放相关资源
	 * 
	 * @return 错误码，0 表示成功
	 */
	public int close() {
		// Modules are released player first, then recorder, then codec; ret keeps only the last
		// release result, so the codec's result is the one returned.
		int ret = 0;
		if (!isOpened) {
			return -2147483644;
		}
		if (mAudioPlayer != null) {
			ret = mAudioPlayer.closePlay();
			mAudioPlayer = null;
		}
		if (mAudioRecoder != null) {
			ret = mAudioRecoder.closeRecord();
			mAudioRecoder = null;
		}
		if (mAudioCodec != null) {
			ret = mAudioCodec.release();
			mAudioCodec = null;
		}
		// Because isParamSet is cleared, the first setAudioParam() after the next open() pushes
		// parameters into the new modules again.
		isParamCorrect = false;
		isParamSet = false; // 标识编解码参数未设置
		isOpened = false; // 标识当前已经Close
		return ret;
	}

	/**
	 * 开启解码模式，必须调用该接口完成后，方可使用inputData()写入解码数据
	 * 
	 * @return 错误码
	 */
	public int startPlay() {
		// In record mode mAudioPlayer is null, so this check returns -2147483644 before the mode
		// test below is reached.
		if (!isOpened || (mAudioPlayer == null) || !isParamCorrect) { // 未Open，启动失败
			return -2147483644;
		}
		if (mMode == CAE_PLAY || mMode == CAE_INTERCOM) {
			// Only the codec type is passed here; the other play settings reached the player
			// earlier through setAudioParam().
			return mAudioPlayer.startPlay(mPlayCodecType);
		}
		return -2147483647; // 开启失败，不支持功能
	}

	/**
	 * 停止解码,仅具有播放功能模式可以用该接口，反之将返回失败
	 * 
	 * @return 错误码
	 */
	public int stopPlay() {
		if (!isOpened || (mAudioPlayer == null)) {
			return -2147483644; // 未Open，关闭失败
		}
		if (mMode == CAE_PLAY || mMode == CAE_INTERCOM) {
			return mAudioPlayer.stopPlay();
		}
		return -2147483647; // 停止播放失败
	}

	/**
	 * 写入解码数据
	 * 
	 * @param pByte
	 *            缓存码流
	 * @param pLength
	 *            写入缓存数据长度
	 * @return 错误码
	 */
	public int inputData(byte[] pByte, int pLength) {
		if (!isOpened || (mAudioPlayer == null)) {
			return -2147483644; // 未Open，写入解码数据失败
		}
		if (mMode == CAE_PLAY || mMode == CAE_INTERCOM) {
			// inputData and inputDataRef differ only in the third argument, false here and true in
			// the reference variant.
			return mAudioPlayer.inputData(pByte, pLength, false);
		}
		return -2147483647; // 不支持[解码]其他功能模式
	}

	/**
	 * 写入解码数据（引用方式）
	 * 
	 * @param pByte
	 *            缓存码流
	 * @param pLength
	 *            写入缓存数据长度
	 * @return 错误码
	 */
	public int inputDataRef(byte[] pByte, int pLength) {
		if (!isOpened || (mAudioPlayer == null)) {
			return -2147483644; // 未Open，写入解码数据失败
		}
		if (mMode == CAE_PLAY || mMode == CAE_INTERCOM) {
			return mAudioPlayer.inputData(pByte, pLength, true);
		}
		return -2147483647; // 不支持[解码]其他功能模式
	}

	/**
	 * 启动编码模式，编码成功后通过回调返回数据
	 * 
	 * @return 错误码
	 */
	public int startRecord() {
		// Like startPlay, this needs an open engine, a recorder and a successful setAudioParam();
		// play mode fails here because it has no recorder.
		if (!isOpened || (mAudioRecoder == null) || !isParamCorrect) {
			return -2147483644; // 未Open，启动编码失败
		}
		if (mMode == CAE_RECORDE || mMode == CAE_INTERCOM) {
			if (!isParamCorrect) {
				return -2147483646;
			}
			return mAudioRecoder.startRecord(mRecordCodecType);
		}
		return -2147483647; // 不支持[编码]其他功能模式
	}

	/**
	 * 关闭编码器，仅具有编码功能模式可以用该接口，反之将返回关闭失败
	 * 
	 * @return 错误码
	 */
	public int stopRecord() {
		if (!isOpened || (mAudioRecoder == null)) {
			return -2147483644; // 未Open，关闭编码失败
		}
		if (mMode == CAE_RECORDE || mMode == CAE_INTERCOM) {
			return mAudioRecoder.stopRecord();
		}
		return -2147483647; // 不支持[停止编码]此功能模式
	}

	/**
	 * 设置音频参数
	 * 
	 * @param parameter
	 *            音频参数，可设置内容包括（编码类型，码率，通道数，采样精度，采样点，音量）
	 * @param mode
	 *            设置模式 1编码参数设置 2解码参数设置
	 * @return 错误码，0 成功
	 */
	public int setAudioParam(AudioCodecParam parameter, int mode) {
		if (!isOpened) {
			return -2147483644; // 未Open，设置编解码参数失败
		}
		// A parameter mode that the engine mode cannot use returns the same code as the not-opened
		// case.
		if (mode == PARAM_MODE_PLAY && mMode == CAE_RECORDE) { // 编码不支持解码
			return -2147483644;
		}
		if (mode == PARAM_MODE_RECORDE && mMode == CAE_PLAY) { // 解码不支持编码
			return -2147483644;
		}
		// checkParam runs before any field changes, so a rejected parameter leaves both play and
		// record settings as they were.
		if (!checkParam(parameter)) {
			Log.e("AudioEngine", "audio param error");
			return -2147483645; // 值类型错误
		}
		// 记录修改解码参数
		if (mode == PARAM_MODE_PLAY) {
			// The codec type is always copied; the other fields are copied only when nonzero.
			this.mPlayCodecType = parameter.nCodecType; // 编码类型
			if (parameter.nSampleRate != 0) {
				this.mPlaySampleRate = parameter.nSampleRate; // 采样点
			}
			// Only codec 0 lets a zero bit rate through checkParam, and in that case the previous
			// bit rate is kept.
			if (parameter.nBitRate != 0) {
				this.mPlayBitRate = parameter.nBitRate; // 码率
			}
			if (parameter.nChannel != 0) {
				this.mPlayChannel = parameter.nChannel; // 通道数
			}
			if (parameter.nBitWidth != 0) {
				this.mPlayBitWidth = parameter.nBitWidth; // 采样精度
			}
			// nVolume 0 passes checkParam but skips this branch, so the volume stays as it was,
			// for example at the default 0.5.
			if (parameter.nVolume != 0) {
				this.mPlayVolume = parameter.nVolume * 1.0F / 100.0F; // 音量
			}
		} else if (mode == PARAM_MODE_RECORDE) { // 记录修改编码参数
			this.mRecordCodecType = parameter.nCodecType; // 编码类型
			if (parameter.nSampleRate != 0) {
				this.mRecordSampleRate = parameter.nSampleRate; // 采样点
			}
			if (parameter.nBitRate != 0) {
				this.mRecordBitRate = parameter.nBitRate; // 码率
			}
			if (parameter.nChannel != 0) {
				this.mRecordChannel = parameter.nChannel; // 通道数
			}
			if (parameter.nBitWidth != 0) {
				this.mRecordBitWidth = parameter.nBitWidth; // 采样精度
			}
		} else {
			return -2147483645;
		}
		// The block below runs once per open. Later calls only update the fields read by
		// getAudioParam and by the start methods, and the modules keep the first parameter set. In
		// intercom mode that first set goes to both modules whichever mode it came from.
		isParamCorrect = true;
		if (!isParamSet) { // 未设置参数
			if (mAudioRecoder != null) {
				mAudioRecoder.setAudioPlayParam(parameter); // 编码模块设置参数
			}
			if (mAudioPlayer != null) {
				mAudioPlayer.setAudioPlayParam(parameter); // 播放模块设置参数
			}
			// The codec is not null-checked because open() always creates it before isOpened
			// becomes true.
			mAudioCodec.setAudioParam(parameter); // 编解码设置参数
			isParamSet = true; // 标识，已经设置参数
		}
		return 0;
	}

	/**
	 * 获取音频参数
	 * 
	 * @param parameter
	 *            音频参数，可获取内容包括（编码类型，码率，通道数，采样精度，采样点，音量）
	 * @param mode
	 *            模式 1编码参数 2解码参数
	 * @return 错误码，0 成功
	 */
	public int getAudioParam(AudioCodecParam parameter, int mode) {
		if (!isOpened) {
			return -2147483644; // 未Open，获取编解码参数[状态量错误]
		}
		// Unlike setAudioParam, a null output object is rejected explicitly here.
		if (parameter == null) {
			return -2147483645; // 空参数
		}
		if (mode == PARAM_MODE_PLAY && mMode == CAE_RECORDE) { // 编码功能模式不支持
			return -2147483644;
		}
		if (mode == PARAM_MODE_RECORDE && mMode == CAE_PLAY) { // 解码功能模式不支持
			return -2147483644;
		}
		if (mode == PARAM_MODE_PLAY) {
			parameter.nCodecType = mPlayCodecType; // 编码类型
			parameter.nBitRate = mPlayBitRate; // 码率
			parameter.nBitWidth = mPlayBitWidth; // 采样精度
			parameter.nChannel = mPlayChannel; // 通道数
			parameter.nSampleRate = mPlaySampleRate; // 采样点
			// The int cast truncates toward zero; the default 0.5 reads back as 50.
			parameter.nVolume = (int) (mPlayVolume * 100); // 音量
		} else if (mode == PARAM_MODE_RECORDE) {
			parameter.nCodecType = mRecordCodecType; // 编码类型
			parameter.nBitRate = mRecordBitRate; // 码率
			parameter.nBitWidth = mRecordBitWidth; // 采样精度
			parameter.nChannel = mRecordChannel; // 通道数
			parameter.nSampleRate = mRecordSampleRate; // 采样点
		} else {
			return -2147483645; // 值类型错误
		}
		return 0;
	}

	/**
	 * 设置回调函数接口，可以设置的函数类型包括解码模式下的原始数据回调和编码模式下的编码后数据回调函数
	 * 
	 * @param callback
	 *            回调函数
	 * @param mode
	 *            回调函数设置类型（可选值：1 播放数据回调函数，2 编码后数据回调函数）
	 * @return 错误码，0 设置成功
	 */
	public int setAudioCallBack(AudioBaseCallBack callback, int mode) {

		// Here a closed engine returns -2147483646, unlike the -2147483644 used by the other
		// methods.
		if (!isOpened) {
			return -2147483646; // 未Open，设置回调失败
		}
		// Play mode has no recorder, so every callback type that goes to the recorder is refused
		// there.
		if (mode == PLAY_DATA_CALLBACK && mMode == CAE_RECORDE) { // 编码模块不支持该功能
			return -2147483644;
		}
		if (mMode == CAE_PLAY && (mode == RECORDE_DATA_CALLBACK || mode == CAPTURE_DATA_CALLBACK
				|| mode == CAPTURE_DATA_CALLBACK_EX || mode == INTERCOM_PCMDATA_CALLBACK)) { // 解码模块不支持该功能
			return -2147483644;
		}

		switch (mode) {
		case PLAY_DATA_CALLBACK: { // 播放数据回调
			// Each cast throws ClassCastException if the callback does not implement the interface
			// that matches the requested type.
			this.mAudioPlayer.setAudioDataCallBack((AudioEngineCallBack.PlayDataCallBack) callback);
			break;
		}
		case RECORDE_DATA_CALLBACK: { // 编码后数据回调
			this.mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.RecordDataCallBack) callback);
			break;
		}

		case CAPTURE_DATA_CALLBACK: { // 原始数据回调
			this.mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.CaptureDataCallBack) callback);
			break;
		}
		
		case CAPTURE_DATA_CALLBACK_EX: { // 原始数据回调
			this.mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.CaptureDataCallBackEx) callback);
			break;
		}
		
		// In record mode there is no player, so this type is dropped and 0 is still returned.
		case ERROR_INFO_CALLBACK: { // 错误信息回调
			if (mAudioPlayer != null) {
				this.mAudioPlayer.setErrorInfoCallBack((AudioEngineCallBack.ErrorInfoCallBack) callback);
			}
			break;
		}
		case INTERCOM_PCMDATA_CALLBACK: {
			this.mAudioRecoder.setAudioDataCallBack((AudioEngineCallBack.AMerDataCallBack) callback);
			if (mAudioCodec != null) {
				// Registering this callback also turns on AMer processing in the shared codec as a
				// side effect.
				mAudioCodec.openAMer(); // 开启AMer处理
			}
			break;
		}
		default:
			return -2147483645;
		}
		return 0;
	}

	/**
	 * 设置MIC摄像机clid.
	 * 
	 * @param clid
	 *            对应摄像机的clid.
	 * @return 错误码
	 */
	public int setMicroPhone(int clid) {

		if (!isOpened) {
			return -2147483644;
		}
		// Only record and intercom modes have a recorder; play mode is refused before the null
		// check.
		if (mMode == CAE_PLAY) {
			return -2147483644;
		}
		if (mAudioRecoder == null) {
			return -2147483644;
		}
		return mAudioRecoder.setMicroPhone(clid);
	}

	/**
	 * 设置AEC回声参考信号clid.
	 * 
	 * @param clid
	 *            对应摄像机的clid.
	 * @return 错误码
	 */
	public int setAECParam(int clid) {
		if (!isOpened) {
			return -2147483644;
		}
		if (mAudioCodec == null) {
			return -2147483644;
		}
		// Works in any mode, because only the shared codec is needed; the clid is passed on as its
		// AEC reference index.
		return mAudioCodec.setAecRefIndex(clid);
	}

	/** 设置是否录制音频文件 */
	public int setWriteFile(boolean bWrite) {
		if (!isOpened) {
			return -2147483644;
		}
		if (mAudioCodec == null) {
			return -2147483644;
		}
		// The flag is forwarded to each module that exists, but only the codec's result is
		// returned.
		if (mAudioRecoder != null) {
			mAudioRecoder.setWriteFile(bWrite); // 设置录制文件 (true)
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.setWriteFile(bWrite); // 设置录制文件 (true)
		}
		return mAudioCodec.setWriteFile(bWrite); // 设置录制文件 (true)
	}

	/** 设置音量 */
	public int setVolume(int nVolume) {
		if (!isOpened) {
			return -2147483644;
		}
		if (mAudioCodec == null) {
			return -2147483644;
		}
		return mAudioCodec.setVolume(nVolume);
	}

	/** 设置对讲类型 */
	public int setIntercomType(int nType) {
		if (!isOpened) {
			return -2147483644;
		}
		if (null == mAudioCodec) {
			return -2147483644;
		}
		// A player is required, so record mode is refused. The player's return value is ignored,
		// and only the codec's result is returned.
		if (null == mAudioPlayer) {
			return -2147483644;
		}
		mAudioPlayer.setIntercomType(nType);
		return mAudioCodec.setIntercomType(nType);
	}

	/** 获取对讲类型 */
	public int getIntercomType() {
		if (!isOpened) {
			return -2147483644;
		}
		if (mAudioCodec == null) {
			return -2147483644;
		}
		return mAudioCodec.getIntercomType();
	}

	/** 设置播放类型 扬声器or听筒 */
	public int setSpeakerType(AudioManager audioManager, int nSpeaker) {
		if (!isOpened) {
			return -2147483644;
		}
		if (mAudioPlayer == null) {
			return -2147483644;
		}
		// The AudioManager is changed only when the player returns 0; on failure its code is
		// returned and the system audio mode is left alone.
		int nRet = mAudioPlayer.changeSpeaker(nSpeaker);
		if (nRet == 0) { // 设置成功
			switch (nSpeaker) {
			case SPEAKER_VOICE_CALL: {
				audioManager.setSpeakerphoneOn(false); // 关闭扬声器，使用听筒播放
				audioManager.setMode(AudioManager.MODE_IN_CALL); // 设置声音管理器为通话模式
				break;
			}
			case SPEAKER_MUSIC: {
				audioManager.setSpeakerphoneOn(true);
				audioManager.setMode(AudioManager.MODE_NORMAL); // 设置声音管理器为普通模式
				break;
			}
			// An unrecognized nSpeaker that the player still accepted returns -2147483645 without
			// touching the AudioManager.
			default: {
				return -2147483645;
			}
			}
		}
		return nRet;
	}

	/** 打开AECHF模块 */
	public int openAecHF() {
		if (!isOpened) {
			return -2147483644;
		}
		if (mAudioCodec == null) {
			return -2147483644;
		}
		return mAudioCodec.openAecHF();
	}

	/** 打开AGC模块 */
	public int openAGC() {
		if (!isOpened) {
			return -2147483644;
		}
		if (mAudioCodec == null) {
			return -2147483644;
		}
		return mAudioCodec.openAGC();
	}

	/** 设置是否采用快速降噪模式 */
	public int setFastDenoiseMode(boolean bFastDenoise) {
		if (!isOpened) {
			return -2147483644;
		}
		if (mAudioCodec == null) {
			return -2147483644;
		}
		return mAudioCodec.setFastDenoiseMode(bFastDenoise);
	}

	/**
	 * 设置RTP对讲
	 * 
	 * @param bRTP
	 *            是否使用RTP对讲
	 * @return 错误码
	 */
	public int setRTPIntercom(boolean bRTP) {

		if (!isOpened) {
			return -2147483644;
		}
		if (mAudioCodec == null) {
			return -2147483644;
		}
		// The flag goes to each existing module before the codec, and only the codec's result is
		// returned.
		if (mAudioPlayer != null) {
			mAudioPlayer.setRTPType(bRTP);
		}
		if (mAudioRecoder != null) {
			mAudioRecoder.setRTPType(bRTP);
		}
		return mAudioCodec.setRTPIntercom(bRTP);
	}

	/**
	 * Needs no codec; once the engine is open this returns 0 whatever the modules do with the
	 * type.
	 */
	public int setAECType(int nAecType) {
		if (!isOpened) {
			return -2147483644;
		}

		if (mAudioPlayer != null) {
			mAudioPlayer.setAECType(nAecType);
		}
		if (mAudioRecoder != null) {
			mAudioRecoder.setAECType(nAecType);
		}
		return 0;
	}

	/**
	 *
	 * @return -1 表示不支持该功能. 其他为会话ID.
	 */
	public int getAECSessionID() {
		if (!isOpened) {
			return -2147483644;
		}
		if (mAudioRecoder != null) {
			// A static session query, reached only when a recorder exists; play mode always gets
			// -1.
			return AudioRecoder.getSessionID();
		}
		return -1;
	}

	/**
	 * @return 实际使用的AEC类型，获取失败时返回错误码
	 */
	public int getRealAECType() {
		if (!isOpened) {
			return -2147483644;
		}
		if (mAudioRecoder == null) {
			return -2147483644;
		}
		int type = mAudioRecoder.getAECType();
		// A negative type from the recorder is replaced by a fixed error code, so callers see
		// either a valid type or that code.
		if (type < 0) {
			return -2147483628;
		}
		return type;
	}

	/**
	 *  获取sdk版本号
	 * @return 返回版本号
	 */
    public int getVersion(){
        // Returns the same constant whether or not the engine is open.
        return 0x03010430;
    }
}
