/*
 * Feeds a CvRecItemList to a list view. Its backing string list only sets the row count, one entry
 * per cursor row, and the strings themselves are never shown. getView calls getItem(position) and
 * then the list's getElementLine*Txt methods, which read the item getItem just cached, so these
 * calls must keep this order. Rows use a phone or tablet layout picked by CvConst.SCRLAY and reuse
 * convertView when given.
 */
package com.fenberia.cv;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenberia.cv.utils.Logs;

import java.util.Calendar;
import java.util.LinkedList;

public class CvRecItemListAdapter extends ArrayAdapter<String>  
{
	private static final String TAG = "CvRecItemListAdapter";

	private CvRecItemList mList;
	private Context mCtx;
	
	private Typeface mListFont = null;
	
	public CvRecItemListAdapter(Context context, CvRecItemList aList)
	{
		 super(context, R.layout.row_eff_phone, new LinkedList<String>());	
		  
		 mList = aList;
		 mCtx = context;
		 
		 mListFont = Typeface.createFromAsset(mCtx.getAssets(), "font_list.ttf");
		  
		 prepareList();
	 }
	
	 public void prepareList() 
	 {
		 this.clear();
		 int count = mList.getCount();
		 for(int i = 0; i < count; i++) {
			 this.add(Long.toString(Calendar.getInstance().getTimeInMillis())); // FIXME change to sth else
		 }
	 }
	 
	 /**
	  * Call after the recording list changes so that the row count matches its cursor again; clear
	  * and add notify the attached view.
	  */
	 public void refreshList() 
	 {
		 prepareList();
	 }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent)
	 {
		Logs.Logi(false, TAG, "getView: "+position);
		boolean isSelected = false;
		 
		LayoutInflater vi;
		
		TextView line1;
		TextView line2;
		TextView line3;
		CheckBox selected;
			
		View v = convertView;
		if(v == null) {
			 vi = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 switch(CvConst.SCRLAY)
			 {
			 	case CvConst.SCRLAY_PHONE:
			 		v = vi.inflate(R.layout.row_rec_phone, null);
			 		break;
			 	case CvConst.SCRLAY_TAB_BIG:
			 	case CvConst.SCRLAY_TAB_SMALL:
			 		v = vi.inflate(R.layout.row_rec_tab, null); 
			 		break;
			 }
			 
		 }
		  
		line1 = (TextView)v.findViewById(R.id.recItemLine1Id);
		line2 = (TextView)v.findViewById(R.id.recItemLine2Id);
		line3 = (TextView)v.findViewById(R.id.recItemLine3Id);
		selected = (CheckBox)v.findViewById(R.id.recItemSelectedId);
		
		CvRecItem item = mList.getItem(position);
		// For a position outside the cursor, the method returns null in place of a row.
		if(item == null)
		{
			 v = null;
		}
		else
		{
			line1.setText(mList.getElementLine1Txt());
			line2.setText(mList.getElementLine2Txt());
			line3.setText(mList.getElementLine3Txt());
			
			isSelected = position == mList.getItemSelectedIdx();
			selected.setChecked(isSelected);
	
			line2.setTypeface(mListFont);
			line3.setTypeface(mListFont);
				
		}
		
		return v;
	}
}
