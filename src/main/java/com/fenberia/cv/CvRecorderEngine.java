package com.fenberia.cv;

import static com.fenberia.cv.utils.Logs.Logd;
import static com.fenberia.cv.utils.Logs.Loge;
import static com.fenberia.cv.utils.Logs.Logw;

import android.media.AudioRecord;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

/**
 * Records mono PCM from AudioRecord into a temp file with a WAV header. States: prepare() moves
 * AREC_NOT_READY or AREC_STATE_STOPPED to STOPPED, start() to RECORDING, pause()/resume() switch
 * between RECORDING and PAUSED, and stop() returns to STOPPED. All audio is pulled in the
 * position-update callback.
 */
public class CvRecorderEngine implements AudioRecord.OnRecordPositionUpdateListener {
	///////////////////////////////////////////////////////////////////////////////////////
	// Constants
	///////////////////////////////////////////////////////////////////////////////////////

	private static final String TAG = "CVRecorderEng";

	private static final boolean DEBUG = false;

	// Amr annd wav allow to save samples
	private static final String AUDIO_AMR_EXT = "amr";
	private static final String AUDIO_WAV_EXT = "wav";

	// Extension of temporary file used to record samples
	private static final String AUDIO_TEMP_EXT = "dat";

	///////////////////////////////////////////////////////////////////////////////////////
	// Public interface
	///////////////////////////////////////////////////////////////////////////////////////

	public static final int AUDIO_FORMAT_WAV_HQ = 1;
	public static final int AUDIO_FORMAT_WAV_LQ = 2;
	public static final int AUDIO_FORMAT_WAV_SHQ = 3;
	public static final int AUDIO_FORMAT_AMR = 10;

	public final static int AREC_NOT_READY = -1; // Object not initialized
	public static final int AREC_STATE_RECORDING = 1; // Method start() has been
														// called,but Recording
														// not stopped.
	public static final int AREC_STATE_PAUSED = 2; // Method pause() has been
													// called,but Recording not
													// stopped.
	public static final int AREC_STATE_STOPPED = 3; // Recording
													// stopped,ready to save or
													// remove recordings.

	///////////////////////////////////////////////////////////////////////////////////////
	// Public methods
	///////////////////////////////////////////////////////////////////////////////////////

	// Basic constructor
	public CvRecorderEngine() {
		Logd(DEBUG, TAG, "CVRecorderEng");
	}

	// Return the recording file path(valid after start() method)
	public String getRecFilePath() {
		
		return mRecFilePath;
	}

	// Return length(in milliseconds) for recording file
	public long getRecLength() {
		
		// mSamples counts bytes written, not samples, so this divides by bytes per second. That
		// works because NUMBER_OF_CHANNELS is 1. At 16000 Hz and 16 bits that is 32000 bytes/s, so
		// 64000 bytes gives 2000 ms. Copying to long keeps 1000 * samples from overflowing int.
		long samples = mSamples;

		return (1000 * samples) / (mSampleRate * mBitsPerSample / 8);
	}

	// Set CVRecorderListener interface reference to receive events callback
	public void setListener(CvRecorderListenerI aListener) {
		mListener = aListener;
	}

	// Prepare method for AMR format
	private boolean prepareAmr() {
		boolean prepareResult = true;

		Logd(DEBUG, TAG, "prepareForAmr");
		// Feature on ice ... not implemented
		prepareResult = true;

		return prepareResult;
	}

	public int getBitsPerSample() {
		
		return mBitsPerSample;
	}

	public int getSampleRate() {
		
		return mSampleRate;
	}

	// Prepare method for WAV format
	private boolean prepareWav() {
		boolean prepareResult;

		Logd(DEBUG, TAG, "**prepareForWav");

		int channelConfig = android.media.AudioFormat.CHANNEL_IN_MONO;
		int audioFormat = android.media.AudioFormat.ENCODING_PCM_8BIT;

		int framePeriod;
		int bufferSize;

		// Config audio source
		switch (mAudioRecFormat) {
		case AUDIO_FORMAT_WAV_HQ:
			mBitsPerSample = 16;
			mSampleRate = 16000;
			audioFormat = android.media.AudioFormat.ENCODING_PCM_16BIT;
			break;

		case AUDIO_FORMAT_WAV_LQ:
			mBitsPerSample = 16;
			mSampleRate = 8000;
			audioFormat = android.media.AudioFormat.ENCODING_PCM_16BIT;
			break;

		// SHQ uses the same rate and depth as LQ here.
		case AUDIO_FORMAT_WAV_SHQ:
			mBitsPerSample = 16;
			mSampleRate = 8000;
			audioFormat = android.media.AudioFormat.ENCODING_PCM_16BIT;
			break;

		default:
			break;
		}

		// Setup audio recorder
		try {
			// Samples per frame for one timer interval
			framePeriod = mSampleRate * TIMER_INTERVAL / 1000;

			// Buffer size holds two frames
			bufferSize = framePeriod * 2 * mBitsPerSample * NUMBER_OF_CHANNELS / 8;

			// Never go below the minimum buffer size of the device
			int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, audioFormat);
			Logd(DEBUG, TAG, "**bufferSize: " + bufferSize + " minBufferSize: " + minBufferSize);
			// With TIMER_INTERVAL 40 ms at 16000 Hz the frame is 640 samples and the buffer 2560
			// bytes. When the device minimum is larger, framePeriod is recomputed from it so the
			// buffer still holds two periods.
			if (bufferSize < minBufferSize) {
				Logw(DEBUG, TAG, "**correct buffer size");
				bufferSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, audioFormat);
				framePeriod = bufferSize / (2 * mBitsPerSample * NUMBER_OF_CHANNELS / 8);
			}

