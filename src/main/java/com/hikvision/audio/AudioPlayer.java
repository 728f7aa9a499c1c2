/*
 * Plays a stream of encoded audio through an Android AudioTrack. Callers push compressed bytes
 * into inputData, which buffers them, optionally demultiplexes them, splits them into codec
 * frames, decodes them with the shared AudioCodec and writes 16-bit mono PCM to the track. The
 * player moves between three states: startPlay goes from RELEASE to START with full setup, or from
 * STOP to START by resuming the kept track. stopPlay pauses and flushes, and closePlay releases
 * everything back to RELEASE. Settings such as sample rate, AEC type and intercom type are read
 * only when a track is built, while the RTP flag is read on every inputData call.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

class AudioPlayer
{
    private final String TAG = "AudioPlayer";
    
    
    private AudioTrack mAudioPlayer = null;
    
    private AudioCodec mAudioCodec = null;
    
    private AudioEngineCallBack.PlayDataCallBack mDataCallBack = null;
    
    /**
     * Receives the PCM of one decoded frame and is sized mDecOutSize; the data callback is handed
     * this same array.
     */
    private byte[] mDecOutBuffer = null; 
    
    /**
     * Holds received bytes that are not yet consumed; the valid bytes always start at index 0 and
     * span mDataBufferOffset bytes.
     */
    private byte[] mDataBuffer = null; 
    
    /**
     * Holds one codec frame copied out of mDataBuffer for the fixed-size and ADTS paths.
     */
    private byte[] mDecInBuffer = null; 
   
    /**
     * Receives the payload that demuxAudioData extracts when RTP input is enabled.
     */
    private byte[] mDemuxOutBuffer = null; 
    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    
    
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    
    /**
     * Length of an ADTS header without CRC; it is also the smallest frame length inputData
     * accepts.
     */
    private final int ADTS_LENGTH = 7;   
  
    
    
    
    /**
     * Only START means the track is playing. STOP keeps the track and buffers, and RELEASE means
     * none exist.
     */
    private final int PLAY_STATUS_START = 0;
    private final int PLAY_STATUS_STOP = 1;
    private final int PLAY_STATUS_RELEASE = 2;
	/**
	 * Chooses the framing branch in inputData: 6 is ADTS, 0 is played directly, 5, 9 and 10 decode
	 * whole chunks, and the rest use fixed-size frames.
	 */
	private int mAudioType = 1;
    
    private int mSampleRateInHz = 8000;
			
    
    /**
     * Set by initAudioFormat only for types 5, 6, 9 and 10; for any other type the current value
     * is kept.
     */
    private int mDataBufferSize = 8000;
    
    private int mDecInBufferSize = 320;
    private int mDataBufferOffset = 0;
    
    private int mDecOutSize = 640;
    
    /**
     * Minimum track buffer size from AudioTrack.getMinBufferSize, reused when changeSpeaker
     * rebuilds the track.
     */
    private int mPlayBufferSize = 0;
    
    private int mPlayState = PLAY_STATUS_RELEASE;
    
    private boolean mbRTPType = false;
    
    /**
     * When 0 in full-duplex mode, the track is created in the recorder's audio session.
     */
    private int mAECType = 0;

    private int mIntercomType = 1; //默认全双工
    
    /**
     * When true, raw input and decoded PCM are appended to dump files opened on first use.
     */
    private boolean mbDebug = false;
    private FileOutputStream fos1 = null;
    private FileOutputStream fos2 = null;
    
    

    /**
     * The codec is shared; startPlay opens its decoder, and inputData uses it to demux and decode.
     */
    public AudioPlayer(AudioCodec audioCodec)
    {
    	this.mAudioCodec = audioCodec;
    }

    /**
     * From STOP this skips all setup and only calls play() on the kept track. A second start while
     * playing is rejected.
     */
    public int startPlay(int nAudioType)
    {
    	if (mPlayState == PLAY_STATUS_START)
    	{
    		return -2147483628;
    	}
    	
    	if (mPlayState == PLAY_STATUS_RELEASE)
    	{
    		// Frame and buffer sizes must be set before the buffers below are allocated from them.
    		initAudioFormat(nAudioType);
    	
    		// Type 0 opens no decoder; a failed open returns before any buffer or track exists, so
    		// the state stays RELEASE.
    		if(mAudioType != 0){ 
    			int nRet = mAudioCodec.openAudioDecoder(nAudioType); 
    			if (nRet != 0){ 
    				return nRet; 
    			} 
    		} 

    		mDecInBuffer = new byte[mDecInBufferSize];
    		mDecOutBuffer = new byte[mDecOutSize];
    		mDataBuffer = new byte[mDataBufferSize];
    		if(mDecInBuffer == null || mDecOutBuffer == null || mDataBuffer == null)
    		{
    			return -2147483646; 
    		} 
    		
    		
    		mDemuxOutBuffer = new byte[10 * 1024];
    		if(mDemuxOutBuffer==null)
    		{
    			return -2147483646;
    		}
    
    		// The track buffer is exactly the platform minimum for this rate with mono 16-bit
    		// samples, e.g. 8000 Hz unless setAudioPlayParam changed it.
    		mPlayBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, 
    														CHANNEL_CONFIG, 
    														AUDIO_FORMAT); 
    		
    		try
    		{
    			if(1 == mIntercomType)  //全双工
    			{
    				if(0 == mAECType)
    				{
    					// If the recorder reports no session (-1), the voice-call track is built
    					// without a session id, and the failure is only logged.
    					int nSessionID = AudioRecoder.getSessionID();
    					if (nSessionID == -1)
    					{
    						mAudioPlayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 
    													  mSampleRateInHz, 
    													  CHANNEL_CONFIG, 
    													  AUDIO_FORMAT, 
    													  mPlayBufferSize, 
    													  AudioTrack.MODE_STREAM); 

    						Log.e(TAG,"Session id illegal");
    					} 
    					else
    					{
    						mAudioPlayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 
    													  mSampleRateInHz, 
    													  CHANNEL_CONFIG, 
    													  AUDIO_FORMAT,
    													  mPlayBufferSize, 
    													  AudioTrack.MODE_STREAM,nSessionID);
    						Log.e(TAG,"IntercomType new AT with STREAM_VOICE_CALL with FULL_DUPLEX mode");
    					}					
    				}
    				else
    				{    					
    					// Full duplex with a nonzero AEC type and half duplex both use the music
    					// stream.
    					mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
    												  mSampleRateInHz,
    												  CHANNEL_CONFIG,
    												  AUDIO_FORMAT,
    												  mPlayBufferSize,
    												  AudioTrack.MODE_STREAM);
    					Log.e(TAG,"IntercomType new AT with STREAM_MUSIC with FULL_DUPLEX mode");
    				}
    			}
    			else if(0 == mIntercomType)  //半双工
    			{
    				mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
    											  mSampleRateInHz,
    											  CHANNEL_CONFIG,
    											  AUDIO_FORMAT,
    											  mPlayBufferSize,
    											  AudioTrack.MODE_STREAM);
    				Log.e(TAG,"IntercomType new AT with STREAM_MUSIC with HALF_DUPLEX mode");
    			}
    			else  //本工程不会初始化到此部分
    			{
    				Log.e(TAG,"IntercomType err happen");
    				return Integer.MIN_VALUE; 
    			}
    		} 
    		catch (IllegalArgumentException e)
    		{
    			Log.i(TAG, "new AudioTrack exception: " + e.toString());
    			return Integer.MIN_VALUE; 
    		}
    		
    		
    		
    		// Both channel gains are set to half before the first play.
    		mAudioPlayer.setStereoVolume(0.5f, 0.5f);
    	}

    	try
    	{ 
    		// The same call resumes a track that stopPlay paused.
    		mAudioPlayer.play();
    	} 
    	catch (IllegalStateException e)
    	{
    		Log.i(TAG, "AudioTrack play exception: " + e.toString());
    		// On failure the track is released and dropped, and the player goes back to RELEASE so
    		// that the next startPlay builds a new one.
    		mAudioPlayer.release();
    		mAudioPlayer = null;
    		mPlayState = PLAY_STATUS_RELEASE;
    		return -2147483639; 
    	}

    	mPlayState = PLAY_STATUS_START;

    	return 0;    	
    }

    /**
     * Works only while playing and reuses the current rate and buffer size.
     */
    public synchronized int changeSpeaker(int nSpeaker)
    {
    	if (mPlayState != PLAY_STATUS_START)
    	{
    		return -2147483628;
    	}
    	
    	// SPEAKER_MUSIC selects STREAM_MUSIC and SPEAKER_VOICE_CALL selects STREAM_VOICE_CALL; rate
    	// and buffer size stay the same. Once the new track is built, the old one is stopped and released.
    	AudioTrack oldPlayer = mAudioPlayer;
    	switch(nSpeaker)
    	{
    	case AudioEngine.SPEAKER_MUSIC:
    		// If construction throws, mAudioPlayer still refers to the old track, which keeps
    		// playing, and the state stays START.
    		try
    		{
    			mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
    										mSampleRateInHz,
    										CHANNEL_CONFIG,
    										AUDIO_FORMAT,
    										mPlayBufferSize,
    										AudioTrack.MODE_STREAM);
    		} 
    		catch (IllegalArgumentException e)
    		{
    			Log.i(TAG, "new AudioTrack exception: " + e.toString());
    			return Integer.MIN_VALUE;
    		}
    		// The old track is stopped only after its replacement exists, so a failed build never
    		// leaves the player without a track.
    		oldPlayer.stop();
    		oldPlayer.release();

    		try
    		{ 
    			mAudioPlayer.play();
    		} 
    		catch (IllegalStateException e)
    		{
    			Log.i(TAG, "AudioTrack play exception: " + e.toString());
    			// A replacement that fails to play is released, and the state drops to RELEASE
    			// even though the buffers are still allocated.
    			mAudioPlayer.release();
    			mAudioPlayer = null;
    			mPlayState = PLAY_STATUS_RELEASE;
    			return -2147483639;
    		}

    		return 0;

    	case AudioEngine.SPEAKER_VOICE_CALL:
    		try
    		{
    			mAudioPlayer = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 
    											mSampleRateInHz, 
    											CHANNEL_CONFIG, 
    											AUDIO_FORMAT, 
    											mPlayBufferSize, 
    											AudioTrack.MODE_STREAM);
    		} 
    		catch (IllegalArgumentException e)
    		{
    			Log.i(TAG, "new AudioTrack exception: " + e.toString());
    			return Integer.MIN_VALUE;
    		}
    		oldPlayer.stop();
    		oldPlayer.release();

    		try
    		{ 
    			mAudioPlayer.play();
    		} 
    		catch (IllegalStateException e)
    		{
    			Log.i(TAG, "AudioTrack play exception: " + e.toString());
    			mAudioPlayer.release();
    			mAudioPlayer = null;
    			mPlayState = PLAY_STATUS_RELEASE;
    			return -2147483639;
    		}

    		return 0;

    	default:
    		// An unknown speaker value returns before anything is built, leaving the old track
    		// untouched.
    		return -2147483645;
    	}
    }

    /**
     * pause() followed by flush() discards audio already queued in the track. Resetting the offset
     * drops buffered input, so resumed playback starts from fresh data.
     */
    public synchronized int stopPlay()
    {
    	if (mPlayState != PLAY_STATUS_START)
    	{
    		return -2147483628;
    	}
    
    	if (mAudioPlayer != null)
    	{
    		mAudioPlayer.pause();
    		mAudioPlayer.flush();
    		
    	}
    	mDataBufferOffset = 0;
    	mPlayState = PLAY_STATUS_STOP;
    	
    	return 0;
    }

    /**
     * Accepted from START or STOP. It releases the track, closes the dump files and drops the
     * buffers and callback. mAECType goes back to 0, but the intercom type, RTP flag and sample
     * rate are kept for the next start.
     */
    public synchronized int closePlay()
    {
    	if (mPlayState == PLAY_STATUS_RELEASE)
    	{
    		return -2147483644;
    	}
        
    	if (mAudioPlayer != null)
    	{    		
    		mAudioPlayer.flush();
    		mAudioPlayer.stop();
    		mAudioPlayer.release();
    		mAudioPlayer = null;
    	}
        
        
        if(fos1!=null || fos2!=null)
        {
            try
            {
                if(fos1!=null)
                {
                    fos1.close();
                    fos1 = null;
                }
                if(fos2!=null)
                {
                    fos2.close();
                    fos2 = null;
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        mDataCallBack = null;
        mDecOutBuffer = null;
        mDecInBuffer = null;
        mDataBuffer = null;
        mDataBufferOffset = 0;
        mDemuxOutBuffer = null;
        mPlayState = PLAY_STATUS_RELEASE;
        mAECType = 0;
    	return 0;
    }

    /**
     * Returns 0 once the bytes are buffered, even when no complete frame was decoded yet; leftover
     * bytes wait for the next call.
     */
    public synchronized int inputData(byte[] pData, int nDataSize, boolean bMute)
    {
    	if (mPlayState != PLAY_STATUS_START)
    	{
    		return -2147483628;
    	}

    	if (nDataSize <= 0 || pData == null)
    	{
    		return -2147483645;
    	}

    	// The raw input is dumped before any capacity check, so rejected chunks also reach the
    	// file.
    	if(mbDebug)
        {
            try
            {
                if(fos1== null)
                    fos1 = new FileOutputStream("/sdcard/inputData.data");
                if(fos1!=null)
                {
                    fos1.write(pData, 0, nDataSize);
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
		// Checked against the raw size before any copy. For example, with 7900 bytes buffered in
		// an 8000-byte buffer, a 200-byte chunk is refused and nothing changes.
		if (mDataBufferOffset + nDataSize > mDataBuffer.length)
		{
			return -2147483631;
		}
        
		
		if(mbRTPType)
    	{
    		// The demuxed length replaces nDataSize, so it is bounds-checked again before being
    		// appended.
    		nDataSize = mAudioCodec.demuxAudioData(pData,nDataSize,mDemuxOutBuffer);
    		if (nDataSize < 0)
    		{
    			return -2147483645;
    		}
    		if (nDataSize > mDemuxOutBuffer.length || mDataBufferOffset + nDataSize > mDataBuffer.length)
    		{
    			return -2147483631;
    		}
    		System.arraycopy(mDemuxOutBuffer, 0, mDataBuffer, mDataBufferOffset, nDataSize);
    	}
    	else
    		System.arraycopy(pData, 0, mDataBuffer, mDataBufferOffset, nDataSize);
                		
		mDataBufferOffset += nDataSize;

		int nRet;
    
		// Scans for an ADTS sync word (0xFF then 0xF1 or 0xF9), cuts out each complete frame,
		// decodes it and plays it, then keeps any partial frame.
		if (mAudioType == 6)
		{
			int nSearchIndex = 0;
			while (mDataBufferOffset >= ADTS_LENGTH)  /* 至少有一个头长度才做此判断 */
			{
				int nStartIndex = nSearchIndex;
				// The bound keeps the two-byte sync test inside the valid bytes that start at
				// nStartIndex.
				while (nSearchIndex < nStartIndex + mDataBufferOffset - 2)
				{
					if ((mDataBuffer[nSearchIndex] == (byte) 0xFF) && ((mDataBuffer[nSearchIndex + 1] == (byte) 0xF9) || (mDataBuffer[nSearchIndex + 1] == (byte) 0xF1)))
					{
						break;
					}
					else
					{
						nSearchIndex++;
					}
				}
				
				// If no sync word is found, all buffered bytes are discarded and the final
				// compaction copies nothing.
				if (nSearchIndex == nStartIndex + mDataBufferOffset - 2) 
				{
					mDataBufferOffset = 0;
					break;
				}
				else
				{
    				// drop the bytes skipped before the ADTS sync word
    				mDataBufferOffset = mDataBufferOffset + nStartIndex - nSearchIndex;     				
    				if (mDataBufferOffset < ADTS_LENGTH)
    				{
    					break;
    				}
    				// The 13-bit frame length, which includes the header, spans bytes 3 to 5. For
    				// example, bytes 3, 4 and 5 of 0x00, 0x2E and 0x60 give (0x2E<<3)|(0x60>>5) =
    				// 368+3 = 371.
    				int nAACLen = ((mDataBuffer[nSearchIndex + 3] & 0x03) << 11) | ((mDataBuffer[nSearchIndex + 4] & 0xFF) << 3) | ((mDataBuffer[nSearchIndex + 5] & 0xE0) >> 5);

    				// Lengths outside 7..mDecInBufferSize are rejected, so the copy into
    				// mDecInBuffer below cannot overrun it. The buffered bytes are dropped with the
    				// bad header, as after a failed decode.
    				if(nAACLen<ADTS_LENGTH || nAACLen>mDecInBufferSize)
    				{
    					mDataBufferOffset = 0;
    					return -2147483630;
    				}
    				
    				// The frame is not complete yet, so the loop stops and the compaction below
    				// keeps it for the next call.
    				if(nAACLen > mDataBufferOffset)
    				{
    					break;
    				}
    				
    				System.arraycopy(mDataBuffer, nSearchIndex, mDecInBuffer, 0, nAACLen);

    				// nRet is the number of PCM bytes placed in mDecOutBuffer; a negative value
    				// clears the buffer and fails the call.
    				nRet = mAudioCodec.decodeAudioData(mDecInBuffer, nAACLen, mDecOutBuffer, false);
                    if(nRet<0)
                    {
                    	mDataBufferOffset = 0;
                    	return -2147483640;
                    }

                    if(mbDebug)
                    {
                        try
                        {
                            if(fos2 == null)
                                fos2 = new FileOutputStream("/sdcard/afterdec.pcm");
                            if(fos2!=null)
                            {
                                fos2.write(mDecOutBuffer, 0, nRet);
                            }
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    
    				if (mDataCallBack != null)
    				{
    					// Frames that decode to zero bytes are not passed to the callback but are
    					// still written to the track.
    					if(nRet>0)
    						mDataCallBack.onPlayDataCallBack(mDecOutBuffer, nRet);
    				}
                    
    				if (mAudioPlayer != null)
    				{
    					mAudioPlayer.write(mDecOutBuffer, 0, nRet);
    				}
                    else
                    {
                    	return -2147483645;
                    }

    				// Moves past the played frame; the outer loop stops once fewer than a header's
    				// worth of bytes remain.
    				nSearchIndex += nAACLen;
    				mDataBufferOffset -= nAACLen;
				}
			}

			// Shifts the unconsumed tail to index 0 so the next call appends directly after it.
			System.arraycopy(mDataBuffer, nSearchIndex, mDataBuffer, 0, mDataBufferOffset);
		}
		else if (mAudioType == 0)
		{
			// When muted, nDataSize bytes are removed from the front of the buffer and nothing
			// reaches the track.
			if(bMute)
			{
				nRet = mAudioCodec.decodeAudioData(mDataBuffer, nDataSize, mDecOutBuffer, true);
				mDataBufferOffset -= nDataSize;
				System.arraycopy(mDataBuffer, nDataSize, mDataBuffer, 0, mDataBufferOffset);
			}
			else
			{
				
  				nRet = mAudioCodec.decodeAudioData(mDataBuffer, nDataSize, mDecOutBuffer, true);
  				// The track is fed the buffered bytes, and only the bytes it accepted are removed
  				// from the buffer.
  				int nWrite = mAudioPlayer.write(mDataBuffer, 0, mDataBufferOffset);
                // A negative write result is an AudioTrack error code, so the buffered bytes are
                // dropped and the call fails.
                if(nWrite<0)
                {
                	mDataBufferOffset = 0;
                	return -2147483640;
                }
                
                mDataBufferOffset -= nWrite;
                System.arraycopy(mDataBuffer, nWrite, mDataBuffer, 0, mDataBufferOffset);
			}			
		}
		else if (mAudioType == 5 || mAudioType == 9 || mAudioType == 10)
		{
			// The first nDataSize bytes are decoded as one unit. Because the same count is removed
			// afterwards, the buffer is empty again whenever it was empty before the call.
			nRet = mAudioCodec.decodeAudioData(mDataBuffer, nDataSize, mDecOutBuffer, false);
            
            if(nRet<0)
            {
            	mDataBufferOffset = 0;
            	return -2147483640;
            }
            
            if(mbDebug)
            {
                try
                {
                    if(fos2 == null)
                        fos2 = new FileOutputStream("/sdcard/afterdec.pcm");
                    if(fos2!=null)
                    {
                        fos2.write(mDecOutBuffer, 0, nRet);
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
			if (mDataCallBack != null)
			{				
				mDataCallBack.onPlayDataCallBack(mDecOutBuffer, nRet);
			}
            
			mAudioPlayer.write(mDecOutBuffer, 0, nRet);

			mDataBufferOffset -= nDataSize;
			System.arraycopy(mDataBuffer, nDataSize, mDataBuffer, 0, mDataBufferOffset);				
		}
		else
		{
			// Decodes as many whole frames as are buffered. For example, type 1 uses 160-byte
			// frames: 500 bytes give 3 frames (480 bytes), and the remaining 20 bytes are moved to
			// the front.
			int nDecCount = mDataBufferOffset / mDecInBufferSize;
			for (int i = 0; i < nDecCount; i++)
			{
				System.arraycopy(mDataBuffer, i * mDecInBufferSize, mDecInBuffer, 0, mDecInBufferSize);
				
    			nRet = mAudioCodec.decodeAudioData(mDecInBuffer, mDecInBufferSize, mDecOutBuffer, false);
                
                if(nRet<0)
                {
                	mDataBufferOffset = 0;
                	return -2147483640;
                }
                
                if(mbDebug)
                {
                    try
                    {
                        if(fos2 == null)
                            fos2 = new FileOutputStream("/sdcard/afterdec.pcm");
                        if(fos2!=null)
                        {
                            fos2.write(mDecOutBuffer, 0, nRet);
                        }
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                
    			if (mDataCallBack != null){
    				mDataCallBack.onPlayDataCallBack(mDecOutBuffer, nRet);
    			}
    			mAudioPlayer.write(mDecOutBuffer, 0, nRet);
				mDataBufferOffset -= mDecInBufferSize;				
			}
			System.arraycopy(mDataBuffer, nDecCount * mDecInBufferSize, mDataBuffer, 0, mDataBufferOffset);
		}
		
		return 0;
    }

    /**
     * Only the sample rate is taken; it applies when startPlay or changeSpeaker next builds a
     * track.
     */
    public void setAudioPlayParam(AudioCodecParam param)
    {
    	mSampleRateInHz = param.nSampleRate;
    }
    
    /**
     * Sets the input frame size and the decoded output size per type. For example, type 3 reads
     * 80-byte frames that decode into at most 1280 bytes. It returns false for an unknown type and
     * leaves the earlier sizes in place.
     */
    protected boolean initAudioFormat(int nAudioType)
    {
    	mAudioType = nAudioType;

    	if ((2 == nAudioType) || (1 == nAudioType))
    	{
    		mDecInBufferSize = 160;
    		mDecOutSize = 320;    		
    	}
    	else if (3 == nAudioType )
    	{
    		mDecInBufferSize = 80;
    		mDecOutSize = 1280;
    	}
        else if (7 == nAudioType )
        {
            mDecInBufferSize = 40;
            mDecOutSize = 480; 
        }
        else if(4 == nAudioType )
        {
            mDecInBufferSize = 80;
            mDecOutSize = 640; 
        }
        else if(8 == nAudioType )
        {
            mDecInBufferSize = 10;
            mDecOutSize = 160; 
        }
        else if (nAudioType == 6) 
        {
            mDecInBufferSize = 2*1024;
            mDecOutSize = 4*1024;             
            mDataBufferSize = 100*1024;
        }
        else if (nAudioType == 5)
        {
            mDecInBufferSize = 144;  
            mDecOutSize = 1152*4;   
            mDataBufferSize = 115200;
        }
        else if (nAudioType == 9)
        {
            mDecInBufferSize = 2*1024;
            mDecOutSize = 2*1024;   
            mDataBufferSize = 100*1024;
        }
        else if (nAudioType == 10)
        {
            mDecInBufferSize = 2*1024;
            mDecOutSize = 4*1024;   
            mDataBufferSize = 100*1024;
        }
    	else
    	{
    		return false;
    	}
    	

    	return true;
    }

    /**
     * The callback gets mDecOutBuffer itself, which the next decode overwrites, so the receiver
     * must copy the data it keeps.
     */
    public synchronized void setAudioDataCallBack(AudioEngineCallBack.PlayDataCallBack fDataCallBack)
    {
    	mDataCallBack = fDataCallBack;
    }

    public synchronized void setErrorInfoCallBack(AudioEngineCallBack.ErrorInfoCallBack fErrorCallBack)
    {
    }
    
    /**
     * Read on every inputData call, so it can change while playing.
     */
    public void setRTPType(boolean bRTP)
    {
    	mbRTPType = bRTP;
    }
     
    /**
     * Used only when startPlay builds a track, and closePlay resets it to 0.
     */
    public void setAECType(int nAECType)
    {
    	mAECType = nAECType;
    }

    /**
     * Only 1 (full duplex) and 0 (half duplex) are accepted; it takes effect on the next track
     * build in startPlay.
     */
    public int setIntercomType(int nType)
    {
    	if (nType != 1 &&
    		nType != 0)
    	{
    		Log.e(TAG,"AudioPlay setIntercomType err nType:%d" + nType);
    		return -2147483645;
    	}
    	
    	mIntercomType = nType;
    	Log.e(TAG,"AudioPlay setIntercomType nType:%d" + nType);
    	return 0;
    }
     
    /**
     * The dump files are opened on first write and closed by closePlay.
     */
    public void setWriteFile(boolean b){
    	mbDebug = b;
    }
}
