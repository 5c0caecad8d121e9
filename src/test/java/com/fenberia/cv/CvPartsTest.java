/*
 * Tests the parts underneath the user's jobs directly, without CvMainView. CvRecorderEngine is
 * driven by hand through prepare, start, onPeriodicNotification and stop. The DspProc effects are
 * fed chunk by chunk, and concat joins only the valid part of each output. The FFT bars,
 * CvRecItemList in a cache directory, and DialogSA with its stored MarketSettings are also
 * covered. Generated sine tones and the zero-crossing helper frequency() turn effect output into
 * numbers that can be compared with a tolerance.
 */
package com.fenberia.cv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;

import com.fenberia.cv.dsp.DspProcEcho;
import com.fenberia.cv.dsp.DspProcMix;
import com.fenberia.cv.dsp.DspProcMod;
import com.fenberia.marketutils.DialogSA;
import com.fenberia.marketutils.MarketSettings;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on, part by part: the WAV file, the effects, the bars, the lists, the store dialog. */
public class CvPartsTest extends CvTestBase
{
	/**
	 * The application context, which supplies the cache directory and the raw resources.
	 */
	private final Context mCtx = RuntimeEnvironment.getApplication();

	// ---- the recorder's WAV file

	@Test
	public void recorderWritesAWavHeaderAndPatchesItsSizesOnStop() throws Exception
	{
		// format 1 is tried first, format 3 (8 kHz) when it fails
		int[][] formats = { { CvRecorderEngine.AUDIO_FORMAT_WAV_HQ, 16000 }, { CvRecorderEngine.AUDIO_FORMAT_WAV_SHQ, 8000 } };
		// Each format runs the same cycle: prepare, start, eight periods, stop. The file is then
		// read back.
		for (int[] format : formats)
		{
			CvRecorderEngine recorder = new CvRecorderEngine();
			assertTrue(recorder.prepare(mCtx.getCacheDir().getPath(), format[0], 1));
			assertTrue(recorder.start());
			assertFalse("no prepare while recording", recorder.prepare(mCtx.getCacheDir().getPath(), format[0], 1));
			for (int i = 0; i < 8; i++)
				recorder.onPeriodicNotification(null);
			recorder.stop();

			// each period reads its whole notification period, which the host's quarter-second minimum
			// buffer raises from 40 to 125 ms: 8 periods are one second of 16-bit samples
			int data = format[1] * 2;
			// 8 periods × 125 ms = 1000 ms. The data size is the sample rate × 2 bytes, for
			// example 16000 × 2 = 32000.
			assertEquals(1000, recorder.getRecLength());
			ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(recorder.getRecFilePath()).toPath())).order(ByteOrder.LITTLE_ENDIAN);
			assertEquals(44 + data, wav.capacity());
			assertEquals("RIFF", new String(wav.array(), 0, 4));
			// The RIFF size counts all bytes after its first 8: the 36 remaining header bytes plus
			// the data, for example 36 + 32000.
			assertEquals(36 + data, wav.getInt(4));
			assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
			assertEquals(16, wav.getInt(16));
			assertEquals(1, wav.getShort(20)); // PCM
			assertEquals(1, wav.getShort(22)); // mono
			assertEquals(format[1], wav.getInt(24));
			// Byte rate is the sample rate × 2 bytes per mono 16-bit frame, for example 32000 at
			// 16 kHz.
			assertEquals(format[1] * 2, wav.getInt(28));
			assertEquals(2, wav.getShort(32));
			assertEquals(16, wav.getShort(34));
			assertEquals("data", new String(wav.array(), 36, 4));
			// The data chunk size equals the data length, so both sizes hold the final count
			// written at stop.
			assertEquals(data, wav.getInt(40));
		}

		CvRecorderEngine amr = new CvRecorderEngine();
		assertTrue(amr.prepare(mCtx.getCacheDir().getPath(), CvRecorderEngine.AUDIO_FORMAT_AMR, 1));
		assertFalse("AMR has no AudioRecord to start", amr.start());
		// The AMR format prepares successfully but cannot start, and the engine stays
		// AREC_NOT_READY.
		assertEquals(CvRecorderEngine.AREC_NOT_READY, amr.getState());
	}

	// ---- the effects

	@Test
	public void echoAddsAQuarterOfTheSignalHalfASecondLater()
	{
		DspProcEcho echo = new DspProcEcho();
		assertFalse("a delay of 1 ms is refused", echo.initialize(1, -1, null, null));
		assertTrue(echo.initialize(500, -1, null, null));
		short[] out = new short[0];
		// 13 chunks × 640 samples = 8320 samples, enough to reach index 8003.
		for (int chunk = 0; chunk < 13; chunk++)
		{
			short[] in = new short[640];
			if (chunk == 0)
				in[3] = 4000;
			// processedSamples says how many of the returned samples are valid. concat copies only
			// those.
			out = concat(out, echo.processBuffer(in, 16000), echo.processedSamples());
		}
		assertEquals(4000, out[3]);
		// 500 ms at 16 kHz is 8000 samples, so the impulse at 3 returns at 8003 with a quarter of
		// its level: 4000 / 4 = 1000.
		assertEquals(1000, out[8003]);
		int sounding = 0;
		for (short v : out)
			sounding += v != 0 ? 1 : 0;
		// Within the 8320 samples fed, only the impulse and its first echo are non-zero.
		assertEquals(2, sounding);
	}

	@Test
	public void mixLoopsItsClipAndSkipsEverySecondSampleAt8kHz() throws Exception
	{
		short[] clip;
		try (InputStream raw = mCtx.getResources().openRawResource(R.raw.city))
		{
			byte[] bytes = raw.readAllBytes();
			clip = new short[(bytes.length - 44) / 2];
			// Skips the 44-byte header and reads the clip's samples as little-endian 16-bit
			// values.
			ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(clip);
		}
		DspProcMix mix = new DspProcMix();
		assertTrue(mix.initialize(R.raw.city, -1, mCtx, -1));
		// The input is silence, so the output is the clip alone at a quarter level (>> 2). Being
		// clip.length + 10 long, it shows the clip starting over.
		short[] out = mix.processBuffer(new short[clip.length + 10], 16000);
		assertEquals((short) (clip[5] >> 2), out[5]);
		assertEquals("looped", (short) (clip[5] >> 2), out[clip.length + 5]);

		mix = new DspProcMix();
		mix.initialize(R.raw.city, -1, mCtx, -1);
		out = mix.processBuffer(new short[10], 8000);
		// At 8000 Hz every second clip sample is used: output 4 is clip sample 8, also at a
		// quarter level.
		assertEquals((short) (clip[8] >> 2), out[4]);
	}

	/** Sends 2 s of a 1 kHz tone through an effect in recorder-sized chunks. */
	private short[] throughMod(int modify, int modifyVal)
	{
		DspProcMod mod = new DspProcMod();
		mod.initialize(modify, modifyVal, null, null);
		short[] out = new short[0];
		// 50 chunks × 640 samples = 32000 samples, 2 s at 16 kHz. The phase runs on across chunks
		// through chunk * 640 + i.
		for (int chunk = 0; chunk < 50; chunk++)
		{
			short[] in = new short[640];
			for (int i = 0; i < in.length; i++)
				in[i] = (short) (8000 * Math.sin(2 * Math.PI * 1000 * (chunk * 640 + i) / 16000));
			short[] processed = mod.processBuffer(in, 16000);
			out = concat(out, processed, mod.processedSamples());
		}
		return out;
	}

	/** Frequency from the rising zero crossings of the middle half. */
	private static double frequency(short[] s)
	{
		// Counts the whole periods between the first and the last rising zero crossing in the
		// middle half. count / (last - first) is cycles per sample, and × 16000 gives hertz. A 1
		// kHz tone crosses once every 16 samples.
		int first = -1, last = -1, count = 0;
		for (int i = s.length / 4; i < s.length * 3 / 4; i++)
			if (s[i - 1] < 0 && s[i] >= 0)
			{
				if (first < 0)
					first = i;
				else
					count++;
				last = i;
			}
		return 16000.0 * count / (last - first);
	}

	@Test
	public void pitchMovesTheFrequencyAndKeepsTheLength()
	{
		// The test expects 1000 × 2^-0.5 ≈ 707 Hz, so -600 moves the pitch by half an octave. The
		// length stays at 32000 samples within 5 %.
		short[] out = throughMod(DspProcMod.MODIFY_PITCH, -600);
		assertEquals(1000 * Math.pow(2, -0.5), frequency(out), 15);
		assertEquals(32000, out.length, 1600);
	}

	@Test
	public void tempoChangesTheLengthAndKeepsThePitch()
	{
		// Tempo -50 doubles the length to about 64000 samples, within 5 %, while the 1 kHz
		// frequency is kept.
		short[] out = throughMod(DspProcMod.MODIFY_TEMPO, -50);
		assertEquals(1000, frequency(out), 15);
		assertEquals(64000, out.length, 3200);
	}

	// ---- the level bars

	@Test
	public void barsAreZeroForSilenceAndLightTheBandOfATone()
	{
		// Ten bands of pure silence are all zero.
		assertTrue(Arrays.equals(new short[10], DspProcMod.processFrameFFT(16000, 640, new short[640], 10, 16384)));

		short[] tone = new short[640];
		for (int i = 0; i < tone.length; i++)
			tone[i] = (short) (16000 * Math.sin(2 * Math.PI * 5000 * i / 16000));
		short[] bars = DspProcMod.processFrameFFT(16000, 640, tone, 10, 16384);
		assertEquals(10, bars.length);
		assertTrue(bars[6] > 90); // 5 kHz of 8 kHz
		// Every band other than 6 stays below half of band 6's level.
		for (int b = 0; b < 10; b++)
			if (b != 6)
				assertTrue(Arrays.toString(bars), bars[b] < bars[6] / 2);
	}

	// ---- the recordings list

	@Test
	public void recordingsListSelectsRenamesAndDeletes() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dir = new File(mCtx.getCacheDir(), "recs");
		dir.mkdirs();
		// WORKING_DIR_PATH is static, so pointing it at the cache directory also redirects where
		// the list stores its files.
		CvConst.WORKING_DIR_PATH = dir.getPath();
		CvRecItemList recs = new CvRecItemList(activity);
		String[] names = { "a", "b", "c" };
		for (String name : names)
		{
			File f = new File(dir, name + ".wav");
			f.createNewFile();
			recs.AddRecording(name, f.getPath(), "Echo", new Date(), 2500);
		}
		// AddRecording alone leaves the loaded list empty. Only Internalize reads the recordings
		// in.
		assertEquals("not seen before Internalize", 0, recs.getCount());
		recs.Internalize(activity);
		assertEquals(3, recs.getCount());
		// The newest entry, "c", comes first and is selected. Its 2500 ms is shown as "2 sec".
		assertEquals("c", recs.getSelectedItem().mRecName);
		assertEquals("2 sec", recs.getElementLine3Txt());

		recs.selectItem(2);
		// With three entries listed newest first, index 2 is "a". The -1 passed here and to delete
		// acts on the selected item.
		recs.updateRecordingName(-1, "first");
		assertEquals("first", recs.getSelectedItem().mRecName);
		recs.delete(-1);
		assertEquals(2, recs.getCount());
		assertFalse(new File(dir, "a.wav").exists());
		recs.selectItem(5);
		// An index past the end leaves nothing selected.
		assertNull(recs.getSelectedItem());

		new File(dir, "temprec_1.dat").createNewFile();
		recs.deleteAll();
		assertEquals(0, recs.getCount());
		// deleteAll also removes a temporary recording file, leaving the directory empty.
		assertEquals(0, dir.list().length);
	}

	// ---- the store dialog of SA builds

	@Test
	public void storeDialogCountsItsShowingsAndHonoursTheOptOut()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (int shown = 1; shown <= MarketSettings.SHOW_COUNT_MIN; shown++)
		{
			DialogSA dialog = new DialogSA(activity, false);
			CheckBox optOut = (CheckBox) dialog.findViewById(R.id.checkboxShowDialogId);
			// The opt-out check box exists only from the SHOW_COUNT_MIN-th (third) construction
			// on. Each construction counts as one showing.
			assertEquals(shown >= MarketSettings.SHOW_COUNT_MIN, optOut != null);
			dialog.show();
			assertTrue(dialog.isShowing());
			if (optOut != null)
				optOut.setChecked(true);
			dialog.findViewById(R.id.cancelDialogButtonId).performClick();
		}
		MarketSettings settings = new MarketSettings();
		settings.Internalize(activity);
		// The three showings were stored through MarketSettings.
		assertEquals(MarketSettings.SHOW_COUNT_MIN, settings.mShowCount);

		DialogSA dialog = new DialogSA(activity, false);
		dialog.show();
		// After the box was checked, a further show leaves the dialog hidden.
		assertFalse("opted out", dialog.isShowing());
	}

	private static short[] concat(short[] a, short[] b, int bCount)
	{
		// Appends only the first bCount samples of b, because effect buffers can be longer than
		// their valid output.
		short[] r = Arrays.copyOf(a, a.length + bCount);
		System.arraycopy(b, 0, r, a.length, bCount);
		return r;
	}
}
