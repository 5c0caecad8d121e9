/*
 * Holds one recording row: name, file path, applied effect, date, length in milliseconds and table
 * id.
 */
package com.fenberia.cv;

import java.util.Date;

public class CvRecItem
{
	public String mRecName = new String();
	public String mPath = new String();
	public String mAppliedEffect = new String();
	public Date mDate = new Date();
	public long mLength = 0;
	
	public int mId;
}
