/*
 * Drives CvMainView the way a user does, under Robolectric, through the helpers of CvTestBase.
 * launch() starts the activity and waits out the splash, click and tapRow act on views, periods
 * stands in for the recorder's audio callback, and record and press walk through the save dialog.
 * Each test launches its own activity, and the base class's finish() tears it down after the test.
 * Where a shadow lacks host behaviour, the test supplies it: it registers media files, marks music
 * active, installs a package and a browser. Private fields such as mRecorder, mBarPanel and
 * mPlayer are read with ReflectionHelpers.
 */
package com.fenberia.cv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberia.marketutils.DialogGP;
import com.fenberia.marketutils.MARKET;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** One test a job of the app, each through CvMainView as the user drives it. */
public class CvMainViewTest extends CvTestBase
{
	/**
	 * The effects list and the recordings list keep their check box under different ids, so listId
	 * picks which one to look for. The rows come from list(), which lays the list out at 800x2000
	 * so that getChildAt has a view for each row the tests use.
	 */
	private boolean checked(int listId, int position)
	{
		return ((CheckBox) list(listId).getChildAt(position).findViewById(
				listId == R.id.effectsPanelListId ? R.id.effItemSelectedId : R.id.recItemSelectedId)).isChecked();
	}

	/**
	 * position is a child index of the laid-out list, not an adapter index, so it only matches the
	 * row while the list shows its first row at the top.
	 */
	private String text(ListView list, int position, int id)
	{
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/**
	 * Each entry holds a resource qualifier, the CvConst.SCRLAY value the app derives from that
	 * screen, and the drawable of the ninth effect row. On the 800x480 screen that drawable is the
	 * _phone icon variant.
	 */
	@Test
	public void startShowsTheEffectsPanelForEachScreen()
	{
		// qualifiers, layout class, the last effect's icon
		Object[][] screens = { { "w800dp-h480dp", 2, R.drawable.effect09icon_phone }, { "w1024dp-h600dp", 4, R.drawable.effect09icon },
				{ "w1280dp-h800dp", 3, R.drawable.effect09icon } };
		for (Object[] screen : screens)
		{
			// The qualifiers must be set before launch(), so that the activity inflates its layout
			// for that screen.
			RuntimeEnvironment.setQualifiers((String) screen[0]);
			launch();
			// SCRLAY is a static of CvConst, so it is read after each launch to see the value that
			// launch chose.
			assertEquals(screen[1], CvConst.SCRLAY);
			ListView effects = list(R.id.effectsPanelListId);
			assertEquals(9, effects.getCount());
			assertEquals("Low voice", text(effects, 0, R.id.effItemILine1Id));
			assertEquals("Toilet flush", text(effects, 8, R.id.effItemILine1Id));
			ImageView icon = (ImageView) effects.getChildAt(8).findViewById(R.id.effItemIconId);
			// getCreatedFromResId gives the resource the drawable was loaded from, which is how
			// the per-screen icons are told apart.
			assertEquals(screen[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertTrue(checked(R.id.effectsPanelListId, 0));
			assertFalse(checked(R.id.effectsPanelListId, 1));
			RelativeLayout bars = (RelativeLayout) mActivity.findViewById(R.id.effectsPanelBarsId);
			assertTrue(bars.getChildAt(0) instanceof CvBarPanelView);
			// Tears this screen's activity down before the next qualifier set. After the loop, the
			// @After finish finds mController null and does nothing.
			finish();
		}
	}

	@Test
	public void pickEffectChecksItsRowAndSelectsItsProcessor()
	{
		launch();
		tapRow(R.id.effectsPanelListId, 2);
		list(R.id.effectsPanelListId).performItemClick(null, 20, 20); // no such row: ignored
		assertTrue(checked(R.id.effectsPanelListId, 2));
		assertFalse(checked(R.id.effectsPanelListId, 0));

		click(R.id.effectsPanelButtonRecId);
		tapRow(R.id.effectsPanelListId, 4); // ignored while recording
		// At 125 ms per period, 16 periods are 2000 ms of microphone input.
		periods(16);
		// Stopping ends the take. At 160 % tempo, 2000 ms of input become 2000 / 1.6 = 1250 ms,
		// which the assertion checks with 100 ms of slack.
		click(R.id.effectsPanelButtonStopId);
		assertTrue(checked(R.id.effectsPanelListId, 2));
		// "Fast": 2000 ms of input at 160 % tempo
		assertEquals(1250, recorder().getRecLength(), 100);
	}

	@Test
	public void recordPauseResumeAndStop()
	{
		launch();
		tapRow(R.id.effectsPanelListId, 4); // echo keeps the length
		click(R.id.effectsPanelButtonRecId);
		assertTrue(mActivity.findViewById(R.id.effectsPanelButtonRecId).isSelected());
		// Four periods of the 440 Hz tone give the bar panel something to show.
		periods(4);
		// Reads the band levels the activity last computed. The tone lies only in band 0, so the
		// top band, index 9, stays at 0.
		short[] bars = ReflectionHelpers.getField(ReflectionHelpers.getField(mActivity, "mBarPanel"), "mBars");
		assertTrue("440 Hz lights the lowest band", bars[0] > 30);
		assertEquals(0, bars[9]);

		click(R.id.effectsPanelButtonPauseId);
		assertTrue(mActivity.findViewById(R.id.effectsPanelButtonPauseId).isSelected());
		periods(4); // dropped
		click(R.id.effectsPanelButtonPauseId);
		assertFalse(mActivity.findViewById(R.id.effectsPanelButtonPauseId).isSelected());
		periods(4);
		click(R.id.effectsPanelButtonStopId);

		assertFalse(mActivity.findViewById(R.id.effectsPanelButtonRecId).isSelected());
		// Only the 8 unpaused periods count: 8 × 125 ms = 1000 ms. The 4 periods fed while paused
		// add nothing.
		assertEquals(1000, recorder().getRecLength());
		// The file is a 44-byte header plus one second of 16-bit samples at 16000 per second:
		// 16000 × 2 = 32000 bytes. Echo leaves the length unchanged.
		assertEquals(44 + 32000, new File(recorder().getRecFilePath()).length());
		// Stopping a take opens the save dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void saveRaisesTheCounterAndCancelDropsTheTake()
	{
		launch();
		// The first take of a fresh install proposes the name Recording_1.
		AlertDialog save = record(8);
		assertEquals("Recording_1", ((EditText) save.findViewById(R.id.saveAsNameId)).getText().toString());
		press(save, DialogInterface.BUTTON_POSITIVE);
		String saved = recorder().getRecFilePath();
		assertTrue(saved.endsWith(".wav") && new File(saved).exists());

		AlertDialog drop = record(8);
		assertEquals("Recording_2", ((EditText) drop.findViewById(R.id.saveAsNameId)).getText().toString());
		// The path of the unsaved temporary take, read before the negative button removes it.
		String temp = recorder().getRecFilePath();
		press(drop, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(new File(temp).exists());

		click(R.id.effectsPanelButtonRecListId);
		ListView recs = list(R.id.recsPanelListId);
		// Only the saved take is listed. Its second line names the effect that was active while
		// recording.
		assertEquals(1, recs.getCount());
		assertEquals("Recording_1", text(recs, 0, R.id.recItemLine1Id));
		assertEquals("Low voice", text(recs, 0, R.id.recItemLine2Id));

		// the counter outlives the activity
		finish();
		launch();
		// The relaunched activity proposes Recording_2 again, because the take dropped at
		// Recording_2 did not raise the counter. Only a save raises it.
		assertEquals("Recording_2", ((EditText) record(8).findViewById(R.id.saveAsNameId)).getText().toString());
	}

	/** Two takes: "Recording_1" with the first effect, then "Recording_2" with echo, 2 s. */
	private String[] twoRecordingsOnTheRecsPanel()
	{
		launch();
		String first = recordAndSave(8);
		// Row 4 is the echo effect, which shows as "Echo" on the recordings panel.
		tapRow(R.id.effectsPanelListId, 4);
		String second = recordAndSave(16);
		click(R.id.effectsPanelButtonRecListId);
		// The order matches the panel, newest first: index 0 is the 2 s echo take and index 1 is
		// Recording_1.
		return new String[] { second, first };
	}

	@Test
	public void recordingsPanelListsNewestFirst()
	{
		twoRecordingsOnTheRecsPanel();
		ListView recs = list(R.id.recsPanelListId);
		assertEquals(2, recs.getCount());
		assertEquals("Recording_2", text(recs, 0, R.id.recItemLine1Id));
		assertEquals("Echo", text(recs, 0, R.id.recItemLine2Id));
		// 16 periods give 2000 ms, which is shown as "2 sec".
		assertEquals("2 sec", text(recs, 0, R.id.recItemLine3Id));
		assertEquals("Recording_1", text(recs, 1, R.id.recItemLine1Id));
		assertEquals("0 sec", text(recs, 1, R.id.recItemLine3Id)); // under 1 s: SoundTouch holds some back
		// The newest recording starts checked. Tapping another row moves the check, so only one
		// row is checked at a time.
		assertTrue(checked(R.id.recsPanelListId, 0));

		tapRow(R.id.recsPanelListId, 1);
		assertTrue(checked(R.id.recsPanelListId, 1));
		assertFalse(checked(R.id.recsPanelListId, 0));

		// Switching back brings the effects list into the view tree again.
		click(R.id.recsPanelButtonEffListId);
		assertNotNull(mActivity.findViewById(R.id.effectsPanelListId));
	}

	@Test
	public void playPauseStopAndTheEndOfTheFile()
	{
		launch();
		click(R.id.effectsPanelButtonRecListId);
		click(R.id.recsPanelButtonPlayId); // no recordings: nothing to play
		assertFalse(mActivity.findViewById(R.id.recsPanelButtonPlayId).isSelected());
		click(R.id.recsPanelButtonEffListId);

		// The path is known only after saving, so the media info below is registered after the
		// take.
		String path = recordAndSave(8);
		// the host's part: Robolectric's MediaPlayer knows a file only once it is registered
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(R.id.effectsPanelButtonRecListId);
		View play = mActivity.findViewById(R.id.recsPanelButtonPlayId);
		View pause = mActivity.findViewById(R.id.recsPanelButtonPauseId);
		// Play, pause, resume and stop are each shown through the selected state of their buttons.
		click(R.id.recsPanelButtonPlayId);
		assertTrue(play.isSelected());
		click(R.id.recsPanelButtonPauseId);
		assertTrue(pause.isSelected());
		click(R.id.recsPanelButtonPauseId);
		assertFalse(pause.isSelected());
		click(R.id.recsPanelButtonStopId);
		assertFalse(play.isSelected());

		click(R.id.recsPanelButtonPlayId);
		// Idling the main looper for the registered 1000 ms lets playback reach its end. The
		// completion callback then clears the play button.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertFalse("the end of the file returns to idle", play.isSelected());
		// Keeps the MediaPlayer inside the app's mPlayer wrapper, so its state can be checked
		// after the next play.
		MediaPlayer ended = ReflectionHelpers.getField(ReflectionHelpers.getField(mActivity, "mPlayer"), "mPlayer");

		// Once the file is gone, play fails. The button stays unselected, the err_play_recording
		// toast appears, and the previous player has been released to State.END.
		new File(path).delete();
		click(R.id.recsPanelButtonPlayId);
		assertFalse(play.isSelected());
		assertEquals(mActivity.getString(R.string.err_play_recording), ShadowToast.getTextOfLatestToast());
		assertEquals("the next play releases the ended player", ShadowMediaPlayer.State.END, shadowOf(ended).getState());
	}

	/** Long-presses a row and picks an item of its context menu; returns the dialog it opens. */
	private AlertDialog contextMenu(int position, int itemId)
	{
		// A long press opens the row's context menu as an AlertDialog of five MenuItems. The item
		// whose id matches itemId is clicked by its position.
		list(R.id.recsPanelListId).getChildAt(position).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		assertEquals(5, items.getCount());
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId)
				items.performItemClick(null, i, i);
		// Idling runs the menu action and shows any dialog it opens before getLatestDialog reads
		// it. The send-as and ringtone tests ignore the result.
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void renameFromTheContextMenu()
	{
		twoRecordingsOnTheRecsPanel();
		// Row 1 is the older take. Its rename dialog starts from its current name.
		AlertDialog rename = contextMenu(1, R.id.cmenuRenameId);
		EditText name = (EditText) rename.findViewById(R.id.saveAsNameId);
		assertEquals("Recording_1", name.getText().toString());
		name.setText("Interview");
		press(rename, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Interview", text(list(R.id.recsPanelListId), 1, R.id.recItemLine1Id));
		// Renaming changes only row 1 and keeps the order of the list.
		assertEquals("Recording_2", text(list(R.id.recsPanelListId), 0, R.id.recItemLine1Id));
	}

	@Test
	public void deleteOneRecording()
	{
		String[] paths = twoRecordingsOnTheRecsPanel();
		// Row 0 is the newest take, whose path is paths[0].
		AlertDialog query = contextMenu(0, R.id.cmenuDeleteId);
		assertEquals(mActivity.getString(R.string.menu_header_delete),
				((TextView) query.findViewById(R.id.queryQueryDialogTextId)).getText().toString());
		press(query, DialogInterface.BUTTON_POSITIVE);
		ListView recs = list(R.id.recsPanelListId);
		assertEquals(1, recs.getCount());
		assertEquals("Recording_1", text(recs, 0, R.id.recItemLine1Id));
		// Only the file of the deleted row is removed from disk. The other recording stays.
		assertFalse(new File(paths[0]).exists());
		assertTrue(new File(paths[1]).exists());
	}

	@Test
	public void deleteAllRecordingsResetsTheCounter()
	{
		String[] paths = twoRecordingsOnTheRecsPanel();
		press(contextMenu(0, R.id.cmenuDeleteAllId), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list(R.id.recsPanelListId).getCount());
		// Deleting all removes both rows and both files.
		assertFalse(new File(paths[0]).exists() || new File(paths[1]).exists());

		click(R.id.recsPanelButtonEffListId);
		// With every recording gone, the name counter starts again at Recording_1.
		assertEquals("Recording_1", ((EditText) record(8).findViewById(R.id.saveAsNameId)).getText().toString());
	}

	@Test
	public void sendAsSharesTheFile()
	{
		String[] paths = twoRecordingsOnTheRecsPanel();
		// Send-as starts an activity, not a dialog, so the started intent is read instead of the
		// dialog contextMenu returns.
		contextMenu(1, R.id.cmenuSendAsId);
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.parse("file://" + paths[1]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** The host's media store: keeps the rows set-as-ringtone inserts, with their _data column. */
	public static class MediaProvider extends ContentProvider
	{
		/**
		 * Static, so that setAsRingtone can read the rows that the registered instance received.
		 * That test clears it first, because the list is not tied to one test.
		 */
		static final java.util.List<ContentValues> sRows = new java.util.ArrayList<>();

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return "audio/wav"; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			sRows.add(values);
			// Ids count from 1 per insert. The first insert therefore returns a URI ending in /1,
			// which setAsRingtone expects in the system ringtone setting.
			return ContentUris.withAppendedId(uri, sRows.size());
		}
	}

	@Test
	public void setAsRingtone()
	{
		MediaProvider.sRows.clear();
		// Registers the provider under the "media" authority, so that MediaStore URIs resolve to
		// it.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		String[] paths = twoRecordingsOnTheRecsPanel();
		contextMenu(0, R.id.cmenuSetAsRingtoneId);

		File ringtone = new File(CvConst.RINGTONES_DIR_PATH, CvConst.RINGTONE_FILE_NAME);
		// The ringtone file is a copy of row 0's recording, checked by its length.
		assertEquals(new File(paths[0]).length(), ringtone.length());
		ContentValues row = MediaProvider.sRows.get(0);
		assertEquals(ringtone.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("Voice Changer", row.getAsString(MediaStore.Audio.Media.ARTIST));
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		// The system ringtone setting points at the row that was inserted, id 1.
		assertTrue(Settings.System.getString(mActivity.getContentResolver(), Settings.System.RINGTONE)
				.endsWith("/audio/media/1"));
	}

	@Test
	public void aboutShowsTheVersion()
	{
		launch();
		click(R.id.effectsPanelButtonRecId);
		// Pressing the menu button while recording opens no dialog.
		click(R.id.effectsPanelButtonMenuId); // only while idle
		assertNull(ShadowDialog.getLatestDialog());
		click(R.id.effectsPanelButtonStopId);
		// Stopping opens the save dialog. The negative button drops the take and returns the app
		// to idle.
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);

		click(R.id.effectsPanelButtonMenuId);
		// The about dialog's second line carries the version text.
		TextView version = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.aboutDialogLine2Id);
		assertEquals("Voice recorder with effects v.1.0", version.getText().toString());
	}

	@Test
	public void exitOnlyWhileIdle()
	{
		launch();
		click(R.id.effectsPanelButtonRecId);
		// Exit is ignored while recording, so the activity is not finishing.
		click(R.id.effectsPanelButtonExitId);
		assertFalse(mActivity.isFinishing());
		click(R.id.effectsPanelButtonStopId);
		// Dismisses the save dialog so the app is idle before exit is tried again.
		press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		click(R.id.effectsPanelButtonExitId);
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void leavingPausesAndComingBackResumesPlayback()
	{
		launch();
		String path = recordAndSave(8);
		// A 5000 ms duration keeps playback running while the activity is paused and resumed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
		click(R.id.effectsPanelButtonRecListId);
		View pause = mActivity.findViewById(R.id.recsPanelButtonPauseId);

		mController.pause().resume(); // idle: nothing to pause
		assertFalse(pause.isSelected());

		click(R.id.recsPanelButtonPlayId);
		// the host's part: Robolectric reports no music unless told
		shadowOf((AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		// Pausing the activity while music is active pauses playback, which the pause button shows
		// as selected. Resuming clears the pause and leaves play selected.
		mController.pause();
		assertTrue(pause.isSelected());
		mController.resume();
		assertFalse(pause.isSelected());
		assertTrue(mActivity.findViewById(R.id.recsPanelButtonPlayId).isSelected());
	}

	@Test
	public void storeDialogWhenTheStoreAppIsInstalled()
	{
		launch();
		// On the first launch no store package is installed, and no dialog appears.
		assertNull("no store app, no dialog", ShadowDialog.getLatestDialog());
		finish();

		// the host's part: the store app is installed, and a browser takes web pages
		PackageInfo store = new PackageInfo();
		store.packageName = "com.sec.android.app.samsungapps";
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Installing this package is what makes the next launch show DialogGP.
		pm.installPackage(store);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET.RECO_URL_SA));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = pm.addActivityIfNotPresent(new ComponentName("browser", "browser.Main"));
		// A browser activity is made to resolve the web page at MARKET.RECO_URL_SA.
		pm.addResolveInfoForIntent(web, browser);
		// checkActivities(true) makes startActivity throw for any intent that nothing resolves.
		// The store link therefore fails and the app falls back to the web page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogGP && dialog.isShowing());
		dialog.findViewById(R.id.itemRecoId).performClick(); // the store page can't open: the web page does
		// The only activity started carries the web page's URI.
		assertEquals(web.getData(), shadowOf(mActivity).getNextStartedActivity().getData());

		dialog.findViewById(R.id.cancelDialogButtonId).performClick();
		// The cancel button closes the dialog.
		assertFalse(dialog.isShowing());
	}
}
