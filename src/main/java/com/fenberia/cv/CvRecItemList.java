/*
 * Keeps saved recordings in the SQLite table table_cvrecordings and exposes them by list position
 * through one cursor sorted newest first by _id. The cursor stays null until Internalize calls
 * fetchFromSQL, so until then getCount is 0 and getItem returns null. Updates and deletes requery
 * the cursor, but AddRecording does not, so a new row shows up only after the next Internalize.
 * getItem caches the row it reads in mRecording, which the getElementLine*Txt methods format, so
 * getItem must run before them. Positions, including the selected index, are cursor positions, not
 * row ids.
 */
package com.fenberia.cv;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fenberia.cv.utils.Logs;

import java.io.File;
import java.util.Date;

public class CvRecItemList
{
	public final static String TAG = "CvRecItemList";
	
	private Activity mContext;
	private CvSQLiteOpenHelper mSQLiteOpenHelper;
	private SQLiteDatabase mSQLiteDatabase;
	private Cursor mCursor = null;

	private int mSelectedItemIdx = -1;

	private CvRecItem mRecording;
	
	public CvRecItemList(Activity context)
	{
		mContext = context;
		prepareSQLDB();
	}

	private void prepareSQLDB()
	{
		mSQLiteOpenHelper = new CvSQLiteOpenHelper(mContext);
		// Both branches open the same writable database, which SQLiteOpenHelper creates if it does
		// not exist yet; checkDataBase only changes the log line.
		if (!mSQLiteOpenHelper.checkDataBase())
		{
			Logs.Logi(false, TAG, "prepareSQLDB - prepare new");
			mSQLiteDatabase = mSQLiteOpenHelper.getWritableDatabase(); // it creates new database

		} else
		{
			Logs.Logi(false, TAG, "prepareSQLDB - start using");
			mSQLiteDatabase = mSQLiteOpenHelper.getWritableDatabase();
		}
	}

	public void AddRecording(String aRecName, String aPath, String aAppliedEffect, Date aDate, long aLength) 
	{
		Logs.Logi(false, TAG, "AddRecording, name: "+aRecName+" path: "+aPath + " eff: "+ aAppliedEffect+" len: "+aLength);
		
		 ContentValues newValues = new ContentValues();
		 newValues.put("recording_name", aRecName);
		 newValues.put("recording_path", aPath);
		 newValues.put("recording_applied_effect", aAppliedEffect);
		 // The date is stored as epoch milliseconds; getItem rebuilds it with new Date(long).
		 newValues.put("recording_date", aDate.getTime());
		 newValues.put("recording_length", aLength);
		
		 // Insert the row.
		 mSQLiteDatabase.insert("table_cvrecordings", null, newValues);
	}
	
	/**
	 * Selection resets to the first row, which is the newest, or to -1 when the table is empty.
	 */
	public void Internalize(Context ctx)
	{
		Logs.Logi(false, TAG, "Internalize");
		
		fetchFromSQL();
		
		if(getCount() > 0){
			mSelectedItemIdx = 0;
		}
		else
			mSelectedItemIdx = -1;
	}

	/**
	 * No range check is made here: any index is stored, and getItem later returns null for one
	 * outside the cursor.
	 */
	public void selectItem(int i)
	{
		mSelectedItemIdx = i;
	}
	
	public CvRecItem getSelectedItem()
	{
		Logs.Logi(false, TAG, "getSelectedItem");
		return getItem(mSelectedItemIdx);
	}


	/**
	 * On SQLiteException, mCursor keeps its previous value; otherwise the previous cursor is closed.
	 */
	private void fetchFromSQL()
	{		
		Logs.Logi(false, TAG, "fetchFromSQL");
		
		try
		{
			String orderBy = "_id DESC";
			Cursor cursor = mSQLiteDatabase.query("table_cvrecordings", null, null, null, null, null, orderBy);
			if (mCursor != null)
			{
				// The old cursor is detached from the activity's management before it is closed,
				// so the activity will not try to requery or close it later.
				mContext.stopManagingCursor(mCursor);
				mCursor.close();
			}
			mCursor = cursor;
		}
		catch (SQLiteException ee)
		{
			Logs.Loge(false, TAG, "CANNOT FETCH");
		}
		
		mContext.startManagingCursor(mCursor);
	}
	
	public int getItemSelectedIdx() {
		return mSelectedItemIdx;
	}
	
	public void Release()
	{
		mSQLiteOpenHelper.close();
	}

	public void Externalize()
	{
		Logs.Logi(false, TAG, "Externalize");
	}

	private void updateSQL(ContentValues values, String sqlQuery)
	{

		try
		{			
			// sqlQuery is a complete WHERE clause such as _id=7; no bind arguments are passed.
			mSQLiteDatabase.update("table_cvrecordings", values, sqlQuery, null);
		}
		catch (SQLiteException ee)
		{
			Logs.Loge(false, TAG, "CANNOT UPDATE");
		}
		
		mCursor.requery();
	}

	public boolean isEmptyList()
	{
		if(mCursor == null)
			return true;

		if(mCursor.getCount() == 0)
			return true;

		return false;
	}
	/**
	 * idxOnList must be a valid cursor position.
	 */
	public void updateRecordingNameAndPath(int idxOnList, String recordingName, String recordingFilePath)
	{
		Logs.Logi(false, TAG, "updateRecordingNameAndPath: idx"+idxOnList);
		
		mCursor.moveToPosition(idxOnList);
		// The list position is turned into the row's _id read from the cursor, and the update
		// targets that id; position 0 is the newest row.
		int id = mCursor.getInt(CvSQLiteOpenHelper.RECORDING_ID_COL_IDX);
		String sqlQuery = "_id=" + id;
		ContentValues values = new ContentValues();
		values.put("recording_name", recordingName);
		values.put("recording_path", recordingFilePath);
		updateSQL(values, sqlQuery);
	}

