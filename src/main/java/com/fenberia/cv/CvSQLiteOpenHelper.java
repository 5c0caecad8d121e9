/*
 * Defines the SQLite database for recordings: one table whose column names and positional indexes
 * are public constants. SQLiteOpenHelper builds the table through onCreate the first time the
 * database is opened. checkDataBase tests whether the database file already exists by trying to
 * open it read-only. onUpgrade only logs, so version 1 is the only schema this class builds.
 */
package com.fenberia.cv;

import static com.fenberia.cv.utils.Logs.Logw;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

///////////////////////////////////////////////////////////////////////////////////////
//SQLite helper class
///////////////////////////////////////////////////////////////////////////////////////

public class CvSQLiteOpenHelper extends SQLiteOpenHelper {
	
	///////////////////////////////////////////////////////////////////////////////////////
	//Constants
	///////////////////////////////////////////////////////////////////////////////////////
	
	private final String TAG = "CvSQLiteOpenHelper";
	
	private static final boolean DEBUG = false;
	
	private static final String DATABASE_NAME = "cvrecordings.db";
    /**
     * This value is passed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade,
     * which changes nothing, so an existing table would keep its old columns.
     */
    private static final int DATABASE_VERSION = 1;
    
    // Publicly accessible constants
    
    public static final String DATABASE_TABLE_RECORDINGS = "table_cvrecordings";
    
    public static final String RECORDING_ID = "_id";
    /**
     * Each _COL_IDX value matches that column's position in onCreate's create statement. They are
     * valid only for cursors over all columns in table order, such as a null projection.
     */
    public static final int RECORDING_ID_COL_IDX = 0;
    
    public static final String RECORDING_NAME = "recording_name";
    public static final int RECORDING_NAME_COL_IDX = 1;
    
    public static final String RECORDING_PATH = "recording_path";
    public static final int RECORDING_PATH_COL_IDX = 2;
    
    public static final String RECORDING_APPLIED_EFFECT = "recording_applied_effect";
    public static final int RECORDING_APPLIED_EFFECT_COL_IDX = 3;
    
    public static final String RECORDING_DATE = "recording_date";
    public static final int RECORDING_DATE_COL_IDX = 4;
    
    public static final String RECORDING_LENGTH = "recording_length";
    public static final int RECORDING_LENGTH_COL_IDX = 5;

    
    ///////////////////////////////////////////////////////////////////////////////////////
  	//Private members
  	///////////////////////////////////////////////////////////////////////////////////////
    
    private Context mContext; 

    ///////////////////////////////////////////////////////////////////////////////////////
  	//Constructor
  	///////////////////////////////////////////////////////////////////////////////////////
    
    public CvSQLiteOpenHelper(Context context) {
		// A null cursor factory makes queries return the framework's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		
		Logw(DEBUG, TAG, "@@CvSQLiteOpenHelper");
	}
    
    /**
     * Returns true only when the file at the context's database path opens read-only. A missing or
     * unreadable file throws SQLiteException, which leaves checkDB null and the result false.
     */
    boolean checkDataBase() { 
    	
        SQLiteDatabase checkDB = null;
        String databaseFilePath;
        
    	Logw(DEBUG, TAG, "@@checkDataBase");
    	
        try {
        	databaseFilePath = mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
        	checkDB = SQLiteDatabase.openDatabase(databaseFilePath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            //database doesn't exist yet. 
        }
        
        // The handle is closed at once, so the check holds no open connection.
        if (checkDB != null)
            checkDB.close();
        
        // checkDB stays non-null after close, so this still reports whether the open succeeded.
        return checkDB != null;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////////////////
  	//Public override's
  	///////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String sqlString;
		
		// SQLite does not enforce VARCHAR(255) lengths, so longer strings are stored whole. The
		// autoincrement _id never reuses the id of a deleted row.
		sqlString = "create table " + CvSQLiteOpenHelper.DATABASE_TABLE_RECORDINGS + 
				"( " + CvSQLiteOpenHelper.RECORDING_ID + " integer primary key autoincrement, "  +  
				CvSQLiteOpenHelper.RECORDING_NAME + " VARCHAR(255), " +
				CvSQLiteOpenHelper.RECORDING_PATH + " VARCHAR(255), " +
				CvSQLiteOpenHelper.RECORDING_APPLIED_EFFECT + " VARCHAR(255), " +
				CvSQLiteOpenHelper.RECORDING_DATE + " BIGINT, " +
				CvSQLiteOpenHelper.RECORDING_LENGTH + " INT );";
		
		Logw(DEBUG, TAG, "@@onCreate: " + sqlString);
		
		db.execSQL(sqlString);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Logw(DEBUG, TAG, "@@onUpgrade");
		
	}
	
	
}
