package com.lantebex.myapp;

class SpinAnimationRunnable implements Runnable {

	SpinAnimationRunnable(MainActivity.DrawerStateListener listener) {
	}

	/**
	 * Copies the current sound's volume to every sound and saves them all.
	 */
	@Override
	public void run() {
		// no view shows the other sounds' volumes, so no view work is posted to the main thread
		MyApplication.soundList.setVolumeToAll();
	}

}
