/*
 * Captures 16-bit PCM from an Android AudioRecord, splits each read into 320-byte packets, encodes
 * them through AudioCodec and hands raw and encoded data to registered callbacks. startRecord
 * builds the recorder, buffers and encoder from the released state and moves to START. stopRecord
 * moves to STOP and keeps everything for a quick restart. closeRecord tears everything down back
 * to RELEASE. While started, the recorder's periodic notification drives onPeriodicNotification,
 * which reads one block, sends raw PCM to the AMer and capture callbacks, then encodes it and, in
 * RTP mode, muxes it before the record callback. Sample rate, channel count, mic source and AEC
 * type are read only when startRecord builds a new recorder from the released state.
 */
package com.hikvision.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 音频采集类
 */
class AudioRecoder implements AudioRecord.OnRecordPositionUpdateListener{
    private final String TAG = "AudioRecoder";
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * The three states gate the lifecycle: startRecord is refused only in START, stopRecord is
     * accepted only in START, and closeRecord is refused only in RELEASE.
     */
    private final int RECORD_STATUS_START = 0;
    private final int RECORD_STATUS_STOP = 1;
    private final int RECORD_STATUS_RELEASE = 2;
    private AudioEngineCallBack.RecordDataCallBack mDataCallBack = null;
    private AudioEngineCallBack.CaptureDataCallBack mCapDataCallBack = null;
    private AudioEngineCallBack.CaptureDataCallBackEx mCapDataCallBackEx = null;
    /**
     * Static, so one AMer callback is shared by every instance and the last setter wins;
     * closeRecord does not clear it.
     */
    private static AudioEngineCallBack.AMerDataCallBack mAMerDataCallBack = null;
    private byte[] mAudioBuffer = null;
    private byte[] mEncOutBuffer = null;
    private byte[] mMuxOutBuffer = null;
    private byte[] mLeftAudioBuffer = null;
    private byte[] mRightAudioBuffer = null;
    private int mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;   //采集声道
    private int mChannelNum =  1;
    private boolean mbSystemAEC = false;
    private int mMic = MediaRecorder.AudioSource.MIC;
    private int mSampleRateInHz = 8000;                        //采集采样率
    /**
     * With the default 8000 Hz this is 8000/25 = 320 samples, that is 640 bytes of mono 16-bit
     * audio; startRecord replaces these defaults through initAudioFormat.
     */
    private int mPeriodInFrames = mSampleRateInHz/25 * 1;   //回调一次的采样点，相当于一帧
    private int mBuffLen = mPeriodInFrames * 2;             //一帧采集采样大小
    private int mEncOutBufferSize = mPeriodInFrames * 2;
    /**
     * Static and shared across instances: startRecord writes the recorder's session id here only
     * on the system-AEC path, or -1 below API 16.
     */
    private static int mID = 0;

    private int mRecordState = RECORD_STATUS_RELEASE;

    private AudioCodec mAudioCodec = null;              //音频处理类
    private AudioRecord mAudioRecorder = null;

    private boolean mbRTPType = false;    //输出数据类型：true: RTP false: PS
    private int mAECType = 0;      //0: 使用系统AEC采集源，其他: 使用设定的麦克风
    private AcousticEchoCanceler mAec = null;
    private AutomaticGainControl mAgc = null;

    private int mMinBufferSize = 0;

    /**
     * Returns the value last written by any instance, or 0 if none has taken the system-AEC path.
     */
    public static int getSessionID(){
        return mID;
    }


    public AudioRecoder(AudioCodec audioCodec)
    {
        mAudioCodec = audioCodec;
    }

    /**
     * Returns early only when data is null and size is also non-positive; otherwise the block goes
     * to the shared AMer callback when one is set.
     */
    private void mixAudio(byte[] data, int size) {
        if (null == data && size <= 0) {
            return;
        }

        if (mAMerDataCallBack != null) {
            mAMerDataCallBack.onAMerDataCallBack(data, size);
        }
    }

    /**
     * Same delivery as mixAudio; onPeriodicNotification picks this one when RTP output is
     * selected.
     */
    private void rtpAudio(byte[] data, int size) {
        if (null == data && size <= 0) {
            return;
        }

        if (mAMerDataCallBack != null) {
            mAMerDataCallBack.onAMerDataCallBack(data, size);
        }
    }

