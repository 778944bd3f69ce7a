/*
 * Fills list rows from a sound cursor. newView inflates a row and hides its help control unless
 * tab 1 is current, and bindView then writes the row's name column into the text view.
 */
package com.lantebex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.chinesenewyear.R;
import com.lantebex.myapp.MyApplication;
import com.lantebex.soundlist.SoundCursorAdapter;

public class SoundListAdapter extends SoundCursorAdapter {

	public SoundListAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// False keeps the row unattached, because the list view adds the row itself.
		View view = LayoutInflater.from(context).inflate(R.layout.listview_item_sound, parent, false);
		// help is bound on the all-sounds tab only: favourites rows go without it
		if (MyApplication.currentTab != 1)
			view.findViewById(R.id.click_help).setVisibility(View.GONE);
		return view;
	}

	/**
	 * Only the name is set for each row; the help visibility was fixed when the row was inflated.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.textview_listview_item_name)).setText(cursor.getString(cursor.getColumnIndex("name")));
	}

}
