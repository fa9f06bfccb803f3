/*
 * Stores conference data in a local SQLite database and reads it back. The database comes from
 * ConferenceDatabaseHelper, so open() must be called before any other method and close() after the
 * last one. Callers either pass a table name with ContentValues to the generic insert, update and
 * delete methods, or pass lists of data objects to the typed insert methods. Each typed insert
 * converts an object with its matching createContentValues_ method and writes all rows in one
 * transaction.
 */
package com.Alrinor.APA.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.Alrinor.APA.data.CVData;
import com.Alrinor.APA.data.ContactData;
import com.Alrinor.APA.data.EventData;
import com.Alrinor.APA.data.Events_Speaker;
import com.Alrinor.APA.data.FloorPlanData;
import com.Alrinor.APA.data.KeySlideData;
import com.Alrinor.APA.data.ProgramData;
import com.Alrinor.APA.data.SpeakerData;

import java.util.ArrayList;

public class ConferenceDBAdapter {

	/**
	 * The helper and the database are set only by open(), so every other instance method needs
	 * open() to have run first.
	 */
	private ConferenceDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Context context;

	public ConferenceDBAdapter(Context context) {
		this.context = context;
	}

	/**
	 * getWritableDatabase creates the file, or upgrades it through the helper, on first use; it
	 * returns this so construction and opening can be chained.
	 */
	public ConferenceDBAdapter open() throws SQLException {
		dbHelper = new ConferenceDatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public boolean createMetaData() {
		boolean dbCreated = false;
		try{
			// Creates the android_metadata table; it returns false when execSQL throws, because
			// the exception is caught and dropped.
			database.execSQL(ConferenceDatabaseHelper.DATABASE_CREATE_ANDROID_METADATA);
			dbCreated = true;
		} catch(Exception e) {}
		return dbCreated;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long insertTableData(String TABLE_NAME,ContentValues cv) {
		database.beginTransaction();
		long createSuccess = database.insert(TABLE_NAME, null, cv);
		database.setTransactionSuccessful();
		database.endTransaction();
		return createSuccess;
	}

	public long updateTableData(String TABLE_NAME, ContentValues cv, String whereClause, String[] whereArgs) {
		database.beginTransaction();
		// Despite the variable name, update returns the number of rows changed, so 0 means the
		// where clause matched nothing.
		long rowId = database.update(TABLE_NAME, cv,whereClause, whereArgs);
		database.setTransactionSuccessful();
		database.endTransaction();
		return rowId;
	}

	/**
	 * Returns the largest value of columnName in Table_Name, or -1 when the query gives no row;
	 * the table and column are joined into the SQL text unescaped.
	 */
	public int getMaxID(Activity activity,String Table_Name,String columnName) {
		String query = "SELECT Max(" + columnName +") AS max_id " +
				"FROM " +Table_Name ;
		Cursor cursor = database.rawQuery(query, null);
		// The activity takes over the cursor's lifetime, so it is not closed here.
		activity.startManagingCursor(cursor);
		int max_id=-1;
		if(cursor.getCount() > 0) {
			// MAX over a whole table with no GROUP BY yields a single row, so this loop reads one
			// value.
			while (cursor.moveToNext()) {
				max_id = cursor.getInt(cursor
						.getColumnIndex("max_id"));
				Log.e("Max ID:- ", "" + max_id);
			}
		}
		return max_id;
	}

	public void deleteTableData(String TABLE_NAME) {
		// Raw BEGIN and END statements make the delete of every row one unit.
		database.execSQL("BEGIN TRANSACTION;");
		database.delete(TABLE_NAME, null, null);
		database.execSQL("END TRANSACTION;");
	}

	public synchronized boolean deleteLanguage(String TABLE_NAME, String appRowID) {
		// The where clause "1" is true for each row, so every row is removed; the result is true
		// when at least one row was deleted.
		return database.delete(TABLE_NAME, "1", null) > 0;
	}

	public synchronized Cursor fetchAllData(String TABLE_NAME, String columnName) {
		// Passing null columns selects all of them; columnName is used only as the ORDER BY term.
		return database.query(TABLE_NAME, null, null, null, null, null, columnName);
	}

	public synchronized Cursor execQuery(String queryText, String[] args) {
		return database.rawQuery(queryText, args);
	}

	public synchronized void execSQL(String queryText) {
		database.execSQL(queryText);
	}

	/**
	 * Reads the named column as a string from the cursor's current row, so the cursor must already
	 * be moved onto a row.
	 */
	public static final String getDataFromColumn(Cursor cur, String columnName) {
		int index = cur.getColumnIndex(columnName);
		return cur.getString(index);
	}

	public int delete(String table, String whereClause, String whereArgs[]) {
		return database.delete(table, whereClause, whereArgs);
	}

	// Database insert related functions
	public void insertProgramData(ArrayList<ProgramData> datas) {
		// One transaction around the loop commits all rows together and avoids a commit per row;
		// an empty list commits an empty transaction.
		database.beginTransaction();
		for (int i = 0; i < datas.size(); i++) {
			// A failed row makes insert return -1 without stopping the loop, so the remaining rows
			// are still written.
			database.insert(ConferenceDatabaseHelper.TABLE_NAME_PROGRAM, null,
					createContentValues_Program(datas.get(i)));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void insertEventDatas(ArrayList<EventData> datas) {
		database.beginTransaction();
		for (int i = 0; i < datas.size(); i++) {
			database.insert(ConferenceDatabaseHelper.TABLE_NAME_EVENT, null,
					createContentValues_Event(datas.get(i)));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void insertSpeakersData(ArrayList<SpeakerData> datas) {
		database.beginTransaction();
		for (int i = 0; i < datas.size(); i++) {
			database.insert(ConferenceDatabaseHelper.TABLE_NAME_SPEAKER, null,
					createContentValues_Speaker(datas.get(i)));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void insertEvent_Speaker(ArrayList<Events_Speaker> datas) {
		database.beginTransaction();
		for (int i = 0; i < datas.size(); i++) {
			database.insert(ConferenceDatabaseHelper.TABLE_NAME_EVENT_SPEAKER, null,
					createContentValues_EventSpeaker(datas.get(i)));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void insertCV(ArrayList<CVData> datas) {
		database.beginTransaction();
		for (int i = 0; i < datas.size(); i++) {
			database.insert(ConferenceDatabaseHelper.TABLE_NAME_CV, null,
					createContentValues_CV(datas.get(i)));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void insertKeySlides(ArrayList<KeySlideData> datas) {
		database.beginTransaction();
		for (int i = 0; i < datas.size(); i++) {
			database.insert(ConferenceDatabaseHelper.TABLE_NAME_KEYSLIDE, null,
					createContentValues_KeySlides(datas.get(i)));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public void insertFloorPlan(ArrayList<FloorPlanData> datas) {
		database.beginTransaction();
		for (int i = 0; i < datas.size(); i++) {
			database.insert(ConferenceDatabaseHelper.TABLE_NAME_FLOORPLAN, null,
					createContentValues_FloorPlan(datas.get(i)));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}
	public void insertContactData(ContactData data) {
		database.beginTransaction();
		// Only one row is written per call, and its id column is filled by AUTOINCREMENT because
		// no id is put.
		database.insert(ConferenceDatabaseHelper.TABLE_NAME_CONTACTDATA, null,
				createContentValues_ContactData(data));
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	// Creates database column values
	private ContentValues createContentValues_Program(ProgramData data) {
		// Keys must equal the column names in the helper's CREATE statements, or the insert fails
		// for that row.
		ContentValues values = new ContentValues();
		values.put("programID", data.programID);
		values.put("title", data.title);
		values.put("datetime", data.datetime);
		return values;
	}

	private ContentValues createContentValues_Event(EventData data) {
		ContentValues values = new ContentValues();
		values.put("eventID", data.eventID);
		values.put("programID", data.programID);
		values.put("title", data.title);
		values.put("time", data.time);
		values.put("location", data.location);
		values.put("shortDescription", data.shortDesc);
		values.put("longDescription", data.longDesc);
		values.put("eventGroup", data.eventGroup);
		return values;
	}

	private ContentValues createContentValues_Speaker(SpeakerData data) {
		ContentValues values = new ContentValues();
		values.put("speakerID", data.speakerID);
		values.put("name", data.name);
		values.put("imageName", data.imageName);
		values.put("description", data.description);
		values.put("priority", data.priority);
		// The boolean is written as 1 or 0, for example true becomes 1 in the link column.
		values.put("link", (data.link?1:0));
		return values;
	}

	private ContentValues createContentValues_EventSpeaker(Events_Speaker data) {
		ContentValues values = new ContentValues();
		values.put("eventID", data.eventID);
		values.put("speakerID", data.speakerID);
		return values;
	}

	private ContentValues createContentValues_CV(CVData data) {
		ContentValues values = new ContentValues();
		values.put("id", data.id);
		values.put("speakerID", data.speakerID);
		values.put("year", data.year);
		values.put("qualification", data.qualification);
		return values;
	}

	private ContentValues createContentValues_KeySlides(KeySlideData data) {
		ContentValues values = new ContentValues();
		values.put("keySlideID", data.keySlideID);
		values.put("eventID", data.eventID);
		values.put("imageName", data.imageName);
		return values;
	}

	private ContentValues createContentValues_FloorPlan(FloorPlanData data) {
		ContentValues values = new ContentValues();
		values.put("id", data.id);
		values.put("title", data.title);
		values.put("location", data.location);
		values.put("imageName", data.imageName);
		return values;
	}
	
	private ContentValues createContentValues_ContactData(ContactData data) {
		// No id is put, so each call adds a new row rather than replacing an earlier one.
		ContentValues values = new ContentValues();
		values.put("hotelAddress", data.hotelAddress);
		values.put("restaurantAddress", data.restaurantAddress);
		values.put("imprintContent", data.imprintContent);
		values.put("hotelURL", data.hotelURL);
		values.put("restaurantURL", data.restaurantURL);
		values.put("hotline1Number", data.hotline1Number);
		values.put("hotline2Number", data.hotline2Number);
		values.put("hotline3Number",data.hotline3Number);
		return values;
	}

}
