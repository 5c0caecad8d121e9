/*
 * Runs the app's single screen: a voice recorder that passes live microphone buffers through a
 * selectable DSP effect and a bar display, plus a list of saved recordings that can be played,
 * renamed, deleted, shared or set as the ringtone. onCreate sorts the screen into a size class,
 * shows a splash layout and posts a delayed message whose handler swaps in the effects panel.
 * After that the two panels replace each other with setContentView. The integer mAps drives a
 * small state machine (idle, recording, recording paused, playing, playback paused) that every
 * button handler checks before it acts, and the buttons' selected state mirrors it. Stopping a
 * recording opens a save dialog that stores the take and bumps a persisted name counter.
 */
package com.fenberia.cv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberia.cv.dsp.DspProcEngine;
import com.fenberia.cv.dsp.DspProcMod;
import com.fenberia.cv.utils.Logs;
import com.fenberia.cv.utils.OSUtil;
import com.fenberia.marketutils.DialogGP;
import com.fenberia.marketutils.DialogSA;
import com.fenberia.marketutils.MARKET;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click, list-item, playback-completion and recorder listener, so every UI event
 * and every recorded buffer comes back into this one object and its shared mAps state.
 */
public class CvMainView extends Activity implements OnClickListener, CvRecorderListenerI, OnItemClickListener, OnItemLongClickListener, OnCompletionListener {

    private static final String TAG = "CvMainView";
    // ------------------------------------------------------------------------
    private static final int APS_IDLE = 0;
    /**
     * The APS_ values are the states held in mAps. Recording is entered only through the effects
     * panel's record button, and playback only through the recordings panel's play button.
     */
    private static final int APS_REC_REC = 1;
    private static final int APS_REC_PAUSE = 2;
    private static final int APS_PLAY_PLAY = 3;
    private static final int APS_PLAY_PAUSE = 4;
    // --------------------------------------------------------------------
    private static final int REQUEST_ASYNC_SHOW_PANEL_VIEW = 10;
    // --------------------------------------------------------------------
    // market build selector
    private static final int MARKET_SA = MARKET.MARKET_VERSION_SA_BANNER;
    private static final int MARKET_GP = MARKET.MARKET_VERSION_GP_BANNER;
    /**
     * The selector is fixed at compile time, so only the MARKET_GP branch of CvAsyncHandler runs.
     */
    private static final int MARKET_SELECTOR = MARKET_GP;
    // ------------------------------------------------------------------------
    private DspProcEngine mDspProcEngine;
    // ------------------------------------------------------------------------
    private CvEffItemList mEffItemList;
    /**
     * The adapter wraps the same CvEffItemList instance, so a selection made on the list shows
     * after notifyDataSetChanged.
     */
    private CvEffItemListAdapter mEffItemListAdapter;
    // ------------------------------------------------------------------------
    private CvRecItemList mRecItemList;
    private CvRecItemListAdapter mRecItemListAdapter;
    // ------------------------------------------------------------------------
    private CvRecorderEngine mRecorder;
    /**
     * Both engines are created once in onCreate and kept for the activity's life. The stop
     * handlers call release() on them between uses, and onDestroy stops and releases them at the
     * end.
     */
    private CvPlayerEngine mPlayer;
    // ------------------------------------------------------------------------
    private int mAps = APS_IDLE;
    // ------------------------------------------------------------------------
    private CvBarPanelView mBarPanel;
    // ------------------------------------------------------------------------
    private AppSettings mAppSettings;
    // ------------------------------------------------------------------------
    private boolean mPausedWhenPlaying;

    // --------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	Logs.Logi(false, TAG, "< < < < < < < < S T A R T > > > > > > > >");

	// The order matters here. setScreenLayout sets CvConst.SCRLAY, which showSplashView reads to
	// pick its layout. setWorkingDirPath sets the directory paths that recording, deleting and
	// ringtone code use later.
	setScreenLayout();
	// The splash only posts a delayed message. The effects panel it leads to uses the adapters and
	// engines created below, and they exist by then because the message is handled on this
	// thread's looper only after onCreate returns.
	showSplashView();
	setWorkingDirPath();

	mPlayer = new CvPlayerEngine();
	// Playback completion comes back to onCompletion, which returns mAps to APS_IDLE.
	mPlayer.setOnCompletionListener(this);

	mRecorder = new CvRecorderEngine();
	// Each buffer the recorder reads comes back through onBufferRead.
	mRecorder.setListener(this);

	// eff list
	mEffItemList = new CvEffItemList();
	mEffItemList.Internalize(this);

	mEffItemListAdapter = new CvEffItemListAdapter(this, mEffItemList);

	// rec list
	mRecItemList = new CvRecItemList(this);
	mRecItemList.Internalize(this);

	mRecItemListAdapter = new CvRecItemListAdapter(this, mRecItemList);

	// dsp
	mDspProcEngine = new DspProcEngine(this);
	// Processor 0 is selected so an effect is active before any tap. onItemClick later passes the
	// tapped list position to selectProc, so the list order and the processor index match.
	mDspProcEngine.initialize();

	// select default DSP algorithm
	mDspProcEngine.selectProc(0);

