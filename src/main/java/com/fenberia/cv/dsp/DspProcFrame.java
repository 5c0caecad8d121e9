package com.fenberia.cv.dsp;

//holder for a buffer of audio samples and its size
public class DspProcFrame
{
	/**
	 * mBufferSize counts valid samples and may be less than mBuffer.length.
	 */
	public short[] mBuffer;
	public int mBufferSize;
}
