package com.lantebex.myapp;

/**
 * Recording timer: adds a second each second and shows it; stopRecording removes it from the handler.
 */
class RecordingTimerRunnable implements Runnable {

	private final MainActivity activity;

	RecordingTimerRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MyApplication.recordPosition += 1000;
		MyApplication.updateRecordTime();
		// This reposts through activity.updateRunnable, the reference stopRecording removes, which
		// is what ends the loop.
		activity.handler.postDelayed(activity.updateRunnable, 1000L);
	}
}
