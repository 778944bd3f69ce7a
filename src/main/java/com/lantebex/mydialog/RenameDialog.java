/*
 * Lets the user rename the current sound: the field starts with its name, and OK saves the trimmed
 * text through setSoundName.
 */
package com.lantebex.mydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Toast;

import com.lantebex.chinesenewyear.R;
import com.lantebex.myapp.MyApplication;
import com.lantebex.myapp.PlayerSettings;

public class RenameDialog extends DialogFragment {

	public static RenameDialog newInstance() {
		return new RenameDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Declared final so the OK handler below can read it.
		final EditText nameEdit = new EditText(getActivity());
		nameEdit.setSingleLine(true);
		nameEdit.setText(MyApplication.soundList.getSoundName(PlayerSettings.currentMode));
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.rename_dialog_title)
				.setView(nameEdit)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameEdit.getText().toString().trim();
						// A blank entry trims to empty, so a toast appears, the old name stays,
						// and the dialog still closes as AlertDialog buttons do.
						if (name.length() == 0) {
							Toast.makeText(getActivity(), R.string.rename_dialog_empty_name, Toast.LENGTH_SHORT).show();
							return;
						}
						// setSoundName stores, saves and redraws, so the list and the drawer show
						// the new name.
						MyApplication.soundList.setSoundName(name);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

}
