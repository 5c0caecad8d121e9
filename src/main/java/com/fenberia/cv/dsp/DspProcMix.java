/*
 * Loads a WAV resource into memory as 16-bit samples and adds it, at a quarter of its amplitude,
 * onto each buffer passed through, looping the clip. The clip position persists across calls, so
 * each buffer continues where the previous one stopped.
 */
package com.fenberia.cv.dsp;

import android.content.Context;

import com.fenberia.cv.utils.Logs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class DspProcMix implements DspProc
{
	//======================== private consts
	private static final String TAG = "DspProcMix";
	private static final int WAV_HEADER_SIZE = 44;
	
	private int mProcessedSamples;
	
	//======================== private members
	private int mSoundBuffSize = 0;
	private int mSoundBuffCount = 0;
	private int mSkipSamples = 0;
	private short[] mBuffer;
	
	@Override
	public boolean initialize(int par1, int par2, Object par3, Object par4)
	{
		// par1 is the raw resource id and par3 must be a Context.
		Context context = (Context)par3;
		InputStream inputStream = null;
		boolean retval = false;
		
		Logs.Logi(false, TAG, "@@initialize, par1: " + par1);
		
		try
		{
			inputStream = context.getResources().openRawResource(par1);
			
	        int size = inputStream.available();
	        // The first 44 bytes are taken as header and everything after them as sample data. The
	        // size comes from available().
	        byte[] buffer = new byte[size - WAV_HEADER_SIZE];
	        
			inputStream.skip(WAV_HEADER_SIZE);
	        inputStream.read(buffer);
	        
	        mSoundBuffSize = buffer.length / 2;
	        mSoundBuffCount = 0;
	        mBuffer = new short[mSoundBuffSize];
	        
	        //read two bytes as word
	        ByteBuffer br = ByteBuffer.wrap(buffer);
	        // The values are read big-endian here, and processBuffer swaps each one, so the file's
	        // samples are effectively read as little-endian.
	        br.asShortBuffer().get(mBuffer);

	        inputStream.close();
	        
	        retval = true;
		}
		catch(IOException e)
		{
			Logs.Loge(false, TAG, "@@CANNOT OPEN FILE");
			e.printStackTrace();
		}
		
		return retval;
	}
	
	@Override
	public void reset()
	{
		
	}

	@Override
	public short[] processBuffer(short[] buffer, int sampleRate)
	{
		Logs.Logi(false, TAG, "@@processBuffer");
		
		// A size of zero means nothing was loaded. The null goes back to the engine, which then
		// returns no frame.
		if(mSoundBuffSize == 0)
			return null;
		
		if(sampleRate == 16000)
		{
			mSkipSamples = 0;
		}
		else
		{
			// At 8000 Hz every other clip sample is skipped; other rates step through the clip one
			// sample at a time.
			if(sampleRate == 8000)
				mSkipSamples = 1;
			else
				mSkipSamples = 0;
		}
		
		for(int i = 0; i < buffer.length; i++)
		{
			// For example, with a stride of 2 and a size of 1000, index 999 moves to 1001 and then
			// wraps to 0.
			if(mSoundBuffCount >= mSoundBuffSize)
				mSoundBuffCount = 0;
			
			short addVal = (short)(Short.reverseBytes(mBuffer[mSoundBuffCount]) >> DspProcEngine.ATTEN_FACTOR_MIX);
			
			// Clipped to the 16-bit range rather than wrapped.
			buffer[i] = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, buffer[i] + addVal));
			
			mSoundBuffCount++;
			mSoundBuffCount += mSkipSamples;
		}		
		
		mProcessedSamples = buffer.length;
		
		return buffer;
	}

	@Override
	public int processedSamples()
	{
		return mProcessedSamples;
	}
}