    /** @fn setAudioPlayParam
     *  @brief  Set audio play param format
     *  @param[in]  audioPara : audio info
     */
    public void setAudioPlayParam(AudioCodecParam audioPara)
    {
        // These values take effect the next time startRecord creates a recorder; any channel count
        // other than 2 falls back to mono.
        mSampleRateInHz = audioPara.nSampleRate;

        if(audioPara.nChannel == 2){
            mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            mChannelNum = 2;
        }else{
            mChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            mChannelNum = 1;
        }

        Log.e(TAG, "SetRecordParam : sampleRate:" + mSampleRateInHz
                + ", channelNum:" + mChannelNum
                + ",channelConfig:" + mChannelConfig);
    }

    /**
     * Allowed only while released, because the source is read only when the recorder is created,
     * and only on the non-zero AEC-type path. Type 1 selects MIC, 0 DEFAULT and 2 CAMCORDER; any
     * other type returns an error and leaves mMic unchanged.
     */
    int setMicroPhone(int type){
        if(mRecordState != RECORD_STATUS_RELEASE){
            return -2147483628;
        }
        switch (type) {
            case 1:
                mMic = MediaRecorder.AudioSource.MIC;
                break;
            case 0:
                mMic = MediaRecorder.AudioSource.DEFAULT;
                break;
            case 2:
                mMic = MediaRecorder.AudioSource.CAMCORDER;
                break;
            default:
                return -2147483645;
        }

        return 0;
    }

