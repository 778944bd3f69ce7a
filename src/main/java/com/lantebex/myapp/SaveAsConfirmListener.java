package com.lantebex.myapp;

import android.content.DialogInterface;

import java.io.File;

/**
 * Copies the bundled sound to the chosen file once the user confirms.
 */
class SaveAsConfirmListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;
	private final int rawId;
	private final File file;

	/**
	 * The resource and the file are fixed when the dialog is built, not when the button is
	 * pressed.
	 */
	SaveAsConfirmListener(MainActivity activity, int rawId, File file) {
		this.activity = activity;
		this.rawId = rawId;
		this.file = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.copyRawResourceWithToast(rawId, file);
	}
}