			// Instantiate the AudioRecord object
			mAudioRecorder = new AudioRecord(mAudioSource, mSampleRate, channelConfig, audioFormat, bufferSize);

			mAudioRecorder.setRecordPositionUpdateListener(this);
			// framePeriod is in samples, not bytes. Each period fires onPeriodicNotification,
			// which does all the reading.
			mFramePeriod = framePeriod;
			mAudioRecorder.setPositionNotificationPeriod(framePeriod);

			// Set prepare result
			prepareResult = true;
		} catch (Exception e) {
			Loge(DEBUG, TAG, "**CANNOT PREPARE FOR WAV FORMAT");
			prepareResult = false;
		}

		return prepareResult;
	}

	/**
	 * Writes a 44-byte PCM WAV header with both sizes set to 0, which stop() patches at offsets 4
	 * and 40. WAV fields are little-endian and RandomAccessFile writes big-endian, hence
	 * reverseBytes. The ASCII tags need no swap.
	 */
	private boolean prepareWavHeader() {
		
		boolean prepareResult = true;

		Logd(DEBUG, TAG, "**prepareWavHeader");
		// Config recorder object to write on wave file
		if (mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
			try {
				// Setup output file
				mWavFile = new RandomAccessFile(mRecFilePath, "rw"); // Clean
																		// old
																		// rec
																		// file

				mWavFile.setLength(0); // Set file length to 0, to prevent
										// unexpected behavior in case the file
										// already existed

				mWavFile.writeBytes("RIFF");
				mWavFile.writeInt(0); // Final file size not known yet, write 0
				mWavFile.writeBytes("WAVE");
				mWavFile.writeBytes("fmt ");

				mWavFile.writeInt(Integer.reverseBytes(16)); // Sub-chunk size,
																// 16 for PCM

				mWavFile.writeShort(Short.reverseBytes((short) 1)); // AudioFormat,
																	// 1 for PCM
																	// , 0x103
																	// for MS
																	// Format

				int byteRate = mSampleRate * mBitsPerSample * NUMBER_OF_CHANNELS / 8;
				Logd(DEBUG, TAG, "**byteRate: " + byteRate + " bits per sample: " + mBitsPerSample);
				Logd(DEBUG, TAG, "**number of channels: " + NUMBER_OF_CHANNELS + " sample rate: " + mSampleRate);

				mWavFile.writeShort(Short.reverseBytes(NUMBER_OF_CHANNELS)); // Number of channels, 1 for mono, 2 for stereo
				mWavFile.writeInt(Integer.reverseBytes(mSampleRate)); // Sample rate
				mWavFile.writeInt(Integer.reverseBytes(byteRate)); // Byte rate, SampleRate*NumberOfChannels*mBitsPerSample/8
				mWavFile.writeShort(Short.reverseBytes((short) (mBitsPerSample * NUMBER_OF_CHANNELS / 8))); // Block align, NumberOfChannels* mBitsPerSample /8
				mWavFile.writeShort(Short.reverseBytes(mBitsPerSample)); // Bits per sample
				mWavFile.writeBytes("data");
				mWavFile.writeInt(0); // Data chunk size not known yet, write 0

				// One notification period in bytes: 640 samples * 2 bytes = 1280 at 16000 Hz, more
				// when prepareWav raised the period to fit the device's minimum buffer.
				mBufferIn = new byte[mFramePeriod * mBitsPerSample / 8 * NUMBER_OF_CHANNELS];

			} catch (Exception e) {
				Loge(DEBUG, TAG, "**CANNOT PREPARE");
				prepareResult = false;
			}
		} else {
			prepareResult = false;
		}

		return prepareResult;
	}

	// Configure the recorder before start to record
	public boolean prepare(String workingDirPath, int aAudioRecFormat, int aAudioSource) {
		boolean prepareHwResult = false;

		Logd(DEBUG, TAG, "**prepare, workingDirPath: " + workingDirPath + " audio source: " + mAudioSource);
		// Only runs when not ready or stopped. While recording or paused it logs and returns false
		// without changing state.
		if (mArecState == AREC_NOT_READY || mArecState == CvRecorderEngine.AREC_STATE_STOPPED) {
			mWorkingDirPath = workingDirPath;
			mAudioRecFormat = aAudioRecFormat;
			mAudioSource = aAudioSource;

			switch (mAudioRecFormat) {
			case AUDIO_FORMAT_WAV_HQ:
			case AUDIO_FORMAT_WAV_LQ:
			case AUDIO_FORMAT_WAV_SHQ:
				prepareHwResult = prepareWav();
				break;

			case AUDIO_FORMAT_AMR:
				prepareHwResult = prepareAmr();
				break;

			// Unknown formats are accepted and create no AudioRecord.
			default:
				prepareHwResult = true;
				break;
			}
			// Prepare result
			if (prepareHwResult) {
				mArecState = AREC_STATE_STOPPED;
				prepareHwResult = true;
			}
			else {
				mArecState = AREC_NOT_READY;
			}
		}
		else {
			Logw(DEBUG, TAG, "**prepare - CALLED IN WRONG STATE: " + mArecState);
		}

		return prepareHwResult;
	}

	// Release recorder resources
	public void release() {

		switch (mAudioRecFormat) {
		case AUDIO_FORMAT_WAV_HQ:
		case AUDIO_FORMAT_WAV_LQ:
		case AUDIO_FORMAT_WAV_SHQ:
			// The native recorder is released only from STOPPED. In any other state this does
			// nothing.
			if (mArecState == AREC_STATE_STOPPED)
				mAudioRecorder.release();
			break;

		default:
			break;
		}
	}

	// Start recording
	public boolean start() {
		boolean startResult = false;
		boolean headerResult;

		// saveWav uses this timestamp as the name when given null. The temp path below reads the
		// clock separately.
		mRecFileName = Long.toString(Calendar.getInstance().getTimeInMillis());

		mRecFilePath = mWorkingDirPath + "/temprec_" + Long.toString(Calendar.getInstance().getTimeInMillis()) + "."
				+ AUDIO_TEMP_EXT;
		Logd(DEBUG, TAG, "**start: " + mRecFilePath);

		// Write header on file (if needed)
		switch (mAudioRecFormat) {
		case AUDIO_FORMAT_WAV_HQ:
		case AUDIO_FORMAT_WAV_LQ:
		case AUDIO_FORMAT_WAV_SHQ:
			headerResult = prepareWavHeader();
			break;

		// Only the WAV formats create an AudioRecord, so no other format can start.
		default:
			headerResult = false;
			break;
		}

		// After a header failure the state is AREC_NOT_READY, so prepare() must run again.
		if (!headerResult) {
			mArecState = AREC_NOT_READY;
		}
		else {
			mArecState = AREC_STATE_RECORDING;
			mSamples = 0; // Reset sample count

			// Make a first read to get rid of old stuff in the buffer
			mAudioRecorder.startRecording();
			// Discards whatever AudioRecord buffered before. mSamples is already reset, so this
			// read is not counted.
			mAudioRecorder.read(mBufferIn, 0, mBufferIn.length);
			
			startResult = true;
		}

		return startResult;
	}

	// Save the recording file with the currently hw used format
	public boolean saveWav(String aFileName) {

		File f1 = new File(mRecFilePath);
		File f2;
		String f2name;
		boolean renameResult = false;

		if (aFileName == null)
			f2name = mWorkingDirPath + "/" + mRecFileName + "." + AUDIO_WAV_EXT;
		else
			f2name = mWorkingDirPath + "/" + aFileName + "." + AUDIO_WAV_EXT;

		Logd(DEBUG, TAG, "**saveWav: " + f2name);
		if (f1.exists()) {
			f2 = new File(f2name);
			// Never overwrites. Returns false if the temp file is gone or the target exists. On
			// success mRecFilePath follows the rename, so remove() then deletes the saved file.
			if (!f2.exists()) {
				renameResult = f1.renameTo(f2);
				if (renameResult)
					mRecFilePath = f2name;
			}
		}

		return renameResult;
	}

	// Remove a recording file
	public boolean remove() {
		File f = new File(mRecFilePath);
		boolean removeResult;

		Logd(DEBUG, TAG, "**remove: " + mRecFilePath);
		// A missing file counts as removed.
		if (f.exists()) {
			removeResult = f.delete();
		}
		else {
			Logw(DEBUG, TAG, "**NOT FOUND!");
			removeResult = true;
		}

		return removeResult;
	}

	// Save the recording file with the currently hw used format
	public boolean save(String aFileName) {
		boolean saveResult;

		switch (mAudioRecFormat) {
		case AUDIO_FORMAT_WAV_HQ:
		case AUDIO_FORMAT_WAV_LQ:
		case AUDIO_FORMAT_WAV_SHQ:
			saveResult = saveWav(aFileName);
			break;

		// Formats without a WAV file have nothing to move and report success.
		default:
			saveResult = true;
			break;
		}

		return saveResult;
	}

	// Pauser recording
	public void pause() {

		Logd(DEBUG, TAG, "**pause");
		// The AudioRecord keeps running while paused. onPeriodicNotification still reads but drops
		// the data, so the file skips the paused span.
		if (mArecState == AREC_STATE_RECORDING)
			mArecState = AREC_STATE_PAUSED;
	}

	// Get internal status
	public int getState() {

		return mArecState;
	}

	// Resume a paused recording
	public void resume() {

		Logd(DEBUG, TAG, "**resume");
		if (mArecState == AREC_STATE_PAUSED)
			mArecState = AREC_STATE_RECORDING;
	}

	// Stop recording
	public void stop() {

		Logd(DEBUG, TAG, "**stop");
		mAudioRecorder.stop();

		// Write into header wave file size
		switch (mAudioRecFormat) {
		case AUDIO_FORMAT_WAV_HQ:
		case AUDIO_FORMAT_WAV_LQ:
		case AUDIO_FORMAT_WAV_SHQ:
			try {
				// mSamples is the data byte count. The RIFF size is that plus the 36 header bytes
				// after the size field, and the data size sits at offset 40. For example, 64000
				// bytes gives 64036 and 64000.
				mWavFile.seek(4); // Write size to RIFF header
				mWavFile.writeInt(Integer.reverseBytes(36 + mSamples));
				mWavFile.seek(40); // Write size to Subchunk2Size field
				mWavFile.writeInt(Integer.reverseBytes(mSamples));
				mWavFile.close();
			}
			catch (IOException e) {
				Loge(DEBUG, TAG, "**CLOSE ERR");
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

		// The state becomes STOPPED even if patching the header failed.
		mArecState = AREC_STATE_STOPPED;
	}

	// append data to recording file
	private void appendDataToFile(byte[] append, int size) {

		// Null or empty frames neither add to the length nor touch the file.
		if (append == null || size == 0)
			return;

		Logd(DEBUG, TAG, "**appendDataToFile, buff len: " + size + "/" + mSamples);

		// Append in hw specific mode. Counted only once written, so a failed write adds nothing
		// to the length and the header sizes.
		try {
			mWavFile.write(append, 0, size);
			mSamples += size;
		}
		catch (IOException e) {
			Loge(DEBUG, TAG, "**WRITE ERR");
			e.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Implementation of AudioRecord.OnRecordPositionUpdateListener interface
	///////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onMarkerReached(AudioRecord recorder) {

		Logd(DEBUG, TAG, "**onMarkerReached");
	}

	///////////////////////////////////////////////////////////////////////////////////////
	// Recorder timer callback
	///////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onPeriodicNotification(AudioRecord audioRecorder) {
		CvRecorderFrame frameOut = null;

		// Reads in every state so the AudioRecord buffer keeps draining. Only RECORDING keeps the
		// data.
		mAudioRecorder.read(mBufferIn, 0, mBufferIn.length);

		switch (mArecState) {
		case AREC_STATE_RECORDING:
			if (mListener != null) {
				// The listener may replace the frame, and a null return drops this period. Without
				// a listener the raw buffer is written whole.
				frameOut = mListener.onBufferRead(mBufferIn, mSampleRate, mBitsPerSample);
				if (frameOut != null)
					appendDataToFile(frameOut.mData, frameOut.mDataLen);
			}
			else
				appendDataToFile(mBufferIn, mBufferIn.length);
			break;

		case AREC_STATE_PAUSED:
			break;

		default:
			break;
		}
	}

	// Private members
	private byte[] mBufferIn;
	private int mAudioRecFormat;
	private int mArecState = AREC_NOT_READY;
	private RandomAccessFile mWavFile;
	private CvRecorderListenerI mListener;
	private String mWorkingDirPath;
	private String mRecFilePath;
	private AudioRecord mAudioRecorder;
	// Notification period in samples, as prepareWav set it
	private int mFramePeriod;
	private String mRecFileName;
	private int mSamples;
	private int mAudioSource;
	private int mSampleRate;
	/**
	 * A short so it can be written straight into the 2-byte header field.
	 */
	private short mBitsPerSample;

	// Constants used for recorder timing
	private static final int TIMER_INTERVAL = 40;
	/**
	 * Single channel. getRecLength and the buffer sizes depend on it.
	 */
	private static final short NUMBER_OF_CHANNELS = 1;
}