    /**
     * 开始采集
     * @param nAudioType 编码类型，用于音频格式判断
     * @return 成功或错误码
     */
    @SuppressLint("NewApi")
    public int startRecord(int nAudioType) {
        int ret = 0;

        if (RECORD_STATUS_START == mRecordState) {
            return -2147483628;
        }

        // Full setup runs only from RELEASE; from STOP the existing recorder and buffers are
        // reused and only startRecording runs again.
        if (RECORD_STATUS_RELEASE == mRecordState) {
            try {
                mMinBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, AUDIO_FORMAT);

                // AEC type 0 records from the VOICE_COMMUNICATION source and tries the platform
                // echo canceler on its session. When enabling succeeds, the codec is told
                // setIntercomType(0) and getAECType later reports 0.
                if(mAECType == 0){
                    mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, mSampleRateInHz,
                            mChannelConfig, AUDIO_FORMAT, mMinBufferSize);

                    if (mAudioRecorder == null) {
                        return Integer.MIN_VALUE;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {    //android版本不低于4.1
                        mID = mAudioRecorder.getAudioSessionId();
                        if (AcousticEchoCanceler.isAvailable()) {
                            mAec = AcousticEchoCanceler.create(mID);

                            if (null != mAec) {
                                int aecSystemSet = mAec.setEnabled(true);
                                if (aecSystemSet == AudioEffect.SUCCESS) {
                                    mbSystemAEC = true;
                                    if(mAudioCodec != null) {
                                        mAudioCodec.setIntercomType(0);
                                    }
                                    Log.e(TAG, "system aec set succ" + ",close hik aec");
                                } else {
                                    mbSystemAEC = false;
                                    Log.e(TAG, "system aec set fail");
                                }
                            }
                        } else {
                            mbSystemAEC = false;
                            Log.e(TAG, "system aec unsupportable");
                        }
                    } else {
                        mID = -1;
                    }
                }else {
                    mAudioRecorder = new AudioRecord(mMic, mSampleRateInHz,
                            mChannelConfig, AUDIO_FORMAT, mMinBufferSize);

                    if (mAudioRecorder == null) {
                        return Integer.MIN_VALUE;
                    }
                }

                if (mAudioRecorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    Log.i(TAG, "AudioRecord STATE_UNINITIALIZED");
                    // An uninitialized recorder can't be stopped, so closeRecord can't be used.
                    mAudioRecorder.release();
                    mAudioRecorder = null;
                    if (null != mAec) {
                        mAec.release();
                        mAec = null;
                    }
                    return Integer.MIN_VALUE;
                }

                //根据对讲格式设定缓冲大小
                initAudioFormat(nAudioType);

                // For example, type 5 in stereo gives mBuffLen 640 doubled to 1280 bytes, and
                // mPeriodInFrames becomes 640.
                if (mChannelNum == 2) {
                    mBuffLen *= 2;
                    mPeriodInFrames = mBuffLen / 2;
                }

                mAudioBuffer = new byte[mBuffLen];

                if (mAudioBuffer == null) {
                    mAudioRecorder = null;

                    return -2147483646;
                }

                // Each half buffer receives one channel from stereo2mono: 1280 stereo bytes give
                // 640 bytes per channel.
                if (mChannelNum == 2) {
                    mLeftAudioBuffer = new byte[mBuffLen / 2];
                    mRightAudioBuffer = new byte[mBuffLen / 2];

                    if (mLeftAudioBuffer == null || mRightAudioBuffer == null) {
                        mAudioRecorder = null;

                        return -2147483646;
                    }
                }

                // The period is in frames, so the stereo value is halved back: 640/2 = 320 frames
                // of 4 bytes each is 1280 bytes, one full mAudioBuffer per notification. Mono type
                // 5 gives 320 frames of 2 bytes, which is 640 bytes.
                int setPeriod = mPeriodInFrames;
                if (mChannelNum == 2) {
                    setPeriod = setPeriod / 2;
                }

                mAudioRecorder.setRecordPositionUpdateListener(this);
                ret = mAudioRecorder.setPositionNotificationPeriod(setPeriod);
                if (ret < 0) {
                    // The state is forced to START because closeRecord refuses to run in RELEASE;
                    // without it the recorder would not be released.
                    mRecordState = RECORD_STATUS_START;
                    closeRecord();
                    return Integer.MIN_VALUE;
                }
                //打开编码器
                ret = mAudioCodec.openAudioEncoder(nAudioType);
                if (ret != 0) {
                    mRecordState = RECORD_STATUS_START;
                    closeRecord();
                    return ret;
                }
                // Sized by initAudioFormat to 320, 1280 or 2048 bytes depending on the type.
                mEncOutBuffer = new byte[mEncOutBufferSize];
                if (mEncOutBuffer == null) {
                    mEncOutBuffer = null;
                    return -2147483646;
                }

                mMuxOutBuffer = new byte[1024 * 3];
                if (mMuxOutBuffer == null) {
                    mMuxOutBuffer = null;

                    return -2147483646;
                }
            } catch (Exception e) {
                Log.i(TAG, "AudioRecord record exception: " + e.toString());
                mAudioRecorder = null;

                return -2147483632;
            }
        }

        try {
            mAudioRecorder.startRecording();
        } catch (Exception e) {
            Log.i(TAG, "AudioRecord record exception: " + e.toString());
            mAudioRecorder = null;

            return -2147483632;
        }

        // A first blocking read confirms that data flows; these samples are never passed to a
        // callback, because notifications overwrite mAudioBuffer.
        ret = mAudioRecorder.read(mAudioBuffer, 0, mAudioBuffer.length);

        if (ret < 0) {
            // The recorder is closed again, as when the recording check below fails.
            mRecordState = RECORD_STATUS_START;
            closeRecord();
            return -2147483632;
        } else {
            // The state is set before the recording check so that closeRecord, which refuses
            // RELEASE, can tear down on failure.
            mRecordState = RECORD_STATUS_START;
            if (mAudioRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                closeRecord();
                Log.e(TAG, "AudioRecord RECORDSTATE_STOPPED");

                return -2147483632;
            }
        }

