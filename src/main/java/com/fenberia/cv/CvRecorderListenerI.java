package com.fenberia.cv;

///////////////////////////////////////////////////////////////////////////////////////
//Interface for recorder engine to notify buffer filling
///////////////////////////////////////////////////////////////////////////////////////

public interface CvRecorderListenerI {
	
	/**
	 * The returned frame is written instead of bufferIn. Returning null writes nothing.
	 */
	public CvRecorderFrame onBufferRead(byte[] bufferIn, int sampleRate, int bitsPerSample);
	
}
