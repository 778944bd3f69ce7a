/*
 * Exercises sound playback end to end. click taps a row's play button and hands any started
 * service intents to the running service, then idle advances the looper and the test compares one
 * log against an expected sequence. The log gets two kinds of entries: each text the watched row
 * counter shows, added by watch, and a snapshot at each play, built by state from the row icon,
 * the play-bar icon and whether a notification is posted. set writes the play time, repeat count
 * and idle time into the shared soundList before a sound plays.
 */
package com.lantebex.myservice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.AppTestBase;
import com.lantebex.chinesenewyear.R;
import com.lantebex.myapp.MyApplication;
import com.lantebex.myapp.PlayerSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Playback under the host. A running play-bar spin animation makes the looper run on until playback
 * ends, so what happens mid-play is seen through an event 500 ms into every play (onPlay).
 */
public class PlaybackTest extends AppTestBase {
	/**
	 * Counter texts and play snapshots in the order they happened; most tests compare it whole.
	 */
	private final List<String> log = new ArrayList<String>();
	/**
	 * Runs once per new MediaPlayer at its 500 ms event; tests replace it to act mid-play, for
	 * example to stop playback.
	 */
	private Runnable onPlay = this::snapshot;
	/**
	 * Last player whose mid-play event ran; the event only acts for a different player, so each
	 * player's play is logged once.
	 */
	private MediaPlayer player;
	/**
	 * Set once the all-sounds tab is shown, so click scrolls the list before looking up a row.
	 */
	private boolean allTab;

