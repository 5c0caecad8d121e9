/*
 * Static helpers that gate Android log and toast output behind a flag the caller passes in. Each
 * call site supplies one of the per-area constants below. A gated method does nothing when that
 * flag is false. LogWindow and printElements ignore the flags.
 */
package com.fenberia.cv.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Logs {
	// COMMON FLAG 
	public static final boolean LOG_ENABLED = false;
	
	/**
	 * Per-area flags that callers pass as aLogEnabled. Setting one to true enables output for that
	 * area only.
	 */
	public static final boolean LOG_CV_RECDB = false;
	public static final boolean LOG_CV_RECORDER = false;
	public static final boolean LOG_CV_PLAYER = false;
	public static final boolean LOG_CV_EFFLIST = false;
	public static final boolean LOG_CV_MAIN = false;
	public static final boolean LOG_CV_ALARM_RECEVIER = false;
	public static final boolean LOG_CV_PROC = false;
	public static final boolean LOG_CV_BARPANEL = false;
	public static final boolean LOG_CV_RECLIST = false;
	

	/**
	 * Shows a long toast unconditionally, unlike the flag-gated Logt below.
	 */
	public static void LogWindow(Context ctx, String aMessage)
	{
		final int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(ctx, aMessage, duration);
		toast.show();
	}
	
	
	
	/**
	 * The wildcard tag matches every element, so this logs each element's name in document order.
	 */
	public static void printElements(Document aDoc) { 
        NodeList nodelist = aDoc.getElementsByTagName("*"); 
        for(int i=0; i< nodelist.getLength(); i++) { 
            Node node = nodelist.item(i); 
            Log.d("", node.getNodeName() + " "); 
        } 
        System.out.println(); 
    } 
	
	public static void Logi(boolean aLogEnabled, String aTag, String aData)
	{
		if (aLogEnabled)
			Log.i(aTag, aData);
	}
	
	public static void Loge(boolean aLogEnabled, String aTag, String aData)
	{
		if (aLogEnabled)
			Log.e(aTag, aData);
	}
	
	public static void Logw(boolean aLogEnabled, String aTag, String aData)
	{
		if (aLogEnabled)
			Log.w(aTag, aData);
	}
	
	public static void Logd(boolean aLogEnabled, String aTag, String aData)
	{
		if (aLogEnabled)
			Log.d(aTag, aData);
	}

	
	/**
	 * Joins the items with a trailing separator, e.g. {"x","y"} logs "LOG STRINGS: x : y : ". A
	 * null array is skipped without output.
	 */
	public static void LogStrings(boolean aLogEnabled, String aTag, String[] aData)
	{
		if (!aLogEnabled || aData == null)
			return;
		String log = "LOG STRINGS: ";
		for (int i=0; i<aData.length; i++)
		{
			log += aData[i] + " : ";
		}
		Log.d(aTag, log);
	}
	
	/**
	 * Formats the values as "IN = { 1.0 2.0 }" when aIn is true, or with "OUT" otherwise, under
	 * the fixed tag VECT.
	 */
	public static void Logv(boolean aLogEnabled, Vector<Double> aData, boolean aIn)
	{
		if (!aLogEnabled)
			return;
		String logs = new String();
		if (aIn)
			logs = "IN = { ";
		else 
			logs = "OUT = { ";
		for (int i = 0; i < aData.size(); i++)
		{
			logs += aData.get(i) + " ";
		}
		logs += "}";
		Log.d("VECT", logs);
	}
	
	
	public static void Logt(boolean aLogEnabled, Context ctx, String aString)
	{
		if (aLogEnabled)
		{
			Toast toast = Toast.makeText(ctx, aString, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
