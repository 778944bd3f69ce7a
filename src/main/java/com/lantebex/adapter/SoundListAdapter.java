package com.lantebex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantebex.chinesenewyear.R;
import com.lantebex.soundlist.SoundCursorAdapter;

public class SoundListAdapter extends SoundCursorAdapter {

	public SoundListAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.listview_item_sound, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.textview_listview_item_name)).setText(cursor.getString(cursor.getColumnIndex("name")));
	}

}
