/*
 * Offers the play counts in PLAYS as a single-choice list with the current value ticked, and saves
 * the one the user picks.
 */
package com.lantebex.mydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lantebex.chinesenewyear.R;
import com.lantebex.myapp.MyApplication;
import com.lantebex.myapp.PlayerSettings;

public class RepeatSelectDialog extends DialogFragment {

	// number of plays, -1 endless
	private static final int[] PLAYS = { 1, 2, 3, 5, 10, -1 };

	public static RepeatSelectDialog newInstance() {
		return new RepeatSelectDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] items = new String[PLAYS.length];
		// Stays -1, with nothing ticked, when the saved repeat is not in PLAYS, such as "4".
		int checked = -1;
		for (int i = 0; i < PLAYS.length; i++) {
			items[i] = PLAYS[i] == -1 ? getString(R.string.settings_repeat_endless) : String.valueOf(PLAYS[i]);
			// repeatValue is text, so each count is compared as text; "5" ticks index 3.
			if (String.valueOf(PLAYS[i]).equals(PlayerSettings.repeatValue)) {
				checked = i;
			}
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.repeat_select_title)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyApplication.soundList.setRepeat(PLAYS[which]);
						MyApplication.updateIdleRowState();
						// A single-choice list does not close on a pick, so it is dismissed here
						// after saving.
						dismiss();
					}
				})
				.create();
	}

}
