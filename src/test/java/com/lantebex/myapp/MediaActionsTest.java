/*
 * Drives the sound-settings drawer under Robolectric. Each test starts the app and opens one sound
 * row's drawer through drawerOf. It then taps a drawer row and answers its confirmation dialog
 * through answer, and checks the resulting external-storage files, MediaStore rows, system default
 * sound URIs, notifications and toasts. pickFile plays the system chooser: it writes a file,
 * inserts a MediaStore row for it and feeds that row's URI back as the chooser's result. The
 * looper is advanced with idle after each tap so posted work and timers run before any assertion.
 */
package com.lantebex.myapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.lantebex.AppTestBase;
import com.lantebex.chinesenewyear.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class MediaActionsTest extends AppTestBase {

	/**
	 * Directory under external storage where recordings and set-as copies land; the trailing slash
	 * lets a file name be appended directly.
	 */
	private static final String APP_DIR = "/media/audio/com.lantebex.chinesenewyear/";

	/** Starts the app and opens the drawer of sound id from the all-sounds tab. */
	private void drawerOf(int id) {
		start();
		activity.findViewById(R.id.textview_all_sounds_tab).performClick();
		// One second of looper time lets the tab switch finish before open scrolls the list.
		idle(1000);
		open(id);
	}

	/**
	 * setSelection brings the row for id into the list's views so row(id) can find it, then the
	 * row's settings button opens the drawer.
	 */
	private void open(int id) {
		((ListView) activity.findViewById(R.id.listview_sounds)).setSelection(id);
		idle(1000);
		row(id).findViewById(R.id.click_setting).performClick();
		idle(1000);
	}

	/**
	 * Taps a drawer row that opens a confirmation dialog, then presses the given DialogInterface
	 * button on the newest dialog; idling after each tap lets the dialog show and its handler run
	 * before the caller checks results.
	 */
	private void answer(int rowId, int button) {
		activity.findViewById(rowId).performClick();
		idle(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(0);
	}

	/**
	 * Searches the whole window's decor view, because drawer text views are not inside a list row.
	 */
	private String drawerText(int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private NotificationManager notifications() {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static File external(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/**
	 * Counts MediaStore audio rows whose DATA column equals the file's absolute path, so a test
	 * can check that one path is never given a second row.
	 */
	private int rowsFor(File file) {
		Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() }, null);
		return c.getCount();
	}

	private Uri defaultOf(int type) {
		return RingtoneManager.getActualDefaultRingtoneUri(activity, type);
	}

	/**
	 * Bytes of a bundled raw resource, compared against the copies the app writes.
	 */
	private byte[] raw(int rawId) throws Exception {
		try (InputStream in = activity.getResources().openRawResource(rawId)) {
			return in.readAllBytes();
		}
	}

	/** Picks a new audio file for the drawer's sound as the system's chooser answers. */
	private File pickFile(String name) throws Exception {
		activity.findViewById(R.id.LinearLayout_setting_select_file).performClick();
		// The tap must have started a chooser for result; its intent is kept so the result can be
		// matched back to that request.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File file = external("Music/" + name);
		file.getParentFile().mkdirs();
		// Three arbitrary bytes: only the file's existence and path matter to the drawer.
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		// The inserted row's content URI is what the chooser hands back, so the app has to resolve
		// it to a file path through MediaStore.
		Uri uri = activity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		idle(0);
		return file;
	}

	@Test
	public void recordCountsSecondsUntilSecondPress() throws Exception {
		// A recording exists before start so the drawer has a length to show for sound 3.
		File record = external(APP_DIR + "MyRecord1.3gp");
		record.getParentFile().mkdirs();
		record.createNewFile();
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects every MediaPlayer shadow created, so the test can see how many players read the
		// length and what state they end in.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		drawerOf(3);
		// the recording's length is read by a player that is let go
		assertEquals("00:01", drawerText(R.id.textview_setting_record_value));
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		// Confirming starts recording: notification 7777 is posted and the counter restarts at
		// 00:00, then gains one second per second of looper time.
		answer(R.id.LinearLayout_setting_record, DialogInterface.BUTTON_POSITIVE);
		assertNotNull(shadowOf(notifications()).getNotification(7777));
		assertEquals("00:00", drawerText(R.id.textview_setting_record_value));
		idle(1000);
		assertEquals("00:01", drawerText(R.id.textview_setting_record_value));
		idle(1000);
		assertEquals("00:02", drawerText(R.id.textview_setting_record_value));

		// A second tap stops recording without a dialog; the notification goes away and the
		// counter value freezes, which the three idle seconds confirm.
		activity.findViewById(R.id.LinearLayout_setting_record).performClick();
		idle(0);
		assertNull(shadowOf(notifications()).getNotification(7777));
		String stopped = drawerText(R.id.textview_setting_record_value);
		idle(3000);
		assertEquals(stopped, drawerText(R.id.textview_setting_record_value));
	}

	@Test
	public void pickedFileShowsAndIsKept() throws Exception {
		drawerOf(5);
		File file = pickFile("song.mp3");
		assertEquals("song.mp3", drawerText(R.id.textview_setting_select_file_value));
		// Clearing the static path and reloading settings from the modeConfig preferences shows
		// the picked path was persisted, not just held in memory.
		PlayerSettings.soundPath5 = "";
		new PlayerSettings(activity, PlayerSettings.modeConfig).loadSettings();
		assertEquals(file.getAbsolutePath(), PlayerSettings.soundPath5);
	}

	@Test
	public void bundledSoundSetAsRingtoneNotificationAlarm() throws Exception {
		drawerOf(9);
		// The four arrays are aligned by index: drawer row, RingtoneManager type, copy file name
		// and the kind string expected in the toast.
		int[] rows = { R.id.LinearLayout_setting_set_as_ringtone, R.id.LinearLayout_setting_set_as_notification,
				R.id.LinearLayout_setting_set_as_alarm };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		String[] names = { "MyRingtone", "MyNotification", "MyAlarm" };
		int[] kinds = { R.string.drawer_textview_setting_set_as_ringtone_name,
				R.string.drawer_textview_setting_set_as_notification_name, R.string.drawer_textview_setting_set_as_alarm_name };
		for (int i = 0; i < 3; i++) {
			answer(rows[i], DialogInterface.BUTTON_POSITIVE);
			File copy = external(APP_DIR + names[i] + ".mp3");
			// Each confirmation copies the bundled firecrackers sound into APP_DIR under its
			// type's fixed name, makes that copy the default for the type and tags its artist
			// column.
			assertArrayEquals(raw(R.raw.firecrackers), Files.readAllBytes(copy.toPath()));
			assertEquals(copy.getAbsolutePath(), dataOf(defaultOf(types[i])));
			assertEquals("Chinese New Year Sounds", columnOf(defaultOf(types[i]), MediaStore.Audio.Media.ARTIST));
			assertTrue(toastText().startsWith("Firecrackers "));
			assertTrue(toastText().contains(activity.getString(kinds[i])));
		}
	}

	@Test
	public void pickedFileSetAsNotificationWhereItLies() throws Exception {
		drawerOf(5);
		File file = pickFile("bell.ogg");
		answer(R.id.LinearLayout_setting_set_as_notification, DialogInterface.BUTTON_POSITIVE);
		assertEquals(file.getAbsolutePath(), dataOf(defaultOf(RingtoneManager.TYPE_NOTIFICATION)));
		assertEquals("Chinese New Year Sounds", columnOf(defaultOf(RingtoneManager.TYPE_NOTIFICATION), MediaStore.Audio.Media.ARTIST));
		assertEquals(1, rowsFor(file));
		assertTrue(toastText().startsWith("My music 1 "));
	}

	@Test
	public void saveAsWritesRawMp3() throws Exception {
		drawerOf(10);
		answer(R.id.LinearLayout_setting_save_as, DialogInterface.BUTTON_POSITIVE);
		File saved = external("everybodys_sound/Gong.mp3");
		assertArrayEquals(raw(R.raw.gong), Files.readAllBytes(saved.toPath()));
		// This toast is checked by its plain text, not through the custom toast view that
		// toastText reads.
		assertEquals(activity.getString(R.string.drawer_textview_setting_save_as_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setAsTwiceKeepsOneRowForThePath() {
		drawerOf(9);
		answer(R.id.LinearLayout_setting_set_as_ringtone, DialogInterface.BUTTON_POSITIVE);
		Uri first = defaultOf(RingtoneManager.TYPE_RINGTONE);
		answer(R.id.LinearLayout_setting_set_as_ringtone, DialogInterface.BUTTON_POSITIVE);
		File copy = external(APP_DIR + "MyRingtone.mp3");
		assertEquals(1, rowsFor(copy));
		assertFalse(first.equals(defaultOf(RingtoneManager.TYPE_RINGTONE)));
		assertEquals(copy.getAbsolutePath(), dataOf(defaultOf(RingtoneManager.TYPE_RINGTONE)));
	}

	@Test
	public void noAnswerChangesNothing() {
		drawerOf(9);
		Uri ringtone = defaultOf(RingtoneManager.TYPE_RINGTONE);
		answer(R.id.LinearLayout_setting_set_as_ringtone, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ringtone, defaultOf(RingtoneManager.TYPE_RINGTONE));
		assertFalse(external(APP_DIR + "MyRingtone.mp3").exists());
		answer(R.id.LinearLayout_setting_save_as, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(external("everybodys_sound/Firecrackers.mp3").exists());

		// The return image goes back to the list, and the drawer is reopened for sound 3; two idle
		// seconds would show any recording timer that had started.
		activity.findViewById(R.id.imageview_setting_return).performClick();
		open(3);
		answer(R.id.LinearLayout_setting_record, DialogInterface.BUTTON_NEGATIVE);
		idle(2000);
		assertNull(shadowOf(notifications()).getNotification(7777));
		assertEquals(activity.getString(R.string.recording_sound_record_time_duration_empty),
				drawerText(R.id.textview_setting_record_value));
	}

	private String dataOf(Uri uri) {
		return columnOf(uri, MediaStore.MediaColumns.DATA);
	}

	/**
	 * Returns one column of the row behind a content URI; the assertion fails with the URI in its
	 * message when the query finds no row.
	 */
	private String columnOf(Uri uri, String column) {
		Cursor c = activity.getContentResolver().query(uri, null, null, null, null);
		assertTrue("no media row for " + uri, c.moveToFirst());
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/**
	 * The app's toasts use a custom view, so their text is read from its textview_toast_text view.
	 */
	private String toastText() {
		return text(ShadowToast.getLatestToast().getView(), R.id.textview_toast_text);
	}
}
