/*
 * Persists one integer setting, mIdxMax, in the app-private SharedPreferences file CvSettings.
 * Internalize loads it, falling back to 1 when it is unset, and Externalize writes it back
 * synchronously through commit.
 */
package com.fenberia.cv;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings
{
	public int mIdxMax = 1;

	private final String SETTINGS_NAME = "CvSettings";
	private static final String IDX_MAX_TAG = "IdxMax";
	
	public void Internalize(Context ctx) 
	{
		SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		mIdxMax = settings.getInt(IDX_MAX_TAG, 1);
	}

	public void Externalize(Context ctx) 
	{
		SharedPreferences settings = ctx.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt(IDX_MAX_TAG, mIdxMax);
        editor.commit();
	}
}
