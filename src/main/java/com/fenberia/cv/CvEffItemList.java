/*
 * Builds an in-memory list of effects from the eff_names and eff_descriptions string arrays and
 * tracks which one is selected. Items exist only after Internalize, which appends nine entries,
 * pairing entry k of both arrays with a phone or tablet icon picked by CvConst.SCRLAY; a second
 * call appends nine more. Indexes outside the list are refused: getItem logs a warning and returns
 * null, and selectItem leaves the selection unchanged.
 */
package com.fenberia.cv;

import android.content.Context;

import com.fenberia.cv.utils.Logs;

import java.util.LinkedList;

public class CvEffItemList
{
	private static final String TAG = "CvEffItemList";

	private LinkedList<CvEffItem> mEffList;
	/**
	 * Starts at 0 and is kept in range by selectItem, so getSelectedItem returns null only while
	 * the list is empty.
	 */
	private int mSelectedItemIdx = 0;
	
	public CvEffItemList()
	{
		Logs.Logi(false, TAG, "**CvEffItemList");
		mEffList = new LinkedList<CvEffItem>(); 
	}

	public int getCount()
	{
		return mEffList.size();
	}
	private void addItem(String aName, String aDesc, int aIconId)
	{
		CvEffItem newItem = new CvEffItem();
		newItem.mName = aName;
		newItem.mDesc = aDesc;
		newItem.mIconId = aIconId;
		mEffList.add(newItem);		
	}
	
	public int getItemSelectedIdx() {
		return mSelectedItemIdx;
	}
	
	public void Internalize(Context ctx)
	{	
		Logs.Logi(false, TAG, "**Internalize");
		
		// Both arrays need at least nine entries; a shorter array throws
		// ArrayIndexOutOfBoundsException at the first missing index.
		String[] names = ctx.getResources().getStringArray(R.array.eff_names);
		String[] descriptions = ctx.getResources().getStringArray(R.array.eff_descriptions);
		
		// An SCRLAY value other than the three layout constants adds no items.
		switch(CvConst.SCRLAY)
		{
		   case CvConst.SCRLAY_PHONE:	   
				addItem(names[0], descriptions[0], R.drawable.effect01icon_phone);
				addItem(names[1], descriptions[1], R.drawable.effect02icon_phone);
				addItem(names[2], descriptions[2], R.drawable.effect03icon_phone);
				addItem(names[3], descriptions[3], R.drawable.effect04icon_phone);
				addItem(names[4], descriptions[4], R.drawable.effect05icon_phone);
				addItem(names[5], descriptions[5], R.drawable.effect06icon_phone);
				addItem(names[6], descriptions[6], R.drawable.effect07icon_phone);
				addItem(names[7], descriptions[7], R.drawable.effect08icon_phone);
				addItem(names[8], descriptions[8], R.drawable.effect09icon_phone);
				break;
				
		   case CvConst.SCRLAY_TAB_BIG:	
		   case CvConst.SCRLAY_TAB_SMALL:
			    addItem(names[0], descriptions[0], R.drawable.effect01icon);
				addItem(names[1], descriptions[1], R.drawable.effect02icon);
				addItem(names[2], descriptions[2], R.drawable.effect03icon);
				addItem(names[3], descriptions[3], R.drawable.effect04icon);
				addItem(names[4], descriptions[4], R.drawable.effect05icon);
				addItem(names[5], descriptions[5], R.drawable.effect06icon);
				addItem(names[6], descriptions[6], R.drawable.effect07icon);
				addItem(names[7], descriptions[7], R.drawable.effect08icon);
				addItem(names[8], descriptions[8], R.drawable.effect09icon);
				break;
		}
	}

	/**
	 * Only logs; nothing is written.
	 */
	public void Externalize(Context ctx)
	{
		Logs.Logi(false, TAG, "**Externalize");
	}
	
	public CvEffItem getItem(int aIdx)
	{	
		CvEffItem ret = null;
		if(aIdx < mEffList.size() && aIdx >=0)
		{
			ret = mEffList.get(aIdx);
		}
		else
		{
			Logs.Logw(false, TAG, "**getItem - WARNING, WRONG IDX");
		}
		return ret;
	}
	
	public CvEffItem getSelectedItem()
	{
		Logs.Logi(false, TAG, "**getSelectedItem"); 
		return getItem(mSelectedItemIdx);
	}

	public void selectItem(int i)
	{
		if(i < mEffList.size() && i >= 0)
			mSelectedItemIdx = i;
	}
}
