/*
 * Holds a list of audio effects and runs the selected one over raw 16-bit PCM byte buffers,
 * returning the result as a recorder frame. initialize builds the effect set, and selectProc picks
 * an effect by its position in that list. Until a valid selection is made, processBuffer returns
 * null. Bytes are turned into shorts in native byte order, passed to the effect, and turned back
 * the same way.
 */
package com.fenberia.cv.dsp;

import android.content.Context;

import com.fenberia.cv.CvRecorderFrame;
import com.fenberia.cv.R;
import com.fenberia.cv.utils.Logs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;

public class DspProcEngine
{
	//======================== public constants
	public static final int ATTEN_FACTOR_ECHO = 2;
	public static final int ATTEN_FACTOR_MIX = 2;
	public static final int ECHO_DELAY_IN_MS = 500;

	//======================== private members
	private static final String TAG = "DspProcEngine";
	
	private LinkedList<DspProc> mProcList;
	private DspProc mSelectedProc;
	/**
	 * -1 means nothing is selected, which processBuffer checks before doing any work.
	 */
	private int mSelectedProcIdx = -1;
	private boolean mReverseBytes = false;
	
	private Context mContext;
	
	public DspProcEngine(Context ctx)
	{
		Logs.Logi(false, TAG, "@@processBuffer");
		
		mContext = ctx;
		mProcList = new LinkedList<DspProc>();
		mSelectedProc = null;
		
		ByteOrder byteOrder = ByteOrder.nativeOrder();
	    // ByteBuffer reads and writes big-endian by default, so on little-endian hosts each short
	    // is swapped, which yields native-order samples.
	    if (byteOrder == ByteOrder.LITTLE_ENDIAN)
	    {
	    	mReverseBytes = true;
	    }
	}
	
	/**
	 * The order of additions fixes the indexes selectProc uses: 0 and 1 are pitch shifts, 2 and 3
	 * are tempo changes, 4 is the echo, and 5 to 8 mix in four raw sound resources.
	 */
	public void initialize()
	{
		DspProc proc;
		
		proc = new DspProcMod();
		// The first argument is the mode. The second is the amount; for tempo it is a percent.
		proc.initialize(DspProcMod.MODIFY_PITCH, -600, null, null);
		addProc(proc);
		
		proc = new DspProcMod();
		proc.initialize(DspProcMod.MODIFY_PITCH, 500, null, null);
		addProc(proc);
		
		proc = new DspProcMod();
		proc.initialize(DspProcMod.MODIFY_TEMPO, 60, null, null);
		addProc(proc);
		
		proc = new DspProcMod();
		proc.initialize(DspProcMod.MODIFY_TEMPO, -50, null, null);
		addProc(proc);
		
		proc = new DspProcEcho();
		proc.initialize(ECHO_DELAY_IN_MS, DspProc.PAR_UNUSED, null, null);		
		addProc(proc);
		
		proc = new DspProcMix();
		proc.initialize(R.raw.city, DspProc.PAR_UNUSED, mContext, DspProc.PAR_UNUSED);
		addProc(proc);
		
		proc = new DspProcMix();
		proc.initialize(R.raw.crowd, DspProc.PAR_UNUSED, mContext, DspProc.PAR_UNUSED);
		addProc(proc);
		
		proc = new DspProcMix();
		proc.initialize(R.raw.highway, DspProc.PAR_UNUSED, mContext, DspProc.PAR_UNUSED);
		addProc(proc);
		
		proc = new DspProcMix();
		proc.initialize(R.raw.toilet_flush, DspProc.PAR_UNUSED, mContext, DspProc.PAR_UNUSED);
		addProc(proc);		
	}
	
	public void addProc(DspProc newProc)
	{
		Logs.Logi(false, TAG, "@@addProc");
		
		mProcList.add(newProc);
	}
	
	public void reset()
	{
		Logs.Logi(false, TAG, "@@reset");		
	}
	
	public void selectProc(int idx)
	{
		Logs.Logi(false, TAG, "@@selectProc: " + idx);
		
		// An out-of-range index keeps the previous selection.
		if(idx >= 0 && idx < mProcList.size())
		{
			mSelectedProc = mProcList.get(idx);
			mSelectedProcIdx = idx;
		}
		
		if(mSelectedProc != null)
		{
			switch(mSelectedProcIdx)
			{
			default:
				break;
			}
		}
	}
	
	public CvRecorderFrame processBuffer(byte[] buffer, int sampleRate, int bitsPerSample)
	{
		int i;
		CvRecorderFrame res = null;
		
		if(buffer == null || buffer.length == 0 || mSelectedProcIdx == -1)
			return res;
		
		// Two bytes make one sample, so an odd trailing byte is dropped.
		short[] bufferIn = new short[buffer.length / 2];
		short[] bufferOut = null;
		
		ByteBuffer byteBufferIn = ByteBuffer.wrap(buffer);
		byteBufferIn.asShortBuffer().get(bufferIn);
		
		for(i = 0; i < bufferIn.length; i++)
		{
			if(mReverseBytes)
				bufferIn[i] = Short.reverseBytes(bufferIn[i]);
		}

		bufferOut = mSelectedProc.processBuffer(bufferIn, sampleRate);
		// The effect reports how many samples are valid. For native processing that count comes
		// back separately and need not match the array length.
		int newDataSize = mSelectedProc.processedSamples() * 2;
		
		for(i = 0; bufferOut != null && i < bufferOut.length; i++)
		{
			if(mReverseBytes)
				bufferOut[i] = Short.reverseBytes(bufferOut[i]);			
		}	

        if(bufferOut != null && bufferOut.length != 0)
        {
        	ByteBuffer byteBuffer = ByteBuffer.allocate(bufferOut.length * 2);
        	// Writing through the short view leaves the byte buffer's own position at 0, so the
        	// following get copies every byte.
        	byteBuffer.asShortBuffer().put(bufferOut);
			byte[] byteBufferArr = new byte[byteBuffer.capacity()];
			byteBuffer.get(byteBufferArr);

			Logs.Logi(false, TAG, "@@processBuffer, IN size: " + buffer.length 
					+ " selected: " + mSelectedProcIdx 
					+ " OUT size: " + newDataSize);
			
			res = new CvRecorderFrame();
			// mDataLen is the reported sample count times two, not necessarily the array length.
			res.mData = byteBufferArr;
			res.mDataLen = newDataSize;
        }
		
		return res;
	}

}