	@Before
	public void midPlayEvent() {
		// Every data source reports a 1000 ms length with one event at 500 ms, which is where
		// onPlay runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
			info.scheduleEventAtOffset(500, (mp, smp) -> {
				if (mp != player) {
					player = mp;
					onPlay.run();
				}
			});
			return info;
		});
	}

	@Test
	public void rowPlaysCountdownRepeatsWithIdleGapsThenTapStops() {
		start();
		set(9, 3, 2, 2);
		idle(100);
		assertEquals("00:03", text(row(9), R.id.textview_listview_item_counter_time));
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		click(9);
		watch(9);
		idle(20000);
		assertEquals(asList("00:02", "00:01", "00:00", "Playing", "play 9 row-stop bar-stop notified",
				"00:02", "00:01", "00:00", "Playing", "play 9 row-stop bar-stop notified", "00:03"), log);
		assertEquals("idle", state(9));
		// The stream volume set to 5 before playing is back at 5 afterwards, and the service has
		// stopped itself.
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// A new tap starts another run: one second later the counter reads 00:02 and the row
		// already shows the stop state. A second tap stops it at once and resets the counter to
		// 00:03.
		click(9);
		idle(1000);
		assertEquals("00:02", text(row(9), R.id.textview_listview_item_counter_time));
		assertEquals(" row-stop bar-stop notified", state(9));
		click(9);
		assertEquals("00:03", text(row(9), R.id.textview_listview_item_counter_time));
		assertEquals("idle", state(9));
		// Idling on with a cleared log shows that no timer survives the stop.
		log.clear();
		idle(20000);
		assertEquals(asList(), log);

		// the row's data area plays and stops as its button does, and paints the button
		View data = row(9).findViewById(R.id.linearlayout_listview_play_data), button = row(9).findViewById(R.id.click_play);
		data.performClick();
		assertEquals(R.drawable.image_icon_music_stop, icon(button));
		// The data area has no background of its own; only the button's icon changes.
		assertEquals(null, data.getBackground());
		data.performClick();
		assertEquals(R.drawable.image_icon_music_play, icon(button));
		assertEquals(null, data.getBackground());
	}

	@Test
	public void playBarPlaysItsSoundAtOnceAndStops() {
		start();
		// Two taps leave Gong in the play bar with playback off.
		click(10);
		click(10);
		View bar = activity.findViewById(R.id.image_view_play_bar_play_button);
		assertEquals("Gong", text(activity.findViewById(R.id.linearlayout_play_bar), R.id.textview_playbar_sound_name));
		// The bar button plays at once, before any countdown. The row counter, watched only after
		// that tap, then counts from 00:03 to the second play and ends on 00:15.
		bar.performClick();
		idle(100);
		watch(10);
		deliverServiceIntents();
		idle(20000);
		String p = "play 10 row-stop bar-stop notified";
		assertEquals(asList("Playing", p, "00:03", "00:02", "00:01", "00:00", "Playing", p, "00:15"), log);
		assertEquals("idle", state(10));
		log.clear();
		// Tapping the bar mid-play stops playback, and deliverNow hands the stop intent to the
		// service inside the callback, so the single snapshot is the whole log and selectedMode
		// returns to -1.
		onPlay = () -> {
			snapshot();
			bar.performClick();
			deliverNow();
		};
		bar.performClick();
		deliverServiceIntents();
		idle(20000);
		assertEquals(asList(p), log);
		assertEquals("idle", state(10));
		assertEquals(-1, MyApplication.selectedMode);
	}

	@Test
	public void notificationStopButtonStopsPlaybackAndSavesSettings() {
		start();
		set(9, 1, 3, 2);
		MyApplication.soundList.setVolume(40);
		onPlay = () -> {
			snapshot();
			activity.sendBroadcast(new Intent("ACTION_STOP_PLAY"));
		};
		click(9);
		idle(20000);
		assertEquals(asList("play 9 row-stop bar-stop notified"), log);
		assertFalse(MyApplication.isPlaying);
		assertEquals(-1, MyApplication.selectedMode);
		assertEquals(0, shadowOf(notifications()).size());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals("40", activity.getSharedPreferences(PlayerSettings.modeConfig, 0).getString("volume_9", null));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void endlessRepeatKeepsRestartingTheIdleCountdownUntilStopped() {
		start();
		PlayerSettings settings = MyApplication.soundList;
		// adjustRepeatCount maps 3 to 2 and 1 to 0 and leaves -1 as it is; set then gives sound 11
		// the -1 repeat.
		assertEquals(2, settings.adjustRepeatCount(3));
		assertEquals(0, settings.adjustRepeatCount(1));
		assertEquals(-1, settings.adjustRepeatCount(-1));
		set(11, 1, -1, 1);
		// A one-element array so the lambda can count plays.
		int[] plays = {0};
		onPlay = () -> {
			snapshot();
			// The third play's snapshot taps the row's button to stop it, so exactly three rounds
			// are logged and the row ends idle.
			if (++plays[0] == 3) {
				row(11).findViewById(R.id.click_play).performClick();
				deliverNow();
			}
		};
		click(11);
		watch(11);
		idle(30000);
		assertEquals(asList("00:00", "Playing", "play 11 row-stop bar-stop notified", "00:01", "00:00", "Playing",
				"play 11 row-stop bar-stop notified", "00:01", "00:00", "Playing", "play 11 row-stop bar-stop notified", "00:01"), log);
		assertEquals("idle", state(11));
	}

	@Test
	public void countdownIsNotShiftedByAHalfHourTimeZone() {
		TimeZone zone = TimeZone.getDefault();
		// A zone with a 30-minute offset from UTC; sound 9's counter must still read 00:09 then
		// 00:08.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			start();
			click(9);
			watch(9);
			idle(2000);
			assertEquals(asList("00:09", "00:08"), log);
		} finally {
			// The default zone is global to the JVM, so it is put back even when an assertion
			// fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void defaultSoundsPlayTheHostDefaultsOrTellNoneIsSet() throws Exception {
		start();
		allSounds();
		// Rows 0 to 2 pair by index with the Settings.System key and the not-found message; the
		// loop index is also the row id.
		String[] names = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
		int[] errors = {R.string.special_sound_fake_ringtone_no_ringtone_found, R.string.special_sound_fake_ringtone_no_notification_found,
				R.string.special_sound_fake_ringtone_no_alarm_found};
		ContentResolver resolver = activity.getContentResolver();
		for (int id = 0; id < 3; id++) {
			// With no default set, the row shows its own not-found toast and stays idle; once a
			// MediaStore row's URI is stored under the key, it plays once with no toast.
			click(id);
			idle(11000);
			assertEquals(activity.getString(errors[id]), toast());
			assertEquals("idle", state(id));
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, File.createTempFile("default", ".mp3").getPath());
			Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			Settings.System.putString(resolver, names[id], uri.toString());
			// Reset so the failure's toast is not mistaken for one from the play.
			ShadowToast.reset();
			click(id);
			idle(11000);
			assertEquals(asList("play " + id + " row-stop bar-stop notified"), log);
			assertEquals(null, ShadowToast.getLatestToast());
			log.clear();
		}
	}

	@Test
	public void userSoundsPlayTheirFilesOrTellTheyAreMissing() throws Exception {
		start();
		allSounds();
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Rows 3 and 4 need a recording and rows 5 and 6 a picked file; with none present, each
		// shows its not-found toast and the volume stays 5.
		for (int id = 3; id < 7; id++) {
			click(id);
			idle(11000);
			assertEquals(activity.getString(id < 5 ? R.string.special_sound_record_no_record_file_found
					: R.string.special_sound_select_file_no_file_found), toast());
			assertEquals("idle", state(id));
		}
		assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		File record = new File(Environment.getExternalStorageDirectory(), "media/audio/com.lantebex.chinesenewyear/MyRecord1.3gp");
		record.getParentFile().mkdirs();
		record.createNewFile();
		// A recording in the app's media directory and a temp file as soundPath5 let rows 3 and 5
		// play once each.
		PlayerSettings.soundPath5 = File.createTempFile("picked", ".mp3").getPath();
		click(3);
		idle(11000);
		click(5);
		idle(11000);
		assertEquals(asList("play 3 row-stop bar-stop notified", "play 5 row-stop bar-stop notified"), log);
	}

	@Test
	public void playlistsPlayTheBundledSoundsInTurnTheShuffledOneInAnyOrder() {
		start();
		// Sounds 7 and 8 play the bundled ids 9 to 14, and repeat 2 gives two rounds of six.
		allSounds();
		set(7, 1, 2, 0);
		set(8, 1, 2, 0);
		// Logs the playlist entry in use at each play instead of a snapshot.
		onPlay = () -> log.add(String.valueOf(PlayerSettings.playlist.get(PlayerSettings.playlistIndex)));
		click(7);
		idle(20000);
		List<String> inTurn = asList("9", "10", "11", "12", "13", "14");
		assertEquals(inTurn, log.subList(0, 6));
		assertEquals(inTurn, log.subList(6, 12));
		assertEquals(12, log.size());
		log.clear();
		click(8);
		idle(20000);
		assertEquals(12, log.size());
		// Copied because sorting a subList view would reorder the log itself.
		List<String> first = new ArrayList<String>(log.subList(0, 6)), second = new ArrayList<String>(log.subList(6, 12));
		// Each of the shuffled playlist's rounds must hold the same six ids, and the two rounds
		// must not both be in id order.
		assertFalse(first.equals(inTurn) && second.equals(inTurn));
		Collections.sort(first, (a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
		Collections.sort(second, (a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
		assertEquals(inTurn, first);
		assertEquals(inTurn, second);
		assertEquals("idle", state(8));
	}

	@Test
	public void bombTestRestartsItsTickEachSecondOfTheIdleCountdown() {
		start();
		allSounds();
		PlayerSettings.currentMode = 9999;
		MyApplication.soundList.setTime(1);
		MyApplication.soundList.setIdleTime(3); // the bomb counter; its plays stay the catalogue's
		// After the first play, each counter second from 00:02 down to 00:00 is followed by a play
		// snapshot, and the round ends with a second full play and 00:01.
		click(9999);
		watch(9999);
		idle(20000);
		String p = "play 9999 row-stop bar-stop notified";
		assertEquals(asList("00:00", "Playing", p, "00:03", "00:02", p, "00:01", p, "00:00", p, "Playing", p, "00:01"), log);
		assertEquals("idle", state(9999));
	}

	private void allSounds() {
		activity.findViewById(R.id.textview_all_sounds_tab).performClick();
		idle(100);
		allTab = true;
	}

	/**
	 * Hands every queued service start to onStartCommand at once, with start id 1, from inside a
	 * mid-play callback where no idle is run.
	 */
	private void deliverNow() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			service.get().onStartCommand(intent, 0, 1);
	}

	private static String toast() {
		return text(ShadowToast.getLatestToast().getView(), R.id.textview_toast_text);
	}

	/**
	 * Makes id the current mode, then writes its time, repeat and idle time into soundList.
	 */
	private void set(int id, int time, int repeat, int idleTime) {
		PlayerSettings.currentMode = id;
		MyApplication.soundList.setTime(time);
		MyApplication.soundList.setRepeat(repeat);
		MyApplication.soundList.setIdleTime(idleTime);
	}

	private void click(int id) {
		if (allTab) {
			((ListView) activity.findViewById(R.id.listview_sounds)).setSelection(Math.min(id, 15));
			idle(100);
		}
		row(id).findViewById(R.id.click_play).performClick();
		// Delivers any service intents the tap started.
		deliverServiceIntents();
	}

	/** Logs every text the row's counter shows. */
	private void watch(int id) {
		((TextView) row(id).findViewById(R.id.textview_listview_item_counter_time)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) {
				log.add(s.toString());
			}
		});
	}

	private void snapshot() {
		// Reads the playing id from the service's static playType and appends the state of that
		// row, giving for example play 9 row-stop bar-stop notified.
		log.add("play " + Mp3PlayerService.playType + state(Mp3PlayerService.playType));
	}

	/**
	 * Joins a word for each stop sign (row icon, bar icon, any posted notification), each with a
	 * leading space; with none of them it returns idle.
	 */
	private String state(int id) {
		boolean rowStop = icon(row(id).findViewById(R.id.click_play)) == R.drawable.image_icon_music_stop;
		boolean barStop = icon(activity.findViewById(R.id.image_view_play_bar_play_button)) == R.drawable.image_icon_playbar_stop;
		boolean notified = shadowOf(notifications()).size() > 0;
		String s = (rowStop ? " row-stop" : "") + (barStop ? " bar-stop" : "") + (notified ? " notified" : "");
		return s.isEmpty() ? "idle" : s;
	}

	private static int icon(View v) {
		// Resource id the background drawable was created from, so icons compare as drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static AudioManager audio() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
