/*
 * Defines the schema of the conference SQLite file and lets SQLiteOpenHelper create or rebuild it.
 * Android calls onCreate when the file has no tables yet and calls onUpgrade when DATABASE_VERSION
 * is higher than the stored version. onUpgrade drops the tables and then calls onCreate to rebuild
 * them, so all stored rows are lost on an upgrade. The table-name constants are public so that
 * ConferenceDBAdapter inserts and queries against the same names.
 */
package com.Alrinor.APA.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ConferenceDatabaseHelper  extends SQLiteOpenHelper {

	//database
	public static final String DATABASE_NAME = "ConferenceApp.sqlite3";
	/**
	 * Raising this number makes the next open run onUpgrade, which drops and rebuilds the tables.
	 */
	private static final int	DATABASE_VERSION = 1;

	// Android meta data
	public static final String TABLE_NAME_ANDROID_METADATA = "android_metadata";
	/**
	 * Holds the locale in a single text column; the insert statement below writes en_US into it.
	 */
	public static final String DATABASE_CREATE_ANDROID_METADATA = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ANDROID_METADATA + " (locale text)";
	public static final String INSERT_ANDROID_METADATA = "insert into " + TABLE_NAME_ANDROID_METADATA + " (locale) values('en_US')";

	//tables
	public static final String TABLE_NAME_PROGRAM = "programs";
	public static final String TABLE_NAME_EVENT = "events";
	public static final String TABLE_NAME_SPEAKER = "speakers";
	public static final String TABLE_NAME_EVENT_SPEAKER = "events_Speaker";
	public static final String TABLE_NAME_KEYSLIDE = "keySlides";
	public static final String TABLE_NAME_CV = "CV";
	public static final String TABLE_NAME_SPEECH = "Speech";
	public static final String TABLE_NAME_FLOORPLAN = "floorPlan";
	public static final String TABLE_NAME_CONTACTDATA = "contactData";

	// table creation SQL statement
	private static final String DATABASE_CREATE_FLOORPLAN = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FLOORPLAN + " ("
			+ "id integer PRIMARY KEY AUTOINCREMENT,"
			+ "title text,"
			+ "location text,"
			+ "imageName text"
			+")";

	private static final String DATABASE_CREATE_PROGRAM = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PROGRAM + " ("
			+ "programID integer PRIMARY KEY AUTOINCREMENT,"
			+ "title text,"
			+ "datetime text"
			+")";

	private static final String DATABASE_CREATE_EVENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_EVENT + "("
			+ "eventID integer PRIMARY KEY AUTOINCREMENT,"
			+ "programID integer,"
			+ "title text,"
			+ "time text,"
			+ "location text,"
			+ "shortDescription text,"
			+ "longDescription text, "
			+ "eventGroup text"
			+ ")";

	/**
	 * Links events to speakers by id. It has no key, so the same pair can be stored more than
	 * once.
	 */
	private static final String DATABASE_CREATE_EVENT_SPEAKER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_EVENT_SPEAKER + "("
			+ "eventID integer,"
			+ "speakerID integer"
			+")";

	private static final String DATABASE_CREATE_SPEAKER = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SPEAKER + " ("
			+ "speakerID integer PRIMARY KEY AUTOINCREMENT,"
			+ "name text,"
			+ "imageName text,"
			+ "description text,"
			+ "link boolean,"
			+ "priority integer"
			+")";

	private static final String DATABASE_CREATE_CV = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CV + " ("
			+ "id integer PRIMARY KEY AUTOINCREMENT,"
			+ "speakerID integer,"
			+ "year text,"
			+ "qualification text"
			+ ")";

	private static final String DATABASE_CREATE_KEYSLIDE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_KEYSLIDE + "("
			+ "keySlideID integer PRIMARY KEY AUTOINCREMENT,"
			+ "eventID integer,"
			+ "imageName text"
			+ ")";
	
	private static final String DATABASE_CREATE_CONTACTDATA = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CONTACTDATA + "("
			+ "id integer PRIMARY KEY AUTOINCREMENT UNIQUE,"
			+ "hotelAddress text,"
			+ "restaurantAddress text,"
			+ "imprintContent text,"
			+ "hotelURL text,"
			+ "restaurantURL text,"
			+ "hotline1Number text,"
			+ "hotline2Number text,"
			+ "hotline3Number text"
			+ ")";

	public ConferenceDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// One try block surrounds all the creates, so a failure skips every later table and is
		// only logged.
		try
		{
			// IF NOT EXISTS in each statement leaves an existing table and its rows unchanged.
			database.execSQL(DATABASE_CREATE_FLOORPLAN);
			database.execSQL(DATABASE_CREATE_PROGRAM);
			database.execSQL(DATABASE_CREATE_EVENT);
			database.execSQL(DATABASE_CREATE_EVENT_SPEAKER);
			database.execSQL(DATABASE_CREATE_SPEAKER);
			database.execSQL(DATABASE_CREATE_CV);
			database.execSQL(DATABASE_CREATE_KEYSLIDE);
			database.execSQL(DATABASE_CREATE_CONTACTDATA);
		}catch (Exception e) {
			Log.e("Create Table", e.toString());
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The logged warning names both versions, and its text states that all old data will be
		// lost.
		Log.w(ConferenceDatabaseHelper.class.getName(), " Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_FLOORPLAN);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PROGRAM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EVENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EVENT_SPEAKER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SPEAKER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CV);
		// This name has no CREATE statement in this class; IF EXISTS stops the drop from failing
		// when the table was never made.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SPEECH);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_KEYSLIDE);
		// Rebuilds the dropped tables empty with the current schema.
		onCreate(db);
	}
	
	/**
	 * Reads the named column as text from the cursor's current row, so the caller must first move
	 * the cursor onto a row.
	 */
	public static final String getDataFromColumn(Cursor cur, String columnName) {
		int index = cur.getColumnIndex(columnName);
		return cur.getString(index);
	}
}
