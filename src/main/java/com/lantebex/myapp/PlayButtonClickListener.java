/*
 * Forwards each click on its view to the activity's togglePlayback; the clicked view is not used.
 */
package com.lantebex.myapp;

import android.view.View;

class PlayButtonClickListener implements View.OnClickListener {

	private MainActivity activity;

	PlayButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.togglePlayback();
	}

}
