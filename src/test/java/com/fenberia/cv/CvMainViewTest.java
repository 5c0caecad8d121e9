package com.fenberia.cv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** One test a job of ../shared/PLAN.md, each through CvMainView as the user drives it. */
public class CvMainViewTest extends CvTestBase
{
	private boolean checked(int listId, int position)
	{
		return ((CheckBox) list(listId).getChildAt(position).findViewById(
				listId == R.id.effectsPanelListId ? R.id.effItemSelectedId : R.id.recItemSelectedId)).isChecked();
	}

	private String text(ListView list, int position, int id)
	{
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void job01_startShowsTheEffectsPanelForEachScreen()
	{
		String[][] screens = { { "w800dp-h480dp", "2" }, { "w1024dp-h600dp", "4" }, { "w1280dp-h800dp", "3" } };
		for (String[] screen : screens)
		{
			RuntimeEnvironment.setQualifiers(screen[0]);
			launch();
			assertEquals(screen[0], Integer.parseInt(screen[1]), CvConst.SCRLAY);
			ListView effects = list(R.id.effectsPanelListId);
			assertEquals(9, effects.getCount());
			assertEquals("Low voice", text(effects, 0, R.id.effItemILine1Id));
			assertEquals("Toilet flush", text(effects, 8, R.id.effItemILine1Id));
			assertTrue(checked(R.id.effectsPanelListId, 0));
			assertFalse(checked(R.id.effectsPanelListId, 1));
			RelativeLayout bars = (RelativeLayout) mActivity.findViewById(R.id.effectsPanelBarsId);
			assertTrue(bars.getChildAt(0) instanceof CvBarPanelView);
			finish();
		}
	}

	private CvRecorderEngine recorder()
	{
		return ReflectionHelpers.getField(mActivity, "mRecorder");
	}

	@Test
	public void job02_pickEffectChecksItsRowAndSelectsItsProcessor()
	{
		launch();
		tapRow(R.id.effectsPanelListId, 2);
		list(R.id.effectsPanelListId).performItemClick(null, 20, 20); // no such row: ignored
		assertTrue(checked(R.id.effectsPanelListId, 2));
		assertFalse(checked(R.id.effectsPanelListId, 0));

		click(R.id.effectsPanelButtonRecId);
		tapRow(R.id.effectsPanelListId, 4); // ignored while recording
		periods(50);
		click(R.id.effectsPanelButtonStopId);
		assertTrue(checked(R.id.effectsPanelListId, 2));
		// "Fast": 2000 ms of input at 160 % tempo
		assertEquals(1250, recorder().getRecLength(), 100);
	}

	@Test
	public void job03_recordPauseResumeAndStop()
	{
		launch();
		tapRow(R.id.effectsPanelListId, 4); // echo keeps the length
		click(R.id.effectsPanelButtonRecId);
		assertTrue(mActivity.findViewById(R.id.effectsPanelButtonRecId).isSelected());
		periods(10);
		short[] bars = ReflectionHelpers.getField(ReflectionHelpers.getField(mActivity, "mBarPanel"), "mBars");
		assertTrue("440 Hz lights the lowest band", bars[0] > 30);
		assertEquals(0, bars[9]);

		click(R.id.effectsPanelButtonPauseId);
		assertTrue(mActivity.findViewById(R.id.effectsPanelButtonPauseId).isSelected());
		periods(10); // dropped
		click(R.id.effectsPanelButtonPauseId);
		assertFalse(mActivity.findViewById(R.id.effectsPanelButtonPauseId).isSelected());
		periods(10);
		click(R.id.effectsPanelButtonStopId);

		assertFalse(mActivity.findViewById(R.id.effectsPanelButtonRecId).isSelected());
		assertEquals(800, recorder().getRecLength());
		assertEquals(44 + 25600, new File(recorder().getRecFilePath()).length());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void job04_saveRaisesTheCounterAndCancelDropsTheTake()
	{
		launch();
		AlertDialog save = record(25);
		assertEquals("Recording_1", ((EditText) save.findViewById(R.id.saveAsNameId)).getText().toString());
		press(save, DialogInterface.BUTTON_POSITIVE);
		String saved = recorder().getRecFilePath();
		assertTrue(saved.endsWith(".wav") && new File(saved).exists());

		AlertDialog drop = record(25);
		assertEquals("Recording_2", ((EditText) drop.findViewById(R.id.saveAsNameId)).getText().toString());
		String temp = recorder().getRecFilePath();
		press(drop, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(new File(temp).exists());

		click(R.id.effectsPanelButtonRecListId);
		ListView recs = list(R.id.recsPanelListId);
		assertEquals(1, recs.getCount());
		assertEquals("Recording_1", text(recs, 0, R.id.recItemLine1Id));
		assertEquals("Low voice", text(recs, 0, R.id.recItemLine2Id));

		// the counter outlives the activity
		finish();
		launch();
		assertEquals("Recording_2", ((EditText) record(25).findViewById(R.id.saveAsNameId)).getText().toString());
	}
}
