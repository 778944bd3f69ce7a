/*
 * Filters a client's cursor. performFiltering runs the client's query for the constraint on the
 * filter's worker thread, then publishResults on the UI thread hands any new cursor to the client.
 */
package com.lantebex.soundlist;

import android.database.Cursor;
import android.widget.Filter;

public class CursorFilter extends Filter {

	public interface CursorFilterClient {
		Cursor getCursor();

		Cursor runQueryOnBackgroundThread(CharSequence constraint);

		CharSequence cursorToString(Cursor cursor);

		void changeCursor(Cursor cursor);
	}

	private CursorFilterClient client;

	public CursorFilter(CursorFilterClient client) {
		this.client = client;
	}

	@Override
	public CharSequence convertResultToString(Object resultValue) {
		// Each result is a cursor, so the client turns it into the text shown for it.
		return client.cursorToString((Cursor) resultValue);
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// A null cursor leaves the results empty, with count 0 and no values, so publishResults
		// changes nothing.
		Cursor cursor = client.runQueryOnBackgroundThread(constraint);
		FilterResults results = new FilterResults();
		if (cursor != null) {
			results.count = cursor.getCount();
			results.values = cursor;
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// only a new cursor replaces the shown one
		if (results.values != null && results.values != client.getCursor()) {
			client.changeCursor((Cursor) results.values);
		}
	}

}
