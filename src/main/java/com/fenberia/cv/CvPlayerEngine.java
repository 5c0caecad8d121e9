/*
 * Plays audio files through one MediaPlayer at a time. play releases any earlier player, builds a
 * new one on the music stream with the stored completion listener, then prepares and starts it
 * synchronously; it returns false when the file is missing or setup throws. pause, resume and stop
 * act on the current player if there is one and always return true; after release they do nothing
 * until the next play.
 */
package com.fenberia.cv;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.fenberia.cv.utils.Logs;

import java.io.File;

public class CvPlayerEngine
{
	private static final String TAG = "CVPlayerEngine";
	private MediaPlayer mPlayer;
	private String mFilePath;
	private MediaPlayer.OnCompletionListener mListener;
	
	public CvPlayerEngine()
	{
		Logs.Logd(false, TAG, "CVPlayerEngine");
	}

	/**
	 * Only players built by later play calls receive this listener.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) 
	{
    	mListener = l;
    }
	
	public boolean play(String aFilePath)
	{
		Logs.Logd(false, TAG, "play: " + aFilePath);
		boolean ret = false;
		
		mFilePath = aFilePath;
		// The previous player, playing or failed, is released first.
		release();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(mListener);
		mPlayer.setVolume(+1000, +1000);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		File f1 = new File(mFilePath);
		
		if(!f1.exists())
		{
			Logs.Loge(false, TAG, "FILE NOT EXISTS");
		}
		else
		{
			try
			{				
				mPlayer.setDataSource(aFilePath);
				mPlayer.prepare();
				mPlayer.start();
								
				ret = true;
			}
			catch (Exception e)
			{
					Logs.Loge(false, TAG, "CANNOT PLAY FILE");
					e.printStackTrace();
			}
		}
		return ret;
	}
	
	public boolean pause()
	{
		if(mPlayer != null) 
		{
			mPlayer.pause();
		}
		
		return true;
	}
	
	public boolean resume()
	{
		if(mPlayer != null)
		{
			mPlayer.start();
		}
		
		return true;
	}
	
	public boolean stop()
	{
		if(mPlayer != null)
		{
			mPlayer.stop();
		}
		
		return true;
	}
	
	public void release()
	{
		if(mPlayer != null) 
		{
			mPlayer.release();
		}
		mPlayer = null;
	}
}
