// Stand-in for the device's media store provider (authority "media"), which the Robolectric host
// does not have. Tests and the start register it with
// Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").
// Rows live in memory; query answers "_data=?" or an id Uri, insert returns
// content://media/external/audio/media/N, delete answers "_data=?".
package com.lantebex.hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaStoreStandIn extends ContentProvider {

	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private long lastId = 0;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		Set<String> columns = new LinkedHashSet<String>();
		columns.add(MediaStore.MediaColumns._ID);
		for (Map<String, Object> row : rows) {
			if (matches(row, uri, selectionArgs)) {
				found.add(row);
				columns.addAll(row.keySet());
			}
		}
		String[] names = projection != null ? projection : columns.toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(names);
		for (Map<String, Object> row : found) {
			Object[] values = new Object[names.length];
			for (int i = 0; i < names.length; i++) {
				values[i] = row.get(names[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put(MediaStore.MediaColumns._ID, ++lastId);
		for (String key : values.keySet()) {
			Object value = values.get(key);
			// The media store keeps its flags (is_ringtone, ...) as 1 / 0.
			row.put(key, value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
		}
		rows.add(row);
		// Ignores the target uri, unlike the real store; every insert answers with an external
		// audio Uri.
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, lastId);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext();) {
			if (matches(it.next(), uri, selectionArgs)) {
				it.remove();
				count++;
			}
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and returns 0, unlike the real store, which updates matching rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** An id Uri (.../N) picks that row; otherwise the "_data=?" argument picks by path, or every row without one. */
	private static boolean matches(Map<String, Object> row, Uri uri, String[] selectionArgs) {
		String last = uri.getLastPathSegment();
		if (last != null && last.matches("\\d+")) {
			return String.valueOf(row.get(MediaStore.MediaColumns._ID)).equals(last);
		}
		return selectionArgs == null || selectionArgs[0].equals(row.get(MediaStore.MediaColumns.DATA));
	}
}
