/*
 * Checks through the package manager whether a package is installed, or installed at an exact
 * version code, and reports a missing package as false rather than throwing. Also opens a store
 * product page, either by a custom URI scheme or by a browser URL.
 */
package com.fenberia.cv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class OSUtil {

	final static String SAAPP_PACKAGE_NAME = "com.sec.android.app.samsungapps";
	
	public static boolean isAppInstalled_SA(Context ctx)
	{
		return isAppInstalled(ctx, SAAPP_PACKAGE_NAME);

	}
	
	public static boolean isAppInstalled(Context ctx, String aPkgName)
	{
		boolean found = false;
		try { 
			// This throws NameNotFoundException for an absent package, so reaching the next line
			// proves the package exists.
			ctx.getPackageManager().getApplicationInfo(aPkgName, 0 );
			found = true; 
	    } 
	    catch (PackageManager.NameNotFoundException e) { 
	
	    }
	    return found;
	}
	
	public static boolean isAppInstalledVersion(Context ctx, String aPkgName, int versionCode)
	{
		boolean res = false;
		try { 
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(aPkgName, 0);
			// True only on an exact match; an older or newer install gives false, the same as a
			// missing one.
			if (pInfo.versionCode == versionCode)
				res = true;
	    } 
	    catch (PackageManager.NameNotFoundException e) { 
	
	    }
	    return res;
		
		
	}
	
	
	public static void openSAAppPage(Context ctx, String aPkgName)
	{
		String string_of_uri = "samsungapps://ProductDetail/" + aPkgName;
		Intent intent = new Intent();
		intent.setData(Uri.parse(string_of_uri));
		// startActivity throws if no activity handles the scheme. DialogGP and DialogSA catch that
		// and fall back to openSAAppPageWWW.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}

	public static void openSAAppPageWWW(Context ctx, String url)
	{
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ctx.startActivity(browserIntent);
	}

	
}
