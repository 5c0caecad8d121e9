/*
 * Build-wide constants. MARKET_VERSION selects one of the variant codes, here the GP banner one.
 * Each app has a package name paired with a web product URL sharing its prefix (CV, RECO, FZ,
 * EXT). The dialogs use the package for the custom-scheme launch and the URL as its fallback.
 */
package com.fenberia.marketutils;

public class MARKET {
	
    public static final int	MARKET_VERSION_NONE 		= 4096;
    
	public static final int	MARKET_VERSION_SA_BANNER 	= 4097;
	public static final int	MARKET_VERSION_GP_BANNER 	= 4098;
	/**
	 * Changing the variant for a build means pointing this at another of the codes above.
	 */
	public static final int	MARKET_VERSION 				= MARKET_VERSION_GP_BANNER;
	
	public static final String CV_PACKAGE_NAME 			= "com.fenberia.cv";
	public static final String RECO_PACKAGE_NAME 		= "com.fenberia.recordoid";
	public static final String FZ_PACKAGE_NAME 			= "com.fenberia.fz";
	public static final String EXT_PACKAGE_NAME 		= "com.slandmedia.android.remoteeye";
	
	
	public static final String CV_URL_SA 				= "http://www.samsungapps.com/topApps/topAppsDetail.as?productId=G00007595400";
	public static final String FZ_URL_SA 				= "http://www.samsungapps.com/topApps/topAppsDetail.as?productId=G00007849824";
	public static final String RECO_URL_SA 				= "http://www.samsungapps.com/topApps/topAppsDetail.as?productId=G00006372334";
	public static final String EXT_URL_SA 				= "http://www.samsungapps.com/topApps/topAppsDetail.as?productId=G00006224836";

}
