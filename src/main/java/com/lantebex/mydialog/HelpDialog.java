/*
 * Shows the name of the sound that helpItemId points to, with its time, repeat and idle values
 * read from PlayerSettings.soundConfigs.
 */
package com.lantebex.mydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lantebex.chinesenewyear.R;
import com.lantebex.myapp.MyApplication;
import com.lantebex.myapp.PlayerSettings;

import java.util.Map;

public class HelpDialog extends DialogFragment {

	public static HelpDialog newInstance() {
		return new HelpDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// helpItemId must be a key of soundConfigs before the dialog is shown, or config below is
		// null.
		int id = PlayerSettings.helpItemId;
		Map<String, String> config = PlayerSettings.soundConfigs.get(id);
		int repeat = Integer.parseInt(config.get("repeat"));
		// Time and idle are seconds, turned into milliseconds for formatDuration. Repeat -1 shows
		// the endless text, while repeat 3 shows "3".
		String message = getString(R.string.help_dialog_message,
				MyApplication.formatDuration(Integer.parseInt(config.get("time")) * 1000),
				repeat == -1 ? getString(R.string.settings_repeat_endless) : String.valueOf(repeat),
				MyApplication.formatDuration(Integer.parseInt(config.get("idle")) * 1000));
		return new AlertDialog.Builder(getActivity())
				.setTitle(MyApplication.soundList.getSoundName(id))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

}
