/*
 * Shows a long toast with a custom view that holds an icon and a text, built fresh from the
 * toast_icon layout on each call.
 */
package com.lantebex.myapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantebex.chinesenewyear.R;

public class MyToast {

	private Context context;

	public MyToast(Context context) {
		this.context = context;
	}

	public void show(String text, int iconRes) {
		// No root is passed because the view goes to the toast, not to a parent.
		View view = LayoutInflater.from(context).inflate(R.layout.toast_icon, null);
		((ImageView) view.findViewById(R.id.imageview_toast_icon)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.textview_toast_text)).setText(text);
		// A toast built from a view replaces the default text-only toast.
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

}