	public void updateRecordingName(int idxOnList, String recordingName)
	{
		Logs.Logi(false, TAG, "updateRecordingNameAndPath: idx"+idxOnList);
		
		// -1 stands for the current selection.
		if(idxOnList == -1)
			idxOnList = mSelectedItemIdx;
		mCursor.moveToPosition(idxOnList);
		int id = mCursor.getInt(CvSQLiteOpenHelper.RECORDING_ID_COL_IDX);
		String sqlQuery = "_id=" + id;
		ContentValues values = new ContentValues();
		values.put("recording_name", recordingName);
		updateSQL(values, sqlQuery);
	}
	
	public void deleteAll() 
	{	
		// Removes every file in the working directory, not only those listed in the table, then
		// empties the table.
		deleteAllFiles();
		mSQLiteDatabase.delete("table_cvrecordings", null, null);
		mCursor.requery();
		mRecording = null;
	}
	
	private void deleteAllFiles()
	{		
		Logs.Logw(false, TAG, "deleteAllFiles");
	    File dir = new File(CvConst.WORKING_DIR_PATH);
		   
	    try
	    {
	      if(dir.isDirectory())
	      {
	          String[] children = dir.list();
	          // Only direct children are deleted; a non-empty subdirectory stays, because
	          // File.delete fails on it.
	          for (int i = 0; i < children.length; i++)
	          {
	            new File(dir, children[i]).delete();
	          }
	      }
	    }
	    catch (Exception ex)
	    {
	    	Logs.Logw(false, TAG, "CANNOT DELETE ALL FILES");
	    }
	}
	
	private void deleteFile(String path)
	{		
		Logs.Logw(false, TAG, "deleteFile");
	   
		File f = new File(path);
		try
	    {	
			if(f.exists())
	        {
	    		f.delete();
	        }
	    }
	    catch (Exception ex)
	    {
	    	Logs.Logw(false, TAG, "CANNOT DELETE FILE");
	    }
	}
	
	public void delete(int idxOnList) 
	{
		Logs.Logi(false, TAG, "delete: idx"+idxOnList);
		
		if(idxOnList == -1)
			idxOnList = mSelectedItemIdx;
    
		CvRecItem item = getItem(idxOnList);
		// The file is removed first, using the path read from the cursor row, and then the table
		// row is removed by its _id.
		deleteFile(item.mPath);
		 
		mCursor.moveToPosition(idxOnList);
		int id = mCursor.getInt(CvSQLiteOpenHelper.RECORDING_ID_COL_IDX);
		String sqlQuery = "_id=" + id;
		mSQLiteDatabase.delete("table_cvrecordings", sqlQuery, null);
		mCursor.requery();
	}

	public CvRecItem getItem(int position)
	{	
		Logs.Logi(false, TAG, "getItem: idx: "+position);
		

		// For example, with 3 rows only positions 0 to 2 are read; a null cursor also lands here
		// because getCount then returns 0.
		if(getCount() == 0 || position < 0 || position >= getCount() )
			return null;

    	mCursor.moveToPosition(position);
    	
    	mRecording = new CvRecItem();

		mRecording.mId = mCursor.getInt(CvSQLiteOpenHelper.RECORDING_ID_COL_IDX);
		mRecording.mRecName = mCursor.getString(CvSQLiteOpenHelper.RECORDING_NAME_COL_IDX);
		mRecording.mPath = mCursor.getString(CvSQLiteOpenHelper.RECORDING_PATH_COL_IDX);
		mRecording.mAppliedEffect = mCursor.getString(CvSQLiteOpenHelper.RECORDING_APPLIED_EFFECT_COL_IDX);
		
		long longTime = mCursor.getLong(CvSQLiteOpenHelper.RECORDING_DATE_COL_IDX);
		mRecording.mDate = new Date(longTime);
		mRecording.mLength = mCursor.getInt(CvSQLiteOpenHelper.RECORDING_LENGTH_COL_IDX); //FIXME is it ok? what it is SQLite way?

		Logs.Logi(false, TAG, "getItem: dasdadad " + position);
		return mRecording;
	}

	
	public int getCount()
	{
		if(mCursor != null)
		{
			return mCursor.getCount();
		}
		else
		{
			return 0;
		}
	}
	
	public String getElementLine1Txt()
	{
		return mRecording.mRecName;
	}
	
	public String getElementLine2Txt() 
	{
		return mRecording.mAppliedEffect;
	}

	public void deleteSelected() 
	{
		Logs.Logi(false, TAG, "deleteSelected");
		// Deletes the table row by the _id that getItem reads; the recording's file and the
		// selection index are left as they are.
		CvRecItem item = getItem(mSelectedItemIdx);

		String sqlQuery = "_id=" + item.mId;
		Logs.Logi(false, TAG, "query: "+sqlQuery);
		
		mSQLiteDatabase.delete("table_cvrecordings", sqlQuery, null);
		mCursor.requery();

	}

	public String getElementLine3Txt()
	{		
		// Length is taken as milliseconds and truncated to whole seconds; for example, 65999 gives
		// 65 sec.
		return Long.toString(mRecording.mLength/1000) + " sec";
	}
}
