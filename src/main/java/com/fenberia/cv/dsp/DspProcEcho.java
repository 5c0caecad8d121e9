/*
 * Adds a quarter-strength copy of the input from a fixed delay earlier onto each sample, using a
 * ring of past dry samples. The ring is sized on the first processBuffer call from that call's
 * sample rate and kept afterwards.
 */
package com.fenberia.cv.dsp;

import com.fenberia.cv.utils.Logs;

//echo effect: adds the attenuated signal delayed by mDelayInMiliseconds
public class DspProcEcho implements DspProc
{
	//======================== private members	
	private static final String TAG = "DspProcEcho";

	private int mDelayInMiliseconds;
	private int mDelayInSamples;
	private int mDelayBufferSize;
	private int mBeginIdx;
	private int mEndIdx;
	
	private int mProcessedSamples;

	private short mBuffer[] = null;	

	@Override
	public boolean initialize(int par1, int par2, Object par3, Object par4)
	{
		boolean retVal = false;
		
		Logs.Logi(false, TAG, "@@initialize, par1: " + par1);
				
		// A delay of 0 or 1 ms is refused, so initialize returns false and keeps the previous
		// delay.
		if(par1 > 1)
		{
			mDelayInMiliseconds = par1;
			retVal = true;
		}
		
		return retVal;
	}
	
	private void prepareBuffer(int sampleRate)
	{
		// For example, 500 ms at 8000 Hz gives 4000 samples and a ring of 4001 slots.
		mDelayInSamples = mDelayInMiliseconds * sampleRate / 1000;		
		mDelayBufferSize = mDelayInSamples + 1;
		mBuffer = new short[mDelayBufferSize];
		int i;
		for(i = 0; i < mDelayBufferSize; i++)
		{
			mBuffer[i] = 0;
		}
		
		mBeginIdx = 0;
		// The write index starts one slot behind the read index and both step once per sample, so
		// each read returns the input from exactly mDelayInSamples earlier, and zeros until that
		// many samples have arrived.
		mEndIdx = mDelayInSamples;
	}
	
	@Override
	public void reset()
	{
		Logs.Logi(false, TAG, "@@reset");
	}

	@Override
	public short[] processBuffer(short[] buffer, int sampleRate)
	{
		Logs.Logi(false, TAG, "@@processBuffer, " 
				+ "buffer length: " + buffer.length
				+ " mDelayInSamples: " + mDelayInSamples
				+ " mBeginIdx: " + mBeginIdx
				+ " mEndIdx: " + mEndIdx);
		
		if(mBuffer == null)
			prepareBuffer(sampleRate);
		
		for(int i = 0; i < buffer.length; i++)
		{
			// The dry input is stored before buffer[i] is overwritten, so the echo does not feed
			// back on itself.
			mBuffer[mEndIdx] = buffer[i];
			if(mEndIdx < mDelayBufferSize - 1)
				mEndIdx++;
			else
				mEndIdx = 0;
			
			// The delayed sample is shifted right by 2 (a quarter) and added in place to the
			// caller's array, clipped to the 16-bit range rather than wrapped.
			buffer[i] = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, buffer[i] + (mBuffer[mBeginIdx] >> DspProcEngine.ATTEN_FACTOR_ECHO)));
			if(mBeginIdx < mDelayBufferSize - 1)
				mBeginIdx++;
			else
				mBeginIdx = 0;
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