	// settings
	mAppSettings = new AppSettings();
	mAppSettings.Internalize(this);
    }

    private void handle_MarketVersionSA() {
	Logs.Logi(false, TAG, "handle_MarketVersionSA_Banner");

	Dialog dlg;

	// Math.random() * 100 truncates to 0..99, so values 0 through 69 (about 70% of calls) go on to
	// the OSUtil check and can show DialogSA.
	int chance = (int) (Math.random() * 100);

	if (chance < 70) {
	    if (OSUtil.isAppInstalled_SA(this)) {
		dlg = new DialogSA(this, false);
		dlg.show();
	    }
	}
    }

    /**
     * Unlike the SA variant there is no random gate: the dialog shows on every call where the
     * OSUtil check passes. Both variants test isAppInstalled_SA.
     */
    private void handle_MarketVersionGP() {
	Logs.Logi(false, TAG, "handle_MarketVersionGP");

	Dialog dlg;

	if (OSUtil.isAppInstalled_SA(this)) {
	    dlg = new DialogGP(this, false);
	    dlg.show();
	}
    }

    // ------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
	super.onDestroy();

	mRecItemList.Release();

	int recstate = mRecorder.getState();

	// The recorder is stopped and released only while recording or paused. The player is always
	// stopped and released.
	if ((recstate == CvRecorderEngine.AREC_STATE_PAUSED) || (recstate == CvRecorderEngine.AREC_STATE_RECORDING)) {
	    mRecorder.stop();
	    mRecorder.release();
	}

	mPlayer.stop();
	mPlayer.release();
    }

    // ------------------------------------------------------------------------
    @Override
    protected void onPause() {
	super.onPause();

	Logs.Logi(false, TAG, "onPause");

	AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	// Playback is paused only when mAps is APS_PLAY_PLAY and the system also reports music active.
	// The recording states are not checked, so a recording keeps its state across onPause.
	if (audioManager.isMusicActive() && (mAps == APS_PLAY_PLAY)) {
	    Logs.Logi(false, TAG, "onPause - WAS PLAYING");

	    mPausedWhenPlaying = true;

	    handleOptionPause();
	} else {
	    mPausedWhenPlaying = false;

	    Logs.Logi(false, TAG, "onPause - WAS NOT PLAYING");
	}
    }

    // ------------------------------------------------------------------------
    @Override
    protected void onResume() {
	super.onResume();

	Logs.Logi(false, TAG, "onResume");

	// handleOptionPause toggles, so this second call moves APS_PLAY_PAUSE back to APS_PLAY_PLAY.
	// The flag is recomputed on every onPause, so a pause that did not interrupt playback sets it
	// back to false.
	if (mPausedWhenPlaying) {
	    handleOptionPause();
	}
    }

    // ------------------------------------------------------------------------
    private void prepareEfflistButtons() {
	// Must run after the effects layout is set, because prepareButton looks each id up in the
	// current view tree.
	prepareButton(R.id.effectsPanelButtonExitId);
	prepareButton(R.id.effectsPanelButtonMenuId);
	prepareButton(R.id.effectsPanelButtonPauseId);
	prepareButton(R.id.effectsPanelButtonRecId);
	prepareButton(R.id.effectsPanelButtonRecListId);
	prepareButton(R.id.effectsPanelButtonStopId);
    }

    // ------------------------------------------------------------------------
    private void prepareReclistButtons() {
	// Same as prepareEfflistButtons, but for the recordings layout. Its pause, menu, stop and exit
	// ids differ from the effects panel's, yet onClick maps both sets to the same handlers.
	prepareButton(R.id.recsPanelButtonPlayId);
	prepareButton(R.id.recsPanelButtonPauseId);
	prepareButton(R.id.recsPanelButtonStopId);
	prepareButton(R.id.recsPanelButtonEffListId);
	prepareButton(R.id.recsPanelButtonMenuId);
	prepareButton(R.id.recsPanelButtonExitId);
    }

    // ------------------------------------------------------------------------
    private void handleOptionExit() {
	Logs.Logi(false, TAG, "handleOptionExit");

	// Exit is ignored in every state but APS_IDLE, so a running recording or playback must be
	// stopped first.
	switch (mAps) {
	case APS_IDLE:
	    Logs.Logd(false, TAG, "APS_EXIT");
	    finish();
	    break;
	}
    }

    // ------------------------------------------------------------------------
    private void handleOptionPlay() {
	Logs.Logi(false, TAG, "handleOptionPlay");
	// Playback needs a selected recording and starts only from APS_IDLE. In APS_PLAY_PAUSE the
	// play button does nothing, and the pause button resumes instead.
	CvRecItem item = mRecItemList.getSelectedItem();

	if (item == null)
	    return;

	if (mAps == APS_IDLE) {
	    boolean pl = mPlayer.play(item.mPath);

	    // On failure mAps stays APS_IDLE and the buttons are left as they were.
	    if (!pl) {
		Toast.makeText(this, getString(R.string.err_play_recording), Toast.LENGTH_SHORT).show();
	    } else {
		setButtonsRecorderForState(APS_PLAY_PLAY);
		mAps = APS_PLAY_PLAY;
	    }
	}
    }

    // ------------------------------------------------------------------------
    private void handleOptionRec() {
	// Recording starts only from APS_IDLE. Pressing record while recording or paused does nothing.
	switch (mAps) {
	case APS_IDLE:
	    Logs.Logd(false, TAG, "APS_REC_REC");

	    // If the first prepare fails, the recorder is released and prepared again with the SHQ
	    // format in place of HQ. The state moves to recording only if both prepare and start
	    // succeed.
	    boolean rec = mRecorder.prepare(CvConst.WORKING_DIR_PATH, CvRecorderEngine.AUDIO_FORMAT_WAV_HQ, MediaRecorder.AudioSource.MIC);

	    if (!rec) {
		mRecorder.release();
		rec = mRecorder.prepare(CvConst.WORKING_DIR_PATH, CvRecorderEngine.AUDIO_FORMAT_WAV_SHQ, MediaRecorder.AudioSource.MIC);
	    }

	    if (rec) {
		mRecorder.setListener(this);
		rec = mRecorder.start();

		// If start fails, mAps stays APS_IDLE and the buttons are not changed.
		if (rec) {
		    setButtonsRecorderForState(APS_REC_REC);
		    mAps = APS_REC_REC;
		}
	    }
	    break;
	}
    }

    // ---------------------------------------------------------------------------
    private void setButtonsRecorderForState(int aAps) {
	// Only the selected flag of the image buttons changes, so the button drawables show the
	// current mode. Callers assign mAps themselves; this method reads only its argument. The IDLE
	// case null-checks because it touches buttons of both panels while only one panel's layout is
	// loaded. The other cases call their buttons directly, so they must only be used while the
	// panel holding those buttons is shown.
	switch (aAps) {
	case APS_IDLE: {
	    ImageButton recButton, pauseButton, stopButton;

	    recButton = (ImageButton) findViewById(R.id.effectsPanelButtonRecId);
	    pauseButton = (ImageButton) findViewById(R.id.effectsPanelButtonPauseId);
	    stopButton = (ImageButton) findViewById(R.id.effectsPanelButtonStopId);

	    if (recButton != null)
		recButton.setSelected(false);

	    if (pauseButton != null)
		pauseButton.setSelected(false);

	    if (stopButton != null)
		stopButton.setSelected(false);

	    // The same local names are reused for the recordings panel's buttons. In either panel, one
	    // of the two sets of lookups returns null.
	    pauseButton = (ImageButton) findViewById(R.id.recsPanelButtonPauseId);
	    ImageButton playButton = (ImageButton) findViewById(R.id.recsPanelButtonPlayId);
	    stopButton = (ImageButton) findViewById(R.id.recsPanelButtonStopId);

	    if (pauseButton != null)
		pauseButton.setSelected(false);

	    if (playButton != null)
		playButton.setSelected(false);

	    if (stopButton != null)
		stopButton.setSelected(false);
	    break;
	}

	case APS_REC_REC: {
	    ImageButton recButton, pauseButton;

	    recButton = (ImageButton) findViewById(R.id.effectsPanelButtonRecId);
	    pauseButton = (ImageButton) findViewById(R.id.effectsPanelButtonPauseId);

	    recButton.setSelected(true);
	    pauseButton.setSelected(false);
	    break;
	}

	case APS_REC_PAUSE: {
	    ImageButton recButton;
	    ImageButton pause;

	    recButton = (ImageButton) findViewById(R.id.effectsPanelButtonRecId);
	    pause = (ImageButton) findViewById(R.id.effectsPanelButtonPauseId);
	    recButton.setSelected(true);
	    pause.setSelected(true);
	    break;
	}

	case APS_PLAY_PLAY: {
	    ImageButton playButton, pauseButton, stopButton;

	    playButton = (ImageButton) findViewById(R.id.recsPanelButtonPlayId);
	    pauseButton = (ImageButton) findViewById(R.id.recsPanelButtonPauseId);
	    stopButton = (ImageButton) findViewById(R.id.recsPanelButtonStopId);

	    playButton.setSelected(true);
	    pauseButton.setSelected(false);
	    stopButton.setSelected(false);
	    break;
	}

	case APS_PLAY_PAUSE: {
	    ImageButton playButton, pauseButton, stopButton;

	    playButton = (ImageButton) findViewById(R.id.recsPanelButtonPlayId);
	    pauseButton = (ImageButton) findViewById(R.id.recsPanelButtonPauseId);
	    stopButton = (ImageButton) findViewById(R.id.recsPanelButtonStopId);

	    playButton.setSelected(true);
	    pauseButton.setSelected(true);
	    stopButton.setSelected(false);
	    break;
	}

	}
    }

    // ---------------------------------------------------------------------------
    private void handleOptionStop() {
	Logs.Logi(false, TAG, "handleOptionStop");

	// Stop does nothing in APS_IDLE.
	switch (mAps) {
	case APS_REC_REC:
	case APS_REC_PAUSE:
	    Logs.Logd(false, TAG, "APS_IDLE");

	    // stop processing bars
	    mBarPanel.reset();

	    mRecorder.stop();
	    mRecorder.release();

	    setButtonsRecorderForState(APS_IDLE);
	    mAps = APS_IDLE;

	    // Passing null makes the dialog build its default name from mIdxMax. The dialog's save and
	    // cancel buttons then call mRecorder.save or mRecorder.remove after this stop and release.
	    showSaveDialog(null);
	    break;

	case APS_PLAY_PLAY:
	case APS_PLAY_PAUSE:
	    Logs.Logd(false, TAG, "APS_IDLE");

	    // Stopping playback here releases the player, whereas onCompletion only resets the state.
	    mPlayer.stop();
	    mPlayer.release();

	    setButtonsRecorderForState(APS_IDLE);
	    mAps = APS_IDLE;
	    break;

	}
    }

    // ------------------------------------------------------------------------
    private void handleOptionPause() {
	Logs.Logi(false, TAG, "handleOptionPause");

	// Pause is a toggle: each active state moves to its paused partner and back, and APS_IDLE is
	// left unchanged. onPause and onResume rely on this toggle to suspend and resume playback.
	switch (mAps) {
	case APS_REC_REC:
	    Logs.Logd(false, TAG, "APS_REC_PAUSE");
	    mRecorder.pause();
	    setButtonsRecorderForState(APS_REC_PAUSE);
	    mAps = APS_REC_PAUSE;
	    break;

	case APS_REC_PAUSE:
	    Logs.Logd(false, TAG, "APS_REC_REC");
	    mRecorder.resume();
	    setButtonsRecorderForState(APS_REC_REC);
	    mAps = APS_REC_REC;
	    break;

	case APS_PLAY_PLAY:
	    Logs.Logd(false, TAG, "APS_PLAY_PAUSE");

	    mPlayer.pause();

	    setButtonsRecorderForState(APS_PLAY_PAUSE);
	    mAps = APS_PLAY_PAUSE;
	    break;

	case APS_PLAY_PAUSE:
	    Logs.Logd(false, TAG, "APS_PLAY_PLAY");

	    mPlayer.resume();

	    setButtonsRecorderForState(APS_PLAY_PLAY);
	    mAps = APS_PLAY_PLAY;
	    break;
	}
    }

    // ------------------------------------------------------------------------
    private void prepareButton(int aButtonId) {
	// A missing id only logs an error, so a layout without one of these buttons still loads but
	// that button gets no listener.
	ImageButton b = (ImageButton) findViewById(aButtonId);

	if (b == null) {
	    Logs.Loge(false, TAG, "BUTTON NOT FOUND!");
	} else {
	    b.setOnClickListener(this);
	}
    }

    // ------------------------------------------------------------------------
    private void updateFullscreenStatus(boolean aFullScreen) {
	// requestWindowFeature is allowed only before content is set, which is why showSplashView
	// calls this before its setContentView.
	if (aFullScreen) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	} else {
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
    }

    // ------------------------------------------------------------------------
    private void setScreenLayout() {
	/* get width */
	int width = getWindowManager().getDefaultDisplay().getWidth();
	// Width and height are each tested against the same value, so portrait and landscape give the
	// same class. For example, 480x800 and 800x480 both give SCRLAY_PHONE.
	int height = getWindowManager().getDefaultDisplay().getHeight();

	Logs.Logi(false, TAG, "setScreenLayout, width: " + width + " height: " + height);

	// The layout class comes from exact pixel matches. 800x480 gives the phone layouts, 1024x600
	// the small tablet, and any other size, such as 1280x800, the big tablet. Both tablets share
	// the tablet layouts and differ only in backgrounds.
	if ((width == 480) || (height == 480)) {
	    CvConst.SCRLAY = CvConst.SCRLAY_PHONE;
	} else if ((width == 600) || (height == 600)) {
	    CvConst.SCRLAY = CvConst.SCRLAY_TAB_SMALL;
	} else {
	    CvConst.SCRLAY = CvConst.SCRLAY_TAB_BIG;
	}
    }

    // ------------------------------------------------------------------------
    private void showPanelEffListView() {
	// Called from the splash handler and from handleOptionEfflist. When the recordings root is not
	// in the current layout, the lookup returns null and unbindDrawables returns at once.
	Logs.Logi(false, TAG, "showPanelEffListView");

	unbindDrawables(findViewById(R.id.recsPanelRootId));

	switch (CvConst.SCRLAY) {
	case CvConst.SCRLAY_PHONE:
	    setContentView(R.layout.main_panel_efflist_view_phone);
	    break;

	// The big tablet uses the tablet layout and sets the small panel's no-frame background. The
	// small tablet does the same and also clears the big background view.
	case CvConst.SCRLAY_TAB_BIG:
	    setContentView(R.layout.main_panel_efflist_view_tab);
	    RelativeLayout smallBackground = (RelativeLayout) findViewById(R.id.effectsPanelId);

	    smallBackground.setBackgroundDrawable(getResources().getDrawable(
		    R.drawable.effects_panel_background_small_no_frame));
	    break;

	case CvConst.SCRLAY_TAB_SMALL:
	    setContentView(R.layout.main_panel_efflist_view_tab);
	    smallBackground = (RelativeLayout) findViewById(R.id.effectsPanelId);

	    RelativeLayout bigBackground = (RelativeLayout) findViewById(R.id.effectsPanelBackgroundBigId);

	    smallBackground.setBackgroundDrawable(getResources().getDrawable(
		    R.drawable.effects_panel_background_small_no_frame));
	    bigBackground.setBackgroundDrawable(null);
	    break;
	}

	// Buttons and the bar panel are wired after setContentView, because each layout load creates
	// new views that have no listeners or bar view yet.
	prepareEfflistButtons();
	prepareBarPanel();

	ListView list = (ListView) findViewById(R.id.effectsPanelListId);

	list.setClickable(true);
	// The same adapter instance is reused across panel switches, and the selection lives in
	// mEffItemList, so it is still there on return from the recordings panel.
	list.setAdapter(mEffItemListAdapter);
	list.setOnItemClickListener(this);
	list.setFocusable(true);
    }

    // ------------------------------------------------------------------------
    private void prepareBarPanel() {
	Logs.Logi(false, TAG, "prepareBarPanel");

	RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.effectsPanelBarsId);

	// A new CvBarPanelView is created for every effects layout load and stored in mBarPanel.
	// processingForBars draws to it and handleOptionStop resets it.
	mBarPanel = new CvBarPanelView(this);
	barLayout.addView(mBarPanel);
	mBarPanel.reset();
    }

    // ------------------------------------------------------------------------
    private void showPanelReclistView() {
	Logs.Logi(false, TAG, "showPanelReclistView");

	unbindDrawables(findViewById(R.id.effectsPanelRootId));

	// mAps is set to APS_IDLE unconditionally. Its only caller, handleOptionReclist, already
	// requires idle, so no recording or playback is cut off here.
	mAps = APS_IDLE;

	// refresh reclist
	mRecItemList.Internalize(this);
	// The list is reloaded with Internalize before the adapter refreshes, so recordings saved
	// while on the effects panel appear.
	mRecItemListAdapter.refreshList();

	Logs.Logi(false, TAG, "width: " + getWindowManager().getDefaultDisplay().getWidth());

	switch (CvConst.SCRLAY) {
	case CvConst.SCRLAY_PHONE:
	    setContentView(R.layout.main_panel_reclist_view_phone);
	    break;

	case CvConst.SCRLAY_TAB_BIG:
	    setContentView(R.layout.main_panel_reclist_view_tab);
	    // The big tablet keeps the tablet layout's own backgrounds. Only the small tablet swaps in
	    // the no-frame drawable and clears the big background.
	    break;

	case CvConst.SCRLAY_TAB_SMALL:
	    setContentView(R.layout.main_panel_reclist_view_tab);

	    RelativeLayout smallBackground = (RelativeLayout) findViewById(R.id.recsPanelId);
	    RelativeLayout bigBackground = (RelativeLayout) findViewById(R.id.recsPanelBackgroundBigId);

	    smallBackground.setBackgroundDrawable(getResources().getDrawable(
		    R.drawable.recs_panel_background_small_no_frame));
	    bigBackground.setBackgroundDrawable(null);
	    break;
	}

	prepareReclistButtons();

	ListView list = (ListView) findViewById(R.id.recsPanelListId);

	// Registering the list is what lets a long press open rec_menu through onCreateContextMenu.
	registerForContextMenu(list);

	list.setClickable(true);
	list.setAdapter(mRecItemListAdapter);
	list.setOnItemClickListener(this);
	list.setOnItemLongClickListener(this);
	list.setFocusable(true);
    }

    /**
     * A non-static inner handler, so it can call the activity's own methods. showSplashView
     * creates it on the main thread, and it acts only on REQUEST_ASYNC_SHOW_PANEL_VIEW, passing
     * every message on to super.
     */
    class CvAsyncHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

	    switch (msg.what) {
	    case REQUEST_ASYNC_SHOW_PANEL_VIEW:

		// The effects panel is set first, so a market dialog shown next appears over it.
		CvMainView.this.showPanelEffListView();

		// Both cases call super.handleMessage and return, so the break below is reached only if
		// MARKET_SELECTOR matched neither case.
		switch (MARKET_SELECTOR) {
		case MARKET_SA:
		    handle_MarketVersionSA();
		    super.handleMessage(msg);
		    return;

		case MARKET_GP:
		    handle_MarketVersionGP();
		    super.handleMessage(msg);
		    return;
		}

		break;
	    }

	    super.handleMessage(msg);
	}

    };

    // ------------------------------------------------------------------------
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	// Fires for the recordings list, the only view registered for a context menu. rec_menu is
	// inflated fresh each time, with the dialog icon and header.
	super.onCreateContextMenu(menu, v, menuInfo);

	Logs.Logi(false, TAG, "onCreateContextMenu");

	MenuInflater mi = getMenuInflater();
	mi.inflate(R.menu.rec_menu, menu);

	menu.setHeaderIcon(getResources().getDrawable(R.drawable.dialog_icon));
	menu.setHeaderTitle(getResources().getString(R.string.menu_header));
    }

    // ------------------------------------------------------------------------
    @Override
    public boolean onContextItemSelected(MenuItem item) {
	Logs.Logi(false, TAG, "onContextItemSelected");

	// Rename, send and ringtone read mRecItemList.getSelectedItem(), which onItemLongClick sets
	// just before this menu opens.
	switch (item.getItemId()) {

	// ----------------------------------------------------------------------
	case R.id.cmenuRenameId:
	    Logs.Logi(false, TAG, "RENAME...");
	    handleOptionMenuRename();
	    break;

	// ----------------------------------------------------------------------
	case R.id.cmenuDeleteId:
	    Logs.Logi(false, TAG, "DELETE...");
	    handleOptionMenuDelete();
	    break;

	// ----------------------------------------------------------------------
	case R.id.cmenuDeleteAllId:
	    Logs.Logi(false, TAG, "DELETE ALL...");
	    handleOptionMenuDeleteAll();
	    break;

	// ----------------------------------------------------------------------
	case R.id.cmenuSendAsId:
	    Logs.Logi(false, TAG, "SEND AS...");
	    handleOptionMenuSendAs();
	    break;

	// ----------------------------------------------------------------------
	case R.id.cmenuSetAsRingtoneId:
	    Logs.Logi(false, TAG, "SET AS RINGTONE...");
	    handleOptionMenuSetAsRingtone();
	    break;
	}

	return super.onContextItemSelected(item);
    }

    /**
     * The dialog text starts with the selected recording's current name. Yes stores the edited
     * text through updateRecordingName and redraws the list; Cancel only dismisses.
     */
    private void handleOptionMenuRename() {
	CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(CvMainView.this);

	builder.setTitle(getString(R.string.menu_header_rename))
		.setCancelable(true)
		.setIcon(getResources().getDrawable(R.drawable.dialog_icon))
		.setPositiveButton(getString(android.R.string.yes),
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				Logs.Logi(false, TAG, "rename...");

				// The EditText is found through the dialog rather than the local layout, because
				// this listener is created before the layout is inflated below.
				EditText saveAsName = (EditText) (((AlertDialog) dialog)
					.findViewById(R.id.saveAsNameId));

				Logs.Logi(false, TAG, "saved!");
				String recordingName = saveAsName.getText().toString();
				mRecItemList.updateRecordingName(-1, recordingName);
				mRecItemListAdapter.notifyDataSetChanged();
				dialog.dismiss();
			    }
			})
		.setNegativeButton(getString(android.R.string.cancel),
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			    }
			});

	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	View layout = inflater.inflate(R.layout.save_as, (ViewGroup) findViewById(R.id.saveAsDialogId));

	EditText saveAsName = (EditText) layout.findViewById(R.id.saveAsNameId);
	CvRecItem item = mRecItemList.getSelectedItem();

	saveAsName.setText(item.mRecName);

	builder.setView(layout);

	builder.show();
    }

    /**
     * listFiles returns null when the directory is missing or cannot be read, and that ends the
     * method. Only direct entries are deleted; a subdirectory that is not empty fails to delete
     * and is only logged.
     */
    private void deleteAllFilesFromWorkingDir() {
	Logs.Logi(false, TAG, "deleteAllFilesFromWorkingDir");

	File directory = new File(CvConst.WORKING_DIR_PATH);
	File[] files = directory.listFiles();
	if (files == null)
	    return;
	for (File file : files) {
	    if (!file.delete())
		Logs.Logw(false, TAG, "Failed to delete: " + file);
	}
    }

    private void handleOptionMenuDeleteAll() {
	Logs.Logi(false, TAG, "handleOptionMenuDeleteAll");

	AlertDialog.Builder builder = new AlertDialog.Builder(CvMainView.this);

	builder.setTitle(getString(R.string.app_name))
		.setCancelable(true)
		.setIcon(getResources().getDrawable(R.drawable.dialog_icon))
		.setPositiveButton(getString(android.R.string.yes),
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				Logs.Logi(false, TAG, "deleting...");
				// The list entries are cleared first, then the files on disk, and then the adapter
				// refreshes from the emptied list.
				mRecItemList.deleteAll();

				deleteAllFilesFromWorkingDir();

				mRecItemListAdapter.refreshList();
				mRecItemListAdapter.notifyDataSetChanged();

				// reset counters
				mAppSettings.mIdxMax = 1;
				// mIdxMax is reset to 1 and saved at once, so the next default save name ends in
				// _1 again.
				mAppSettings.Externalize(CvMainView.this);
			    }
			})
		.setNegativeButton(getString(android.R.string.no),
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				return;
			    }
			});

	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	View layout = inflater.inflate(R.layout.query, (ViewGroup) findViewById(R.id.queryDialogId));

	TextView queryTxt = (TextView) layout.findViewById(R.id.queryQueryDialogTextId);

	queryTxt.setText(getString(R.string.menu_header_delete_all));

	builder.setView(layout);
	AlertDialog ad = builder.create();
	setDialogWidth(ad);

	ad.show();
    }

    /**
     * Copies the source over the target and returns true only after the last chunk is written. Any
     * FileNotFoundException or IOException is logged and gives false.
     */
    private boolean copyfile(String srFile, String dtFile) {
	Logs.Logi(false, TAG, "copyfile, src: " + srFile + " dst: " + dtFile);

	File f1 = new File(srFile);
	File f2 = new File(dtFile);
	// Both streams are closed on every path, an error too.
	try (InputStream in = new FileInputStream(f1);
		// For Overwrite the file.
		OutputStream out = new FileOutputStream(f2)) {

	    byte[] buf = new byte[1024];
	    int len;
	    // read returns -1 at end of stream, which ends the loop. A short final chunk is written
	    // with its real length.
	    while ((len = in.read(buf)) > 0) {
		out.write(buf, 0, len);
	    }

	    Logs.Logi(false, TAG, "copy succ!");

	    return true;
	} catch (final FileNotFoundException ex) {
	    Logs.Loge(false, TAG, "FILE NOT FOUND EXCEPTION: " + ex.getMessage());
	    ex.printStackTrace();
	} catch (final IOException e) {
	    Logs.Loge(false, TAG, "IO EXCEPTION: " + e.getMessage());
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * Copies the selected recording to the fixed RINGTONE_FILE_NAME in the ringtones directory,
     * registers that copy in MediaStore as ringtone, notification and alarm, then makes it the
     * default ringtone. A missing source, a failed copy and any throwable all show the same error
     * toast.
     */
    private void handleOptionMenuSetAsRingtone() {
	Logs.Logi(false, TAG, "handleOptionMenuSetAsRingtone");

	CvRecItem item = mRecItemList.getSelectedItem();

	if (item == null)
	    return;

	{
	    File f = new File(item.mPath);

	    if (f.exists() == false) {
		Logs.Logw(false, TAG, "file not exists");
		Toast.makeText(this, getString(R.string.err_save_as_ringtone), Toast.LENGTH_SHORT).show();
	    } else {
		String newSound = CvConst.RINGTONES_DIR_PATH + "/"
			+ CvConst.RINGTONE_FILE_NAME;

		File newSoundFile = new File(newSound);
		// The old copy is removed first, so each use replaces the previous ringtone file at this
		// one path.
		if (newSoundFile.exists()) {
		    Logs.Logw(false, TAG, "delete old file...");
		    newSoundFile.delete();
		}

		try {
		    boolean copy = copyfile(item.mPath, newSound);

		    if (copy == false) {
			Toast.makeText(this, getString(R.string.err_save_as_ringtone), Toast.LENGTH_SHORT).show();
		    } else {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, getString(R.string.app_name));
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
			// SIZE is read after the copy, so it is the length of the new file.
			values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
			values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			values.put(MediaStore.Audio.Media.IS_ALARM, true);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);

			ContentResolver contentResolver = getContentResolver();
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile
				.getAbsolutePath());

			// The row is inserted into the MediaStore audio table that matches the file's path,
			// and the returned row URI becomes the default ringtone.
			Uri newUri = contentResolver.insert(uri, values);

			RingtoneManager.setActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE, newUri);
		    }
		} catch (final Throwable t) {
		    Logs.Logw(false, TAG, "cannot set as a ringtone");
		    Toast.makeText(this, getString(R.string.err_save_as_ringtone), Toast.LENGTH_SHORT).show();

		    t.printStackTrace();
		}
	    }
	}
    }

    private void handleOptionMenuSendAs() {
	Logs.Logi(false, TAG, "handleOptionMenuSendAs");

	Intent sharingIntent = new Intent(Intent.ACTION_SEND);

	CvRecItem item = mRecItemList.getSelectedItem();

	Uri recordingUri = Uri.parse("file://" + item.mPath);

	sharingIntent.setType("audio/*");
	sharingIntent.putExtra(Intent.EXTRA_STREAM, recordingUri);

	startActivity(Intent.createChooser(sharingIntent, getString(R.string.menu_header_send_as)));
    }

    /**
     * The confirmation uses the shared query layout with the delete text. Yes removes the entry
     * through mRecItemList.delete and refreshes the adapter; No does nothing.
     */
    private void handleOptionMenuDelete() {
	Logs.Logi(false, TAG, "handleMenuDelete");

	AlertDialog.Builder builder = new AlertDialog.Builder(CvMainView.this);

	builder.setTitle(getString(R.string.app_name))
		.setCancelable(true)
		.setIcon(getResources().getDrawable(R.drawable.dialog_icon))
		.setPositiveButton(getString(android.R.string.yes),
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				Logs.Logi(false, TAG, "deleting...");
				mRecItemList.delete(-1);
				mRecItemListAdapter.refreshList();
				mRecItemListAdapter.notifyDataSetChanged();
			    }
			})
		.setNegativeButton(getString(android.R.string.no),
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				return;
			    }
			});

	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	View layout = inflater.inflate(R.layout.query, (ViewGroup) findViewById(R.id.queryDialogId));

	TextView queryTxt = (TextView) layout.findViewById(R.id.queryQueryDialogTextId);

	queryTxt.setText(getString(R.string.menu_header_delete));

	builder.setView(layout);
	AlertDialog ad = builder.create();
	setDialogWidth(ad);

	ad.show();
    }

    private void showSplashView() {
	Logs.Logi(false, TAG, "showSplashView");

	updateFullscreenStatus(true);

	// Relies on setScreenLayout having set CvConst.SCRLAY; both tablet classes share one splash
	// layout.
	switch (CvConst.SCRLAY) {
	case CvConst.SCRLAY_PHONE:
	    setContentView(R.layout.main_splash_view_phone);
	    break;

	case CvConst.SCRLAY_TAB_BIG:
	case CvConst.SCRLAY_TAB_SMALL:
	    setContentView(R.layout.main_splash_view_tab);
	    break;
	}

	// The handler belongs to the main thread, so after CvConst.SPLASH_DELAY milliseconds
	// CvAsyncHandler replaces the splash with the effects panel.
	Handler handler = new CvAsyncHandler();

	Message msg = new Message();
	msg.what = REQUEST_ASYNC_SHOW_PANEL_VIEW;
	handler.sendMessageDelayed(msg, CvConst.SPLASH_DELAY);
    }

    void setWorkingDirPath() {
	File extStore = Environment.getExternalStorageDirectory();

	// Both paths go into static CvConst fields that the recorder, delete-all and ringtone code
	// read. Each directory is created only if it is missing.
	CvConst.WORKING_DIR_PATH = extStore.getAbsolutePath() + "/" + CvConst.WORKING_DIR_NAME;
	Logs.Logi(false, TAG, "setWorkingPath: " + CvConst.WORKING_DIR_PATH);

	CvConst.RINGTONES_DIR_PATH = extStore.getAbsolutePath() + "/"
		+ CvConst.RINGTONES_DIR_NAME;
	Logs.Logi(false, TAG, "ringotnes path: " + CvConst.RINGTONES_DIR_PATH);

	File file = new File(CvConst.WORKING_DIR_PATH);

	try {
	    if (file.exists() == false) {
		boolean dirCreateSucc = file.mkdirs();

		Logs.Logi(false, TAG, "creating working dir: " + dirCreateSucc);
	    }

	    File ringtonesDir = new File(CvConst.RINGTONES_DIR_PATH);
	    if (ringtonesDir.exists() == false)
		ringtonesDir.mkdirs();
	} catch (Exception e) {
	    Logs.Loge(false, TAG, "CANNOT CREATE WORKING DIR");
	}
    }

    // ------------------------------------------------------------------------
    private void showSaveDialog(String aSaveAsName) {
	Logs.Logi(false, TAG, "showSaveDialog");

	// With null, the default name is the string resource, then _ and mIdxMax. For example, mIdxMax
	// 3 gives the default text followed by _3.
	final String s = (aSaveAsName == null) ? getString(R.string.dialog_save_default_rec_name) + "_" + mAppSettings.mIdxMax : aSaveAsName;

	CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(CvMainView.this);

	builder.setTitle(getString(R.string.menu_header_save_as))
		.setCancelable(true)
		.setIcon(getResources().getDrawable(R.drawable.dialog_icon))
		.setPositiveButton(getString(R.string.dialog_save_as_save),
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				Logs.Logi(false, TAG, "saving...");

				// save runs before the name is read. If it fails, no list entry is added and
				// mIdxMax is unchanged.
				boolean saveResult = mRecorder.save(null);

				if (saveResult) {
				    EditText saveAsName = (EditText) (((AlertDialog) dialog)
					    .findViewById(R.id.saveAsNameId));

				    Logs.Logi(false, TAG, "saved!");

				    String name = saveAsName.getText().toString();
				    String filePath = mRecorder.getRecFilePath();

				    long len = mRecorder.getRecLength();
				    Date recDate = Calendar.getInstance().getTime();

				    // The entry records the effect selected now. It cannot have changed during the
				    // recording, because onItemClick ignores effect taps outside APS_IDLE.
				    CvEffItem eff = mEffItemList.getSelectedItem();

				    Logs.Logi(false, TAG, "adding item...");
				    mRecItemList.AddRecording(name, filePath, eff.mName,
					    recDate, len);

				    // mIdxMax grows only on a successful save and is stored at once, so the next
				    // default name uses the next number.
				    mAppSettings.mIdxMax++;
				    mAppSettings.Externalize(CvMainView.this);

				    dialog.dismiss();
				} else {
				    Toast.makeText(CvMainView.this,
					    getString(R.string.err_save_recording), Toast.LENGTH_SHORT).show();
				}
			    }
			})
		.setNegativeButton(getString(R.string.dialog_save_as_cancel),
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				// Cancel discards the take through remove, so no entry is added and the counter
				// stays the same.
				mRecorder.remove();
				dialog.dismiss();
			    }
			});

	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	View layout = inflater.inflate(R.layout.save_as, (ViewGroup) findViewById(R.id.saveAsDialogId));

	EditText saveAsName = (EditText) layout.findViewById(R.id.saveAsNameId);

	saveAsName.setText(s);

	builder.setView(layout);

	AlertDialog ad = builder.show();

	setDialogWidth(ad);
    }

    // ------------------------------------------------------------------------
    private void handleOptionReclist() {
	Logs.Logi(false, TAG, "handleOptionReclist");

	// Switching panels happens only from APS_IDLE.
	if (mAps == APS_IDLE)
	    showPanelReclistView();
    }

    // ------------------------------------------------------------------------
    private void handleOptionEfflist() {
	Logs.Logi(false, TAG, "handleOptionEfflist");

	if (mAps == APS_IDLE) {
	    // The player is released before leaving the recordings panel. This covers playback that
	    // ended through onCompletion, which does not release it.
	    mPlayer.release();
	    showPanelEffListView();
	}
    }

    // ------------------------------------------------------------------------
    private void handleOptionMenuList() {
	Logs.Logi(false, TAG, "handleOptionMenuList");

	// The about dialog, like exit, opens only while idle.
	if (mAps == APS_IDLE) {
	    showAboutDialog();
	}
    }

    // ------------------------------------------------------------------------
    private void showAboutDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(CvMainView.this);

	builder.setTitle(getString(R.string.app_name))
		.setCancelable(true)
		.setIcon(getResources().getDrawable(R.drawable.dialog_icon))
		.setNeutralButton(getString(android.R.string.ok),
			new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int id) {
				Logs.Logi(false, TAG, "close about");
			    }
			});

	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	View layout = null;

	switch (CvConst.SCRLAY) {
	case CvConst.SCRLAY_PHONE:
	    layout = inflater.inflate(R.layout.about_phone, (ViewGroup) findViewById(R.id.queryDialogId));
	    break;

	case CvConst.SCRLAY_TAB_BIG:
	case CvConst.SCRLAY_TAB_SMALL:
	    layout = inflater.inflate(R.layout.about_tab, (ViewGroup) findViewById(R.id.queryDialogId));
	    break;
	}

	String verNumber = "";

	try {
	    verNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    // If the package lookup throws, verNumber stays empty and the line shows only about_line2.
	    verNumber = " v." + verNumber;
	} catch (Exception e) {
	}

	String versionTxt = getString(R.string.about_line2) + verNumber;

	TextView versionTv = (TextView) layout.findViewById(R.id.aboutDialogLine2Id);

	versionTv.setText(versionTxt);

	builder.setView(layout);
	AlertDialog ad = builder.create();
	ad.show();

	setDialogWidth(ad);
    }

    private void setDialogWidth(AlertDialog aDlg) {
	Rect displayRectangle = new Rect();
	Window window = getWindow();

	window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

	// CvConst.DIALOG_WIDTH is read as a percentage of the visible frame width. For example, 90 on
	// an 800 px frame gives (int)(800 * 0.9) = 720 px, and the height wraps the content.
	float scale = CvConst.DIALOG_WIDTH / 100f;
	int width = (int) (displayRectangle.width() * scale);
	int height = ViewGroup.LayoutParams.WRAP_CONTENT;

	aDlg.getWindow().setLayout(width, height);
    }

    @Override
    public void onClick(View v) {
	Logs.Logi(false, TAG, "onClick: " + v.getId() + " state: " + mAps);

	// Pause, stop, menu and exit buttons from both panels map to the same handlers. Each handler
	// checks mAps itself, so a tap in a state that does not allow it is ignored.
	switch (v.getId()) {
	case R.id.effectsPanelButtonPauseId:
	case R.id.recsPanelButtonPauseId:
	    handleOptionPause();
	    break;

	case R.id.effectsPanelButtonRecId:
	    handleOptionRec();
	    break;

	case R.id.effectsPanelButtonStopId:
	    handleOptionStop();
	    break;

	case R.id.effectsPanelButtonMenuId:
	case R.id.recsPanelButtonMenuId:
	    handleOptionMenuList();
	    break;

	case R.id.effectsPanelButtonRecListId:
	    handleOptionReclist();
	    break;

	case R.id.effectsPanelButtonExitId:
	    handleOptionExit();
	    break;

	case R.id.recsPanelButtonPlayId:
	    handleOptionPlay();
	    break;

	case R.id.recsPanelButtonStopId:
	    handleOptionStop();
	    break;

	case R.id.recsPanelButtonEffListId:
	    handleOptionEfflist();
	    break;

	case R.id.recsPanelButtonExitId:
	    handleOptionExit();
	    break;
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Taps on the recordings list always change the selection. Taps on the effects list are
	// ignored unless idle, so the effect cannot switch during recording or playback.
	if (parent.getId() == R.id.recsPanelListId) {
	    Logs.Logi(false, TAG, "onItemClick - RECLIST: " + position);

	    mRecItemList.selectItem(position);
	    mRecItemListAdapter.notifyDataSetChanged();
	} else if (parent.getId() == R.id.effectsPanelListId) {
	    if (mAps == APS_IDLE) {
		Logs.Logi(false, TAG, "onItemClick - EFFLIST: " + position);

		mEffItemList.selectItem(position);
		mEffItemListAdapter.notifyDataSetChanged();

		// The list position is also the processor index, so the effect list order must match the
		// engine's processor order.
		mDspProcEngine.selectProc(position);
	    }
	} else {
	    Logs.Logi(false, TAG, "onItemClick - WTF: " + position);
	}
    }

    /**
     * processing for bars
     */
    private void processingForBars(byte buffer[], int sampleRateHz, int bps) {
	/* determine size for fft */
	int size = (buffer.length < CvConst.FFT_SIZE) ? (buffer.length / 2) : CvConst.FFT_SIZE;

	// keep in mind if size is too small step will be 0
	final int step = size / 20;

	Logs.Logi(false, TAG, "processingForBars, size: " + size + " step: " + step);

	/* get bytes to shorts */
	short fftIn[] = new short[buffer.length / 2];

	// Each byte pair is one little-endian signed 16-bit sample: the low byte is masked to 0..255
	// and the high byte keeps its sign. For example, 0x34, 0x12 gives 0x1234 = 4660, and 0x00,
	// 0xFF gives -256. A trailing odd byte is left out, because the array length is buffer.length
	// / 2.
	for (int i = 0; i < fftIn.length; i++) {
	    int lsb = buffer[i * 2] & 0xFF;
	    int msb = buffer[i * 2 + 1];

	    fftIn[i] = (short) ((msb << 8) | lsb);
	}

	// Only the first BARS_COUNT values of the returned array are copied below as bar heights, so
	// the result must hold at least that many entries.
	fftIn = DspProcMod.processFrameFFT(sampleRateHz, fftIn.length, fftIn, CvConst.BARS_COUNT, 16384);

	/* copy */
	short amp_bars[] = new short[CvConst.BARS_COUNT];
	// The first BARS_COUNT results become the bar heights, and invalidate then has the panel
	// redraw them.
	for (int i = 0; i < CvConst.BARS_COUNT; i++) {
	    amp_bars[i] = fftIn[i];
	}

	/* set bars */
	mBarPanel.setBars(amp_bars);
	mBarPanel.invalidate();
    }

    /**
     * processing for dsp
     */
    private CvRecorderFrame processingForDsp(byte buffer[], int sampleRateHz, int bps) {
	// The frame from the DSP engine goes straight back to the recorder as the return value of
	// onBufferRead.
	return mDspProcEngine.processBuffer(buffer, sampleRateHz, bps);
    }

    /**
     * Walks the view tree depth first. It detaches each background drawable's callback and empties
     * each group after its children are handled, so the old panel's drawables keep no link to its
     * views once the next layout replaces it.
     */
    private void unbindDrawables(View view) {
	if (view == null)
	    return;

	if (view.getBackground() != null) {
	    view.getBackground().setCallback(null);
	}
	if (view instanceof ViewGroup) {
	    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
		unbindDrawables(((ViewGroup) view).getChildAt(i));
	    }

	    try {

		((ViewGroup) view).removeAllViews();
	    } catch (UnsupportedOperationException e) {
		// some view groups do not support removing children
	    }
	}
    }

    @Override
    public CvRecorderFrame onBufferRead(byte[] buffer, int sampleRateHz, int bps) {
	// Called for each buffer the recorder reads. Bars are computed from the raw input first, then
	// the DSP frame is returned to the recorder.
	Logs.Logi(false, TAG, "[[ onBufferRead ]]");

	processingForBars(buffer, sampleRateHz, bps);

	return processingForDsp(buffer, sampleRateHz, bps);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	if (parent.getId() == R.id.recsPanelListId) {
	    Logs.Logi(false, TAG, "onItemLongClick - RECLIST: " + position);
	    mRecItemList.selectItem(position);
	    mRecItemListAdapter.notifyDataSetChanged();
	}

	// Returning false leaves the long press unconsumed, so after the selection changes the list
	// still opens the registered context menu.
	return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

	Logs.Logi(false, TAG, "onCompletion");

	// End of playback resets the state and buttons to idle but does not release the player;
	// handleOptionStop, handleOptionEfflist and onDestroy release it. A completion in any other
	// state changes nothing.
	switch (mAps) {
	case APS_PLAY_PLAY:
	case APS_PLAY_PAUSE:
	    Logs.Logd(false, TAG, "APS_IDLE");
	    setButtonsRecorderForState(APS_IDLE);
	    mAps = APS_IDLE;
	    break;
	}
    }
}
