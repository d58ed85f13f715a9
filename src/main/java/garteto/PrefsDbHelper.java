/*
 * Creates the database file with the key-value sharedpreferences table and a MICROATM_MANUFACTURER
 * table at schema version 1. On upgrade it drops and recreates both tables, which discards every
 * stored value.
 */
package garteto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PrefsDbHelper extends SQLiteOpenHelper {
	
	public static final String[]	columns	= new String[] { "KEY", "VALUE" };
	
	public PrefsDbHelper (Context context) {
		super(context, "eldevex_microatm", null, 1);
	}
	
	@Override
	public final void onCreate (SQLiteDatabase database) {
		// KEY has no unique constraint, so one row per key holds only through PrefsStore.put's
		// lookup before insert.
		database.execSQL("create table sharedpreferences" + "(" + "SHARED_PREF_KEY_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "KEY" + " text not null, " + "VALUE" + " text not null" + ");");
		database.execSQL("create table MICROATM_MANUFACTURER" + "(" + "MICROATM_MANUFACTURER_KEY_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "MICROATM_MANUFACTURER_COLUMN_ID" + " INTEGER, " + "MICROATM_MANUFACTURER_COLUMN_NAME" + " TEXT " + ");");
	}
	
	@Override
	public final void onUpgrade (SQLiteDatabase database, int oldVersion, int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS sharedpreferences");
		database.execSQL("DROP TABLE IF EXISTS MICROATM_MANUFACTURER");
		onCreate(database);
	}
	
}
