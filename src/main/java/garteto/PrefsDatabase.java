/*
 * Keeps string key-value pairs in the sharedpreferences table created by PrefsDbHelper; ApiClient
 * uses it for the session id and token. Each PrefsStore call opens the database, runs its query
 * and closes the helper again, so no handle outlives a call. put looks the key up, then updates
 * the row if found or inserts one, so writing only through put keeps one row per key. Errors are
 * caught and not reported.
 */
package garteto;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public final class PrefsDatabase {
	private PrefsDbHelper		helper;
	SQLiteDatabase				database;
	
	/**
	 * If creating the helper fails, preferences and holder stay null, and any later use of them
	 * throws NullPointerException.
	 */
	public PrefsDatabase(Context ctx) {
		try {
			helper = new PrefsDbHelper(ctx);
			preferences = new PrefsStore();
			holder = new Placeholder();
		} catch (SQLiteException e) {
		} catch (VerifyError e) {
		}
	}
	
	public Placeholder holder;
	
	public final class Placeholder {
	}
	
	@SuppressLint("NewApi")
	public final void openWritable() {
		// Opens only when no database is held or the one held has been closed.
		if ((database == null) || ((database != null) && !database.isOpen())) {
			try {
				database = helper.getWritableDatabase();
			} catch (Exception e) {
			}
		}
	}
	
	public final void openReadable() {
		if ((database == null) || ((database != null) && !database.isOpen())) {
			database = helper.getReadableDatabase();
		}
	}
	
	/**
	 * Closing the helper also closes the database it handed out, so the next open call obtains a
	 * new handle.
	 */
	public final void close() {
		if ((database != null) && database.isOpen()) {
			helper.close();
		}
	}
	
	public PrefsStore preferences;

	public final class PrefsStore {
		
		public final String get(String propertyId) {
			openReadable();
			Cursor cursor = null;
			// An empty string for a missing key or a failed query, so callers cannot tell an
			// absent key from an empty value.
			String cursValue = "";
			String Query = "";
			try {
				Query = "SELECT  VALUE FROM sharedpreferences WHERE KEY = ?";
				
				cursor = database.rawQuery(Query, new String[] { propertyId });
				if (cursor.moveToFirst()) {
					cursValue = cursor.getString(0);
				}
			} catch (Exception e) {
				cursor = null;
			}
			if (cursor != null) {
				cursor.close();
			}
			
			close();
			return cursValue;
		}
		
		public final void put(String propertyId, String propertyValue) {
			
			openWritable();
			
			try {
				// Blank or null values are stored as empty strings, which the not-null VALUE
				// column accepts.
				if (!AppUtil.isNotBlank(propertyValue)) {
					propertyValue = "";
				}
				
				// A blank key writes nothing.
				if (AppUtil.isNotBlank(propertyId)) {
					// findId closes the handle opened at the start of put, so update and insert
					// each reopen it themselves.
					if (findId(propertyId) != -1) {
						update(propertyId, propertyValue);
					} else {
						insert(propertyId, propertyValue);
					}
				}
			} catch (Exception e) {
			}
			close();
		}
		
		private void insert(String propertyId, String propertyValue) {
			openWritable();
			try {
				ContentValues cntValues = new ContentValues();
				cntValues.put("KEY", propertyId);
				cntValues.put("VALUE", propertyValue);
				database.insert("sharedpreferences", null, cntValues);
			} catch (Exception e) {
			}
			close();
		}
		
		private int findId(String propertyId) {
			openReadable();
			// Stays -1 when no row has this key or the query fails.
			int cursId = -1;
			String Query = "";
			
			try {
				Query = "SELECT  " + "SHARED_PREF_KEY_ID" + " FROM " + "sharedpreferences" + " WHERE " + "KEY" + " = ?";
				
				Cursor cursor = database.rawQuery(Query, new String[] { propertyId });
				if (cursor.moveToFirst()) {
					cursId = cursor.getInt(0);
				}
				cursor.close();
			} catch (Exception e) {
			}
			
			close();
			return cursId;
		}
		
		private void update(String propertyId, String propertyValue) {
			openWritable();
			try {
				ContentValues cntValues = new ContentValues();
				cntValues.put("VALUE", propertyValue);
				database.update("sharedpreferences", cntValues, "KEY = ?", new String[] { propertyId });
			} catch (Exception e) {
			}
			close();
		}
		
	}
	
}
