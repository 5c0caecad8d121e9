/*
 * Wraps native pitch and tempo processing from the cv library. initialize stores the mode and
 * amount and sets up the native side. processBuffer hands samples and sizes to native code and
 * then records the sample count it reports back. Pitch works in the caller's array, while tempo
 * works in a new array large enough for the stretched result.
 */
package com.fenberia.cv.dsp;

import com.fenberia.cv.utils.Logs;

public class DspProcMod implements DspProc
{
	public static final int MODIFY_NONE = -1;
	public static final int MODIFY_PITCH = 1;
	public static final int MODIFY_TEMPO = 2;
	
	//======================== private consts
	private static final String TAG = "DspProcMod";

	//======================== private members
	private int mProcessedSamples;
	private int mModify = MODIFY_NONE;
	private int mModifyVal = 0;

	public native static short[] processFrameFFTNative( int aSampleRate, int aInputDataSize, short[] aInputData, int aOutputDataSize, int aScale);
	private native void initDspNative();
	private native short[] processBufferNative(int modify, int modifyVal, short[] dataInOut, int sampleRate, int numSampsIn, int numSampsOut);
	private native int receivedSamplesCount();
	
	/**
	 * The library is loaded once, when the class is first used, so it is in place before any
	 * native method is called.
	 */
	static 
	{
		System.loadLibrary("cv");
	}
	
	public DspProcMod()
	{
		Logs.Logi(false, TAG, "@@DspProcMod");
	}
	
	@Override
	public boolean initialize(int modify, int modifyVal, Object par3, Object par4)
	{
		Logs.Logi(false, TAG, "@@initialize");		
		mModify = modify;
		mModifyVal = modifyVal;
		// This runs for each instance, and initialize reports success in every case.
		initDspNative();

		return true;
	}

	@Override
	public void reset()
	{
		Logs.Logi(false, TAG, "@@reset");		
	}

	/**
	 * A static passthrough to the native FFT routine, independent of any instance's mode.
	 */
	public static short[] processFrameFFT( int aSampleRate, int aInputDataSize, short[] aInputData, int aOutputDataSize, int aScale)
	{
		return processFrameFFTNative( aSampleRate, aInputDataSize, aInputData, aOutputDataSize, aScale);
	}
	
	@Override
	public short[] processBuffer(short[] buffer, int sampleRate)
	{
		Logs.Logi(false, TAG, "@@processBuffer");
		
		int numSampsIn = buffer.length;
		int numSampsOut = numSampsIn;
		int i;
		int bufferSize;
		
		short dataInOut[] = null;
		if(mModify == MODIFY_PITCH)
		{
			// Pitch keeps the sample count, so the caller's array is passed as is and numSampsOut
			// equals numSampsIn.
			dataInOut = buffer;
		}
		else if(mModify == MODIFY_TEMPO)
		{
			// mModifyVal is in percentage
			numSampsOut = numSampsIn * 100 / (mModifyVal + 100)  + 1024;
			// For example, 2048 samples at +60 give 2048*100/160 + 1024 = 2304 output slots, and
			// at -50 they give 4096 + 1024 = 5120. The array takes the larger of the two counts so
			// both input and output fit.
			bufferSize = numSampsIn;
			if(bufferSize < numSampsOut)
				bufferSize = numSampsOut;
			
			Logs.Logi(false, TAG, "@@numSampsIn: " + numSampsIn + " bufferSize: " + bufferSize);
			
			dataInOut = new short[bufferSize];

			for(i = 0; i < numSampsIn; i++)
			{
				dataInOut[i] = buffer[i];
			}
		}
		
		short buffOut[] = processBufferNative(mModify, mModifyVal, dataInOut, sampleRate, numSampsIn, numSampsOut);
		// This is read right after the native call because it reports that call's output size.
		mProcessedSamples = receivedSamplesCount();
		
		return buffOut;
	}

	@Override
	public int processedSamples()
	{		
		return mProcessedSamples;
	}
}
