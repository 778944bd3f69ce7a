/*
 * Shows the full sound list: it inflates the list layout, builds an adapter over every row of the
 * sound table in id order, and attaches it.
 */
package com.lantebex.myapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lantebex.adapter.SoundListAdapter;
import com.lantebex.chinesenewyear.R;

public class AllSoundsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sound_list, container, false);
		// This replaces the shared adapter, so SoundDatabase.refresh swaps cursors on whichever
		// list was made last.
		MyApplication.soundAdapter = new SoundListAdapter(getActivity(), MyApplication.soundDatabase.getAllSoundsCursor());
		((ListView) view.findViewById(R.id.listview_sounds)).setAdapter(MyApplication.soundAdapter);
		return view;
	}

}
