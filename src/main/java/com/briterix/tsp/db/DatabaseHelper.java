/*
 * Opens the app's SQLite database and keeps its schema current. onCreate builds the Presets and
 * Songs tables in their latest form, while onUpgrade brings an older file forward by adding
 * Presets columns one ALTER TABLE at a time. The upgrade switch lets the version 1 case fall into
 * the version 2 case, so a version 1 file gets both sets of columns. The version 1 step also fills
 * the new cooldown name in every preset and copies a stored rest beep preference into one row.
 */
package com.briterix.tsp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.briterix.tsp.R;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = DatabaseHelper.class.getSimpleName();

	private static final String DATABASE_NAME = "tsp.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, so each new column
	 * needs both an entry in the CREATE text below and an upgrade case.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Already lists every column that onUpgrade adds, so a fresh install needs no upgrade step to
	 * reach the same schema.
	 */
	private static final String CREATE_PRESETS_TABLE = "CREATE TABLE Presets"
			+ " ( " + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" + ", " + "name"
			+ " TEXT" + ", " + "initial_countdown_time" + " INTEGER" + ", "
			+ "initial_countdown_name" + " TEXT" + ", " + "initial_countdown_beep"
			+ " TEXT" + ", " + "initial_warmup_time" + " INTEGER" + ", "
			+ "initial_warmup_name" + " TEXT" + ", " + "warmup_beep" + " TEXT" + ", "
			+ "initial_exercise_time" + " INTEGER" + ", " + "initial_exercise_name"
			+ " TEXT" + ", " + "exercise_beep" + " TEXT" + ", " + "initial_rest_time"
			+ " INTEGER" + ", " + "initial_rest_name" + " TEXT" + ", " + "rest_beep"
			+ " TEXT" + ", " + "skip_last_rest_in_cycle" + " INTEGER" + ", " + "sets"
			+ " INTEGER" + ", " + "initial_recovery_time" + " INTEGER" + ", "
			+ "initial_recovery_name" + " TEXT" + ", " + "initial_recovery_beep"
			+ " TEXT" + ", " + "cycles" + " INTEGER" + ", "
			+ "user_order" + " INTEGER" + ", " + "cooldown_time" + " INTEGER" + ", "
			+ "cooldown_name" + " TEXT" + ", " + "cooldown_beep" + " TEXT" + "  );";

	private static final String CREATE_SONGS_TABLE = "CREATE TABLE Songs   ( "
			+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" + ", " + "uri" + " TEXT" + ", "
			+ "title" + " TEXT" + ", " + "artist" + " TEXT" + ", " + "album" + " TEXT"
			+ ", " + "user_order" + " INTEGER" + "  );";

	private Context context;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Names and type are joined into the SQL text, since SQLite cannot bind identifiers as
	 * parameters; existing rows get NULL in the new column.
	 */
	public void addColumn(SQLiteDatabase db, String tableName, String newColumnName, String columnType) {
		db.execSQL("ALTER TABLE " + tableName + " ADD " + newColumnName + " " + columnType);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_PRESETS_TABLE);
		db.execSQL(CREATE_SONGS_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "OnUpgrade versions " + oldVersion + " " + newVersion);
		// Cases match the version the file comes from: 1 to 3 runs both blocks, 2 to 3 only the
		// second, and any other old version changes nothing.
		switch (oldVersion) {
		case 1:
			addColumn(db, "Presets", "cooldown_time", "INTEGER");
			addColumn(db, "Presets", "cooldown_name", "TEXT");
			// Must follow the ALTER above; without it, existing presets would keep NULL as their
			// cooldown name.
			updateAllRowsInColumn(db, "Presets", "cooldown_name",
					context.getResources().getString(R.string.interval_cooldown_display_name));
			addColumn(db, "Presets", "warmup_beep", "TEXT");
			addColumn(db, "Presets", "exercise_beep", "TEXT");
			addColumn(db, "Presets", "rest_beep", "TEXT");
			addColumn(db, "Presets", "initial_recovery_beep", "TEXT");
			addColumn(db, "Presets", "cooldown_beep", "TEXT");

			// Move the user's rest interval beep from the app settings (the default shared
			// preferences, as Settings2 reads them) to the new column in the database
			String currentUserRestIntervalBeepId = PreferenceManager.getDefaultSharedPreferences(context).getString("rest_interval_beep", null);
			// An absent or empty preference writes nothing, leaving rest_beep NULL.
			if (!TextUtils.isEmpty(currentUserRestIntervalBeepId)) {
				updateCurrentUserBeep(db, currentUserRestIntervalBeepId);
			}
			// fall through to apply the version 2 changes as well
		case 2:
			addColumn(db, "Presets", "initial_countdown_beep", "TEXT");
			addColumn(db, "Presets", "skip_last_rest_in_cycle", "INTEGER");
			break;
		}
	}

	public void updateAllRowsInColumn(SQLiteDatabase db, String TABLE, String columnName, String newValue) {
		// Only the value is bound; with no WHERE clause, every row in the table is set.
		db.execSQL("UPDATE " + TABLE + " SET " + columnName + "=?;", new Object[] { newValue });
	}

	private void updateCurrentUserBeep(SQLiteDatabase db, String currentUserRestIntervalBeepId) {
		// Only the preset whose _id is 1 receives the beep.
		db.execSQL("UPDATE Presets SET rest_beep=? WHERE _id='1';",
				new Object[] { currentUserRestIntervalBeepId });
	}

}
