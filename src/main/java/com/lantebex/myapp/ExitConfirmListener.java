package com.lantebex.myapp;

import android.content.DialogInterface;

/**
 * Quit row: stops playback and finishes; onStop then quits the app.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;

	ExitConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.resetPlaybackOnExit();
		// This must be set before finish so the flag is true by the time the activity stops.
		MyApplication.isQuitting = true;
		activity.finish();
	}
}
