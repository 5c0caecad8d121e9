package com.fenberia.cv.dsp;

/**
 * Contract for one effect: initialize once, then call processBuffer for each chunk of 16-bit
 * samples. processedSamples gives how many returned samples are valid, which may be fewer than the
 * array length.
 */
public interface DspProc
{

	/**
	 * Marks a parameter the effect ignores.
	 */
	public static final int PAR_UNUSED = -1;

	/**
	 * DspProc interface.
	 * 
	 * Function which inits effect.
	 * 
	 * @param par1	General effect's parameter. Warning!!! Different effects can
	 *            treat that value differently.
	 * @param par2 General effect's parameter. Warning!!! Different effects can
	 *             treat that value differently.
	 * @param par3 General effect's parameter. It can has totally different
	 *             meaning. It is connected with object which has been passed
	 *             into par4
	 * @param par4 General effect's parameter. Different object for each effect
	 * @return True if effect was inited successful.
	 */
	public boolean initialize(int par1, int par2, Object par3, Object par4);

	
	/**
	 * DspProc interface.
	 * 
	 * Function which releases all actions inited in initialize method. Reset
	 * effect but not releases buffers etc.
	 */
	public void reset();

	/**
	 * DspProc interface.
	 * 
	 * Function which processes buffer from decoder and returns new buffer
	 * 
	 * @param buffer	Audio buffer from decoder
	 * @param sampleRate audio frequency which determines how to process buffer
	 * @return	New processed audio buffer
	 */
	public short[] processBuffer(short[] buffer, int sampleRate);

	/**
	 * DspProc interface.
	 * 
	 * Function which returns size of new processed buffer
	 * 
	 * @return size of buffer processed by method processBuffer.
	 */
	public int processedSamples();
}
