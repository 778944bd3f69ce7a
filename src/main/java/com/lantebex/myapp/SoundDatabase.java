/*
 * Keeps a SQLite table of the sounds the list fragments page through. onCreate seeds one row per
 * catalogue entry, the two cursor methods feed the adapters, and refresh copies names and times
 * from PlayerSettings.soundConfigs into the table before swapping the shown cursor. Single-column
 * reads go through getValue, which closes its own cursor; the list cursors stay open for their
 * adapter.
 */
package com.lantebex.myapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantebex.chinesenewyear.R;

import java.util.Map;

/**
 * The sounds the lists show, seeded from the catalogue (res/values/sounds.xml).
 */
public class SoundDatabase extends SQLiteOpenHelper {
	private Context context;

	public SoundDatabase(Context context) {
		// Version 1; onCreate runs only when sounds.db does not exist yet, so later catalogue
		// edits do not reach an existing table.
		super(context, "sounds.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sounds (_id INTEGER PRIMARY KEY, name TEXT, time INTEGER, category INTEGER, icon TEXT, favorite INTEGER)");
		// fields: id|name|file|category|icon|time|repeat|idle|volume|favorite
		for (String item : context.getResources().getStringArray(R.array.sound_catalogue)) {
			String[] f = item.split("\\|");
			// Catalogue fields 0, 1, 5, 3, 4 and 9 fill _id, name, time, category, icon and
			// favorite, in table order.
			db.execSQL("INSERT INTO sounds VALUES (?, ?, ?, ?, ?, ?)", new Object[] {f[0], f[1], f[5], f[3], f[4], f[9]});
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor getFavoritesCursor() {
		// favorite is an INTEGER column, so SQLite compares the bound text "1" as a number.
		return getReadableDatabase().rawQuery("SELECT * FROM sounds WHERE favorite = ? ORDER BY _id", new String[] {"1"});
	}

	public Cursor getAllSoundsCursor() {
		return getReadableDatabase().rawQuery("SELECT * FROM sounds ORDER BY _id", null);
	}

	// column is one of this class's names, never user input
	private String getValue(String column, int id) {
		Cursor c = getReadableDatabase().rawQuery("SELECT " + column + " FROM sounds WHERE _id = ?", new String[] {String.valueOf(id)});
		// With no matching row the value is "0", so getCategory returns 0, isFavorite returns
		// false and getDurationText shows a zero duration.
		String value = c.moveToFirst() ? c.getString(0) : "0";
		c.close();
		return value;
	}

	public String getDurationText(int id) {
		return MyApplication.formatDuration(Integer.parseInt(getValue("time", id)) * 1000);
	}

	public int getCategory(int id) {
		return Integer.parseInt(getValue("category", id));
	}

	public int getSoundIcon(int id) {
		return context.getResources().getIdentifier(getValue("icon", id), "drawable", context.getPackageName());
	}

	public boolean isFavorite(int id) {
		return getValue("favorite", id).equals("1");
	}

	public void setFavorite(int id, int favorite) {
		// Only the value 1 makes the row show up in getFavoritesCursor and isFavorite.
		getWritableDatabase().execSQL("UPDATE sounds SET favorite = ? WHERE _id = ?", new Object[] {favorite, id});
	}

	// the number of favourites now
	public int getFavoriteCount(int id) {
		// The cursor is opened only to count rows and is closed before returning.
		Cursor c = getFavoritesCursor();
		int count = c.getCount();
		c.close();
		return count;
	}

	public void refresh() {
		if (PlayerSettings.soundConfigs != null) {
			SQLiteDatabase db = getWritableDatabase();
			// Names and times are written before the new cursor is queried, so the list shows
			// renamed sounds and edited times.
			for (Map.Entry<Integer, Map<String, String>> e : PlayerSettings.soundConfigs.entrySet())
				db.execSQL("UPDATE sounds SET name = ?, time = ? WHERE _id = ?", new Object[] {e.getValue().get("name"), e.getValue().get("time"), e.getKey()});
		}
		// Tab 0 gets the favourites; any other tab gets all sounds.
		if (MyApplication.soundAdapter != null)
			MyApplication.soundAdapter.changeCursor(MyApplication.currentTab == 0 ? getFavoritesCursor() : getAllSoundsCursor());
		if (MyApplication.soundList != null)
			MyApplication.soundList.updateViews();
	}
}
