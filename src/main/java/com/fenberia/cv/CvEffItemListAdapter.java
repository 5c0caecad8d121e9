/*
 * Feeds a CvEffItemList to a list view. The adapter's own string list holds the effect names only
 * to set the row count. getView reads the name, description, icon and selection straight from the
 * CvEffItemList by position, reusing convertView when given and otherwise inflating a phone or
 * tablet row picked by CvConst.SCRLAY.
 */
package com.fenberia.cv;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

public class CvEffItemListAdapter extends ArrayAdapter<String>  
{
	private static final String TAG = "CvEffItemList";

	private CvEffItemList mList;
	private Context mCtx;

	private Typeface mListFont = null;

	public CvEffItemListAdapter(Context context, CvEffItemList aList)
	{
		super(context, R.layout.row_eff_phone, new LinkedList<String>());	
		
		mList = aList;
		mCtx = context;
		  
		// The asset font is loaded once here and applied to both text lines of every row.
		mListFont = Typeface.createFromAsset(mCtx.getAssets(), "font_list.ttf");
		  
		// The source list must already be filled, for example by its Internalize, or the adapter
		// starts with zero rows.
		prepareList();
	 }
	
	 public void prepareList() 
	 {
		 this.clear();
		 int count = mList.getCount();
		 for(int i = 0; i < count; i++)
		 {
			 this.add(mList.getItem(i).mName);
		 }
	 }
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent)
	 {
		TextView line1;
		TextView line2;
		ImageView icon;
		CheckBox selected;
			
		View v = convertView;
		if(v == null)
		{
			LayoutInflater vi = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch(CvConst.SCRLAY)
			{
				case CvConst.SCRLAY_PHONE:
						v = vi.inflate(R.layout.row_eff_phone, null);
						break;
				case CvConst.SCRLAY_TAB_BIG:
				case CvConst.SCRLAY_TAB_SMALL:
						v = vi.inflate(R.layout.row_eff_tab, null);
						break;
			}
		}
		  
		
		line1 = (TextView)v.findViewById(R.id.effItemILine1Id);
		line2 = (TextView)v.findViewById(R.id.effItemILine2Id);
		icon = (ImageView)v.findViewById(R.id.effItemIconId);
		selected = (CheckBox)v.findViewById(R.id.effItemSelectedId);
		
		CvEffItem item = mList.getItem(position);

		line1.setText(item.mName);
		line2.setText(item.mDesc);
		
		icon.setImageDrawable(mCtx.getResources().getDrawable(item.mIconId));
		// Set on every call so that a recycled row does not keep a stale tick.
		selected.setChecked(position == mList.getItemSelectedIdx());

		line1.setTypeface(mListFont);
		line2.setTypeface(mListFont);
		
		return v;
	}
}
