package com.lantebex.myapp;

import android.view.View;

import com.lantebex.chinesenewyear.R;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

/**
 * The back key's exit dialog: yes stops playback and finishes (onStop then quits), no dismisses.
 */
class ExitAppDialogClickListener implements OnClickListener {

	private final MainActivity activity;

	ExitAppDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogPlus dialog, View view) {
		switch (view.getId()) {
		case R.id.button_exit_app_yes:
			// Playback is reset and isQuitting is set before finish, so the flag is already true
			// when the activity stops.
			activity.resetPlaybackOnExit();
			MyApplication.isQuitting = true;
			activity.finish();
			break;
		case R.id.button_exit_app_no:
			dialog.dismiss();
			break;
		// Clicks on any other view in the dialog are ignored and leave it open.
		default:
			break;
		}
	}
}
