/*
 * Handles the close button's ACTION_STOP_PLAY broadcast. It sets isStopping so updateNotification
 * stops posting, stops playback, notifies the sound list, clears notifications and then kills the
 * app's process.
 */
package com.lantebex.myservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantebex.myapp.MyApplication;

class StopPlayReceiver extends BroadcastReceiver {

	private final Mp3PlayerService service;

	StopPlayReceiver(Mp3PlayerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		//from remoteview's button
		if (intent.getAction().equals("ACTION_STOP_PLAY")) {
			MyApplication.isStopping = true;
			service.stopPlayback();
			
			if (MyApplication.soundList != null) MyApplication.soundList.onStopPlay();
			service.cancelNotification();
			android.os.Process.killProcess(android.os.Process.myPid());
			service.cancelNotification();
		}
	}
}
