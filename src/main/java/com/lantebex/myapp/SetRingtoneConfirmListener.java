package com.lantebex.myapp;

import android.content.DialogInterface;

/**
 * Sets the current sound as the ringtone.
 */
class SetRingtoneConfirmListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;

	SetRingtoneConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Slot 0 is ringtone; 1 is notification and 2 alarm.
		activity.setAsSystemSound(0);
	}
}
