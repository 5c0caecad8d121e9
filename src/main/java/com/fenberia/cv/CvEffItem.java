/*
 * Holds one effect's display name, description and drawable resource id.
 */
package com.fenberia.cv;

public class CvEffItem
{
	public String mName = new String();
	public String mDesc = new String();
	public int mIconId;
}
