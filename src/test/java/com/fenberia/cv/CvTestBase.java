package com.fenberia.cv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts CvMainView as Robolectric launches it and plays the host's part where Robolectric does
 * not: the microphone (a tone through ShadowAudioRecord) and the audio thread's period callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CvTestBase
{
	protected ActivityController<CvMainView> mController;
	protected CvMainView mActivity;
	/** the microphone's signal: a 440 Hz sine */
	private long mToneSample;

	@Before
	public void feedMicrophone()
	{
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking)
			{
				for (int i = offset; i + 1 < offset + size; i += 2, mToneSample++)
				{
					short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * mToneSample / 16000));
					data[i] = (byte) s;
					data[i + 1] = (byte) (s >> 8);
				}
				return size;
			}
		});
	}

	@After
	public void finish()
	{
		if (mController != null)
			mController.pause().stop().destroy();
		mController = null;
	}

	/** Launches the app and lets the 1 s splash pass. */
	protected void launch()
	{
		mController = Robolectric.buildActivity(CvMainView.class).setup();
		mActivity = mController.get();
		ShadowLooper.idleMainLooper(CvConst.SPLASH_DELAY, TimeUnit.MILLISECONDS);
	}

	protected CvRecorderEngine recorder()
	{
		return ReflectionHelpers.getField(mActivity, "mRecorder");
	}

	protected void click(int id)
	{
		mActivity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected ListView list(int id)
	{
		ListView list = (ListView) mActivity.findViewById(id);
		list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 2000);
		return list;
	}

	protected void tapRow(int listId, int position)
	{
		ListView list = list(listId);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/**
	 * Android's audio thread: one position-update period per call. The host's minimum buffer is a
	 * quarter second, so a period is 125 ms, not 40.
	 */
	protected void periods(int count)
	{
		CvRecorderEngine recorder = recorder();
		for (int i = 0; i < count; i++)
			recorder.onPeriodicNotification(null);
	}

	/** Records count periods and stops; returns the save dialog. */
	protected AlertDialog record(int count)
	{
		click(R.id.effectsPanelButtonRecId);
		periods(count);
		click(R.id.effectsPanelButtonStopId);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected void press(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Records and saves; returns the saved file's path. */
	protected String recordAndSave(int count)
	{
		press(record(count), DialogInterface.BUTTON_POSITIVE);
		return recorder().getRecFilePath();
	}
}
