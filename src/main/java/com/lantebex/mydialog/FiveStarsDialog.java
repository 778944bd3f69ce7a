package com.lantebex.mydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lantebex.chinesenewyear.R;
import com.lantebex.myapp.MyToast;

public class FiveStarsDialog extends DialogFragment {

	/**
	 * A plain factory; the dialog takes no arguments.
	 */
	public static FiveStarsDialog newInstance() {
		return new FiveStarsDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.five_stars_dialog_title)
				.setMessage(R.string.five_stars_dialog_message)
				.setPositiveButton(R.string.dialog_confirm_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()));
						try {
							getActivity().startActivity(intent);
						} catch (ActivityNotFoundException e) {
							new MyToast(getActivity()).show(getString(R.string.link_failed), R.drawable.icon_cry1);
						}
					}
				})
				.setNegativeButton(R.string.dialog_confirm_no, null)
				.create();
	}

}