        return 0;
    }

    /**
     * 停止采集
     * @return 成功或错误码
     */
    public synchronized int stopRecord() {
        // Only the recorder is stopped; buffers, the encoder and the state needed by startRecord's
        // restart path stay in place.
        if (mRecordState != RECORD_STATUS_START) {
            return -2147483628;
        }

        if (null != mAudioRecorder) {
            mAudioRecorder.stop();
        }

        Log.i(TAG, "stop record");
        mRecordState = RECORD_STATUS_STOP;

        return 0;
    }

    /**
     * 关闭采集
     * @return 成功或错误码
     */
    public synchronized int closeRecord() {
        if (mRecordState == RECORD_STATUS_RELEASE) {
            return -2147483646;
        }

        if (null != mAudioRecorder) {
            mAudioRecorder.stop();
            // The listener is detached before release so that no further notifications reach this
            // object.
            mAudioRecorder.setRecordPositionUpdateListener(null);
            mAudioRecorder.release();
            mAudioRecorder = null;
        }

        if (null != mAec) {
            mAec.release();
            mAec = null;
        }

        if (null != mAgc) {
            mAgc.release();
            mAgc = null;
        }

        // These are the debug dump streams opened lazily in onPeriodicNotification; each closed
        // stream is nulled so that a later run reopens it, which truncates the file.
        if(fos_Ori != null || fos_L != null || fos_R != null){
            try {
            if(fos_Ori != null)
            {
                fos_Ori.close();
                fos_Ori = null;
            }
            if(fos_L != null)
            {
                fos_L.close();
                fos_L = null;
            }
            if(fos_R != null)
            {
                fos_R.close();
                fos_R = null;
            }
            }catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Only the record callback is cleared here; the capture callbacks and the shared AMer
        // callback survive a close.
        mDataCallBack = null;
        mEncOutBuffer = null;
        mMuxOutBuffer = null;

        Log.i(TAG, "close record");

        mRecordState = RECORD_STATUS_RELEASE;

        return 0;
    }

    /**
     * 采用周期通知模式，标记回调不做处理
     */
    @Override
    public void onMarkerReached(AudioRecord arg0) {
        return;
    }

    /**
     * 当采集数据达到设定值后会调用该方法
     */
    @Override
    public synchronized void onPeriodicNotification(AudioRecord recorder) {
        // Notifications arriving after stopRecord or closeRecord are ignored; because this method
        // is synchronized with them, a read never overlaps teardown.
        if (mRecordState != RECORD_STATUS_START) {
            return;
        }

        if (recorder != null) {
            // readSize is in bytes, at most one mAudioBuffer.
            int readSize = recorder.read(mAudioBuffer, 0, mAudioBuffer.length);
            if (readSize <= 0) {
                Log.i(TAG, "read bytes is 0");
                return;
            }

            // The captured PCM goes to the AMer callback: through rtpAudio in RTP output, through
            // mixAudio otherwise.
            if (mbRTPType) {
                rtpAudio(mAudioBuffer, readSize);
            } else {
                mixAudio(mAudioBuffer, readSize);
            }

            // Mono path: the capture callback sees the raw block before it is split and shifted
            // for encoding.
            if (mChannelNum == 1) {
                if (mCapDataCallBack != null){
                    mCapDataCallBack.onCaptureDataCallBack(mAudioBuffer, readSize);
                }

                int encodeBytes = 0;
                // 320 bytes is 160 16-bit samples per encoded packet.
                int alawPacketSize = 320;
                int leftBytes = readSize;

                // Splits the read block into 320-byte packets. Each pass encodes the first 320
                // bytes of mAudioBuffer, then shifts the rest down to feed the next pass. For
                // example, readSize 640 gives two packets and readSize 960 gives three.
                while (true) {
                    encodeBytes = mAudioCodec.encodeAudioData(mAudioBuffer, alawPacketSize, mEncOutBuffer);
                    if (encodeBytes > 0) {
                        //数据回调
                        if (mbRTPType) {
                            // In RTP mode the encoded packet is wrapped by muxAudioData into
                            // mMuxOutBuffer, and the mux length replaces the encoded length; in PS
                            // mode the encoded bytes go out unchanged.
                            encodeBytes = mAudioCodec.muxAudioData(mEncOutBuffer, encodeBytes, mMuxOutBuffer);
                            if (mDataCallBack != null) {
                                mDataCallBack.onRecordDataCallBack(mMuxOutBuffer, encodeBytes);
                            }
                        } else {  //PS输出
                            if (mDataCallBack != null) {
                                mDataCallBack.onRecordDataCallBack(mEncOutBuffer, encodeBytes);
                            }
                        }
                    }

                    leftBytes -= alawPacketSize;

                    if (leftBytes <= 0) {
                        break;
                    }

                    System.arraycopy(mAudioBuffer, alawPacketSize, mAudioBuffer, 0, leftBytes);
                }
            }else {  //双声道输出，双声道时编码需要两路PCM
                // Stereo path: interleaved 16-bit frames are split so that left and right can be
                // encoded together.
                int monoSize = stereo2mono(mAudioBuffer, readSize, mLeftAudioBuffer, mRightAudioBuffer, 16);
                if (monoSize > 0) {
                    if (mCapDataCallBack != null){
                        mCapDataCallBack.onCaptureDataCallBack(mLeftAudioBuffer, monoSize);
                    }

                    // The extended capture callback receives the right channel with the same byte
                    // count as the left.
                    if (mCapDataCallBackEx != null){
                        mCapDataCallBackEx.onCaptureDataCallBackEx(mRightAudioBuffer, monoSize);
                    }
                    // When dumping is on, the raw block and both channels are appended on every
                    // notification; the files are opened on first use and closed only by
                    // closeRecord.
                    if(mbDebug)
                    {
                        try
                        {
                            if(fos_Ori == null)
                            {
                                fos_Ori = new FileOutputStream("/sdcard/original.pcm");
                            }
                            if(fos_Ori != null)
                            {
                                fos_Ori.write(mAudioBuffer, 0, readSize);
                            }
                            if(fos_L == null)
                            {
                                fos_L = new FileOutputStream("/sdcard/mono_left.pcm");
                            }
                            if(fos_L != null)
                            {
                                fos_L.write(mLeftAudioBuffer, 0, monoSize);
                            }
                            if(fos_R == null)
                            {
                                fos_R = new FileOutputStream("/sdcard/mono_right.pcm");
                            }
                            if(fos_R != null)
                            {
                                fos_R.write(mRightAudioBuffer, 0, monoSize);
                            }
                        }catch (IOException e)
                        { e.printStackTrace(); }
                    }

                    int alawPacketSize = 320;
                    int leftBytes = monoSize;
                    int encodeBytes = 0;

                    while (true) {
                        // Each pass hands the left and right packets from the same offset, 320
                        // bytes each, to the codec together, and output goes through the same RTP
                        // or PS delivery as the mono path.
                        encodeBytes = mAudioCodec.encodeAudioDataWithRef(mLeftAudioBuffer, alawPacketSize, mRightAudioBuffer, alawPacketSize, mEncOutBuffer);
                        if (encodeBytes > 0) {
                            //数据回调
                            if (mbRTPType) {
                                encodeBytes = mAudioCodec.muxAudioData(mEncOutBuffer, encodeBytes, mMuxOutBuffer);
                                if (mDataCallBack != null) {
                                    mDataCallBack.onRecordDataCallBack(mMuxOutBuffer, encodeBytes);
                                }
                            } else {  //PS输出
                                if (mDataCallBack != null) {
                                    mDataCallBack.onRecordDataCallBack(mEncOutBuffer, encodeBytes);
                                }
                            }
                        }

                        leftBytes -= alawPacketSize;

                        if (leftBytes <= 0) {
                            break;
                        }

                        // Both channel buffers shift by the same amount, so their packets stay
                        // aligned sample for sample.
                        System.arraycopy(mLeftAudioBuffer, alawPacketSize, mLeftAudioBuffer, 0, leftBytes);
                        System.arraycopy(mRightAudioBuffer, alawPacketSize, mRightAudioBuffer, 0, leftBytes);
                    }
                }
            }
        }else {
            Log.i(TAG, "record obj is null");
        }
    }


    /**
     *  双通道转单通道
     *  */
    public int stereo2mono(byte[] stereoBuffer, int stereoBufferLen, byte[] monoLeftBuffer, byte[] monoRightBuffer, int bitsPerSample)
    {
        if (stereoBuffer == null || stereoBufferLen <= 0 || monoLeftBuffer == null || monoRightBuffer == null) {
            return 0;
        }

        // Converts bits to bytes: 16 >> 3 = 2; any other width is rejected below.
        int bytesPerSample = bitsPerSample >> 3;

        if (bytesPerSample == 2) {//16bit
            int outPos = 0;
            int j = 0;
            int k = 0;
            // Each 4-byte stereo frame holds a left sample in bytes 0-1 and a right sample in
            // bytes 2-3. For example, 8 input bytes write 4 bytes to each channel, outPos ends at
            // 4, which equals 8/2, and 4 is returned.
            for(int i = 0; i < stereoBufferLen; i += 4){
                monoLeftBuffer[j++] = stereoBuffer[i];
                monoLeftBuffer[j++] = stereoBuffer[i + 1];

                monoRightBuffer[k++] = stereoBuffer[i + 2];
                monoRightBuffer[k++] = stereoBuffer[i + 3];

                outPos += 2;
            }
            // outPos counts bytes written to each channel, so this returns it only when it differs
            // from half the input length.
            if (outPos != stereoBufferLen / 2) {
                return outPos;
            }
        } else {
            Log.e(TAG, "stereo2mono: unsupport bits per sample:" + bitsPerSample);
            return 0;
        }

        return stereoBufferLen / 2;
    }

    /** @fn     setAudioDataCallBack
     *  @brief  Set and refresh the recordDataCallBack interface
     *  @param  mDataCB: The data callback instance of RecordDataCallBack interface
     */
    public synchronized void setAudioDataCallBack(AudioEngineCallBack.RecordDataCallBack mDataCB) {
        // The overloads are chosen by callback type: record data receives encoded or muxed
        // packets, while the capture and AMer callbacks receive raw PCM.
        mDataCallBack = mDataCB;
    }

    public synchronized void setAudioDataCallBack(AudioEngineCallBack.CaptureDataCallBack mDataCB) {
        mCapDataCallBack = mDataCB;
    }

    public synchronized void setAudioDataCallBack(AudioEngineCallBack.CaptureDataCallBackEx mDataCB) {
        mCapDataCallBackEx = mDataCB;
    }

    /**
     * This writes the static field, so it replaces the AMer callback for every instance.
     */
    public synchronized  void setAudioDataCallBack(AudioEngineCallBack.AMerDataCallBack mDataCB) {
        mAMerDataCallBack = mDataCB;
    }

    /**
     * 音频采集基本参数设定
     * @param type 对讲类型
     * @return 总是true
     */
    protected boolean initAudioFormat(int type){
        // The defaults of 320 bytes, 160 frames and 320 output bytes apply to any type not listed.
        // Types 5, 6 and 10 use 640 bytes, 320 frames and 2048; type 9 uses 960 bytes, 480 frames
        // and 1280. At 8000 Hz mono, 160 frames is 20 ms.
        mBuffLen = 320;
        mPeriodInFrames = mBuffLen / 2;
        mEncOutBufferSize = 320;
        if ((6 == type) || (5 == type) || (10 == type)) {
            mEncOutBufferSize = 2048;
            mBuffLen = 640;
            mPeriodInFrames = mBuffLen / 2;
        } else if (9 == type) {
            mEncOutBufferSize = 1280;
            mBuffLen = 960;
            mPeriodInFrames = mBuffLen / 2;
        }

        return true;
    }

    /**
     * Read on every notification, so a change applies to the next block even while recording.
     */
    public void setRTPType(boolean mbRTP) {
        mbRTPType = mbRTP;
    }
    /**
     * Read only when startRecord builds a new recorder from the released state.
     */
    public void setAECType(int aecType){mAECType = aecType;}
    /**
     * Returns -1 while released, 0 if the platform echo canceler was enabled by an earlier start,
     * and 1 otherwise.
     */
    public int getAECType(){
        if(mRecordState == RECORD_STATUS_RELEASE){
            return -1;
        }
        if(mbSystemAEC){
            return 0;
        }else {
            return 1;
        }
    }

    /**
     * Checked on every stereo notification; the mono path never dumps.
     */
    private boolean mbDebug = false;
    /**
     * Turns the dump streams on or off; closeRecord closes any that are open either way.
     */
    public void setWriteFile(boolean write){
        mbDebug  = write;
    }
    private FileOutputStream fos_Ori = null;
    private FileOutputStream fos_L = null;
    private FileOutputStream fos_R = null;
}
