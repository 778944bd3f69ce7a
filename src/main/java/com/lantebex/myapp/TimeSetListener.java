package com.lantebex.myapp;

import android.support.v4.app.FragmentActivity;

import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

public class TimeSetListener implements RadialTimePickerDialog.OnTimeSetListener {

	public TimeSetListener(FragmentActivity activity) {
	}

	/**
	 * Example: 1 on the hour ring and 45 on the minute ring store 105 seconds.
	 */
	@Override
	public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
		// the picker's hour field holds minutes and its minute field seconds
		MyApplication.soundList.setTime(hourOfDay * 60 + minute);
	}

}
