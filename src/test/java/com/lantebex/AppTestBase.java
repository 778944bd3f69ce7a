/*
 * Gives every test subclass a process-like starting point and helpers to drive the app under
 * Robolectric. freshProcess resets the app's static state before each test, makes every media
 * source report a 1000 ms duration, and registers MediaStoreStandIn; start then builds
 * MainActivity. Tests move time forward with idle and hand queued startService intents to a real
 * Mp3PlayerService with deliverServiceIntents. They let the drawer animate with frames and find
 * list rows by their tag with row.
 */
package com.lantebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.chinesenewyear.R;
import com.lantebex.hoststubs.MediaStoreStandIn;
import com.lantebex.myapp.MainActivity;
import com.lantebex.myapp.MyApplication;
import com.lantebex.myapp.PlayerSettings;
import com.lantebex.myservice.Mp3PlayerService;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the tests: a fresh process's statics (Robolectric keeps them between tests),
 * the media player's knowledge of the sounds (each plays 1 s), the media-store stand-in, and the
 * system's delivery of startService intents to Mp3PlayerService.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MainActivity activity;
	protected ServiceController<Mp3PlayerService> service;

	@Before
	public void freshProcess() {
		// Each static is set to the value a newly started app holds, so one test's playing,
		// recording or tab state cannot leak into the next.
		MyApplication.selectedMode = -1;
		MyApplication.lastMode = -1;
		MyApplication.playbarSoundId = 8;
		MyApplication.currentTab = 0;
		MyApplication.isPlaying = false;
		MyApplication.isCountingDown = false;
		MyApplication.isStopped = true;
		MyApplication.isBombTicking = false;
		MyApplication.isTrackPlaying = false;
		MyApplication.isVolumeToAll = false;
		MyApplication.isQuitting = false;
		MyApplication.isStopping = false;
		MyApplication.isRecordEnabled = false;
		MyApplication.recordMode = -1;
		MyApplication.recordPosition = 0;
		MyApplication.adCredit = 0;
		MyApplication.playingViewTab0 = MyApplication.playingViewTab1 = null;
		MyApplication.lastPlayingViewTab0 = MyApplication.lastPlayingViewTab1 = null;
		MyApplication.playingButton = null;
		MyApplication.playingTimeText = null;
		PlayerSettings.currentMode = 9;
		Mp3PlayerService.mediaPlayer = null;
		Mp3PlayerService.audioManager = null;
		Mp3PlayerService.savedVolume = -1;
		// MediaInfo(1000, 0) means a 1000 ms duration with no preparation delay, so every sound
		// prepares at once and plays for one second of idle time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
	}

	protected MainActivity start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idle(0) runs only the tasks already due, such as work posted during activity setup,
		// without moving the clock.
		idle(0);
		return activity;
	}

	protected static void idle(long millis) {
		// idleFor advances the paused main looper's clock by the given time and runs each task
		// that falls due along the way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Delivers the intents the app sent to Mp3PlayerService, creating it anew after it stopped itself. */
	protected void deliverServiceIntents() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Drains the started-service queue in order; an intent the service starts while handling
		// another is picked up by the same loop.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// A service that called stopSelf is destroyed and built again, as a new instance would
			// be created for the next start.
			if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				service = null;
			}
			if (service == null)
				service = Robolectric.buildService(Mp3PlayerService.class, intent).create();
			// Each intent is delivered with flags 0 and start id 1, and its posted work runs
			// before the next intent.
			service.withIntent(intent).startCommand(0, 1);
			idle(0);
		}
	}

	/** Lets 1 s of screen frames pass: the drawer slides only while the window is drawn. */
	protected static void frames(Activity screen) {
		View root = screen.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Twenty frames 50 ms apart make 1000 ms, and each draw lets the drawer's scroll step
		// forward.
		for (int i = 0; i < 20; i++) {
			idle(50);
			root.draw(canvas);
		}
	}

	protected View row(int soundId) {
		return row(activity, soundId);
	}

	protected static View row(Activity screen, int soundId) {
		ListView list = (ListView) screen.findViewById(R.id.listview_sounds);
		for (int i = 0; i < list.getChildCount(); i++)
			if (Integer.valueOf(soundId).equals(list.getChildAt(i).getTag()))
				return list.getChildAt(i);
		throw new AssertionError("no row for sound " + soundId);
	}

	protected static String text(View parent, int id) {
		return String.valueOf(((TextView) parent.findViewById(id)).getText());
	}
}
