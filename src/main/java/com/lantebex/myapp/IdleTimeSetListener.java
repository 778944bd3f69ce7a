package com.lantebex.myapp;

import android.support.v4.app.FragmentActivity;

import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

public class IdleTimeSetListener implements RadialTimePickerDialog.OnTimeSetListener {

	public IdleTimeSetListener(FragmentActivity activity) {
	}

	/**
	 * Example: 2 on the hour ring and 30 on the minute ring store 150 seconds of idle time.
	 */
	@Override
	public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
		// the picker's hour field holds minutes and its minute field seconds
		MyApplication.soundList.setIdleTime(hourOfDay * 60 + minute);
	}

}
