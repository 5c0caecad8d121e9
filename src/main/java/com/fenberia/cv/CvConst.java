/*
 * App-wide constants plus mutable statics: directory and file names, and SCRLAY, which starts as
 * SCRLAY_PHONE and picks the phone or tablet row layouts and effect icons in the list classes.
 */
package com.fenberia.cv;

public class CvConst {
	public static final int BARS_COUNT = 10;
	public static final int DIALOG_WIDTH = 95; 
	public static String WORKING_DIR_NAME = "MagicVoices";
	public static String WORKING_DIR_PATH = "";
	public static String RINGTONES_DIR_PATH = "";
	public static String RINGTONES_DIR_NAME = "Ringtones";
	public static String RINGTONE_FILE_NAME = "MagicVoicesRingtone.wav"; 
	
	public static final int SCRLAY_PHONE = 2;
	public static final int SCRLAY_TAB_BIG = 3;
	public static final int SCRLAY_TAB_SMALL = 4;
	public static int SCRLAY = CvConst.SCRLAY_PHONE;

	public static final int SPLASH_DELAY = 1000;
	public static final int FFT_SIZE = 128;
}
