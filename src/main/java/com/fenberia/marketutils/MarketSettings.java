package com.fenberia.marketutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * DialogSA's stored state: how often it was shown, and whether it is to be shown at all.
 */
public class MarketSettings
{
	/**
	 * From this many showings on, DialogSA offers its "don't show again" checkbox.
	 */
	public static final int SHOW_COUNT_MIN = 3;

	public int mShowCount = 0;
	public boolean mShowDialog = true;

	private static final String SETTINGS_NAME = "MarketSettings";
	private static final String SHOW_COUNT_TAG = "ShowCount";
	private static final String SHOW_DIALOG_TAG = "ShowDialog";

	public void Internalize(Context ctx)
	{
		SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		mShowCount = settings.getInt(SHOW_COUNT_TAG, 0);
		mShowDialog = settings.getBoolean(SHOW_DIALOG_TAG, true);
	}

	public void Externalize(Context ctx)
	{
		SharedPreferences.Editor editor = ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(SHOW_COUNT_TAG, mShowCount);
		editor.putBoolean(SHOW_DIALOG_TAG, mShowDialog);
		editor.commit();
	}
}
