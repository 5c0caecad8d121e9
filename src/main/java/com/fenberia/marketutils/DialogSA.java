/*
 * Works like DialogGP but tracks how often it is built and lets the user opt out. Each
 * construction loads MarketSettings, increments mShowCount and saves it. show() does nothing once
 * mShowDialog is false. The opt-out checkbox is removed until the count reaches SHOW_COUNT_MIN,
 * and its state is saved only when cancel is pressed.
 */
package com.fenberia.marketutils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fenberia.cv.R;
import com.fenberia.cv.utils.OSUtil;

public class DialogSA extends Dialog
					implements View.OnClickListener {

	private boolean mShowTitle;
	private Context mCtx;
	private MarketSettings mSettings;
	
	public DialogSA(Context context, boolean aShowTitle) {
		super(context);
		mShowTitle = aShowTitle;
		prepareLayout(context);

		mCtx = context;
		// The count is bumped and saved at construction, so it grows even when show() later
		// declines to display.
		mSettings = new MarketSettings();
		mSettings.Internalize(mCtx);
		mSettings.mShowCount++;
		mSettings.Externalize(mCtx);

		// Runs after the count update, so the new count decides whether the checkbox stays.
		prepareShowDialogCheckbox();

	}
	
	private void prepareShowDialogCheckbox()
	{
		CheckBox show = (CheckBox)findViewById(R.id.checkboxShowDialogId);
		if (show != null)
		{
			// Below the threshold the checkbox is taken out of the itemsId LinearLayout, so early
			// showings offer no opt-out.
			if (mSettings.mShowCount < MarketSettings.SHOW_COUNT_MIN)
			{
				LinearLayout rl = (LinearLayout)findViewById(R.id.itemsId);
				rl.removeView(show);
			}
		}
	}
	
    private void prepareLayout(Context context) 
    {
		// Window features must be requested before setContentView below.
		if (mShowTitle)
		{
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			setTitle(context.getText(R.string.app_name));
		}
		else
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.dialog_sa, null, false);
		setContentView(v);
		prepareButton(R.id.itemFZId);
		prepareButton(R.id.itemCvId);
		prepareButton(R.id.itemRecoId);

		prepareButton(R.id.cancelDialogButtonId);
    }

    @Override
    public void show()
    {
    	// After the user opts out, this call is a no-op and the dialog stays hidden.
    	if (mSettings.mShowDialog)
    	{
	    	super.show();
			if (mShowTitle)
			{
				getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
													R.drawable.app_icon);
			}
    	}

    }
    
    private void prepareButton(int resId)
    {
		View v = findViewById(resId);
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
		case R.id.cancelDialogButtonId:
		{
			CheckBox show = (CheckBox)findViewById(R.id.checkboxShowDialogId);
			if (show != null)
			{
				// A checked box means "don't show again", so it is stored inverted. If the
				// checkbox was removed, the setting keeps its value.
				mSettings.mShowDialog = !show.isChecked();
				mSettings.Externalize(mCtx);
			}
			dismiss();
		}
		return;
		default:
			break;
		}
		try
		{
			// If launching through the custom scheme throws, the web URL for the same app is
			// opened instead.
			OSUtil.openSAAppPage(mCtx, packageName);
		}
		catch (Exception e)
		{
			OSUtil.openSAAppPageWWW(mCtx, url);
		}
	}
}
