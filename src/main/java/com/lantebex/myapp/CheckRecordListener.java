/*
 * Dialog handler that starts recording through the activity whichever button is pressed, since
 * which is ignored.
 */
package com.lantebex.myapp;

import android.content.DialogInterface;

/**
 * Starts recording once the user confirms.
 */
class CheckRecordListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;

	CheckRecordListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startRecording();
	}
}
