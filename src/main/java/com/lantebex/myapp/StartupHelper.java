package com.lantebex.myapp;

/**
 * Made at the end of MainActivity.onCreate: the drawer and the play bar were bound after the
 * settings were first shown, so they are shown again now.
 */
public class StartupHelper {

	public StartupHelper(MainActivity activity) {
		// refresh also ends in updateViews, so the drawer bound after the first showing gets the
		// current values.
		MyApplication.soundDatabase.refresh();
		MyApplication.updatePlaybarName(MyApplication.playbarSoundId);
		MyApplication.updatePlayButton();
	}
}
