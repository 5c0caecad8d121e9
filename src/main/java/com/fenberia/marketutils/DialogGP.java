/*
 * Dialog listing three related apps and a cancel button. Tapping an app tries its store page
 * through the custom URI scheme and, if that throws, opens the app's web URL from MARKET. The
 * constructor stores the context only after the layout is built, and onClick relies on it.
 */
package com.fenberia.marketutils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.fenberia.cv.R;
import com.fenberia.cv.utils.OSUtil;

public class DialogGP extends Dialog
					implements View.OnClickListener {

	private Context mCtx;
	private boolean mShowTitle;
	
	public DialogGP(Context context, boolean aShowTitle) {
		super(context);
		// prepareLayout reads mShowTitle, so it must be set first
		mShowTitle = aShowTitle;
		prepareLayout(context);
		mCtx = context;
	}
	
    private void prepareLayout(Context context) 
    {
		// Window features must be requested before setContentView. The title branch therefore
		// decides between a left icon with title or no title bar at all.
		if (mShowTitle)
		{
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			setTitle(context.getText(R.string.app_name));
		}
		else
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.dialog_gp, null, false);
		setContentView(v);
		prepareButton(R.id.itemFZId);
		prepareButton(R.id.itemCvId);
		prepareButton(R.id.itemRecoId);

		prepareButton(R.id.cancelDialogButtonId);
    }

    @Override
    public void show()
    {
    	super.show();
		// The icon is set only when FEATURE_LEFT_ICON was requested in prepareLayout.
		if (mShowTitle)
		{
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
												R.drawable.app_icon);
		}

    }
    
    private void prepareButton(int resId)
    {
		View v = findViewById(resId);
		// Ids missing from the layout are skipped, so the layout may leave out any of these
		// buttons.
		if (v != null)
		{
			v.setOnClickListener(this);
		}
    }
    
	@Override
	public void onClick(View v) {
		
		String packageName = null;
		String url = null;
		
		switch (v.getId())
		{
		case R.id.itemCvId:
			packageName = MARKET.CV_PACKAGE_NAME;
			url = MARKET.CV_URL_SA;
			break;
		case R.id.itemRecoId:
			packageName = MARKET.RECO_PACKAGE_NAME;
			url = MARKET.RECO_URL_SA;
			break;
		case R.id.itemFZId:
			packageName = MARKET.FZ_PACKAGE_NAME;
			url = MARKET.FZ_URL_SA;
			break;
		// Cancel returns right after dismissing, so no store page is opened.
		case R.id.cancelDialogButtonId:
			dismiss();
		return;
		default:
			break;
		}
		// For example, with no handler for the custom scheme, the launch throws and the same app's
		// web page opens in a browser instead.
		try
		{
			OSUtil.openSAAppPage(mCtx, packageName);
		}
		catch (Exception e)
		{
			OSUtil.openSAAppPageWWW(mCtx, url);
		}
	}
}
