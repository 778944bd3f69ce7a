/*
 * Exercises com.lantebex.chinesenewyear.MainActivity, which shares MyApplication, PlayerSettings
 * and the player service with the myapp screen. It covers tab switching with ad credit, the
 * drawer's time, idle, repeat and volume settings and how they are saved to preferences, and
 * saving a sound to storage. It also covers setting a sound as ringtone or notification, recording
 * with its notification, quitting, and MyApplication's ad pacing helpers. startOther clears the
 * statics that only the myapp screen sets before building the activity. The helpers click and then
 * draw a second of frames so the drawer can slide, and pickers are answered through the listener
 * the app registered on them.
 */
package com.lantebex.chinesenewyear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.lantebex.AppTestBase;
import com.lantebex.myapp.MyApplication;
import com.lantebex.myapp.PlayerSettings;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 24: the other version's screen runs the drawer's jobs through the shared classes; the ad pacing rules. */
public class OtherScreenTest extends AppTestBase {
	private MainActivity screen;
	/**
	 * The controller is kept so a test can take the activity through pause, stop and destroy.
	 */
	private ActivityController<MainActivity> controller;

	private void startOther() {
		// what only the main screen sets stays unset for this screen, as in a fresh process
		MyApplication.playbar = null;
		MyApplication.playButton = null;
		MyApplication.spinView = MyApplication.volumeAllButton = null;
		MyApplication.progressText = null;
		// bannerAdView is static on this screen class, so it is cleared along with the
		// MyApplication statics.
		MainActivity.bannerAdView = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		screen = controller.get();
		idle(0);
	}

	private int rows() {
		// Counts adapter items rather than laid-out rows, so off-screen sounds count too: 3 on
		// favourites and 16 on all sounds.
		return ((ListView) screen.findViewById(R.id.listview_sounds)).getAdapter().getCount();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		// Clicks and then draws 20 frames over one second, so both the posted work and the
		// drawer's slide finish.
		frames(screen);
	}

	/** The host draws a frame every 16 ms (Robolectric draws none): the drawer slides in computeScroll. */
	private void openDrawer(int soundId) {
		row(screen, soundId).findViewById(R.id.click_setting).performClick();
		frames(screen);
		assertTrue(MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT));
		// Pressing the setting button also makes that sound PlayerSettings' current mode.
		assertEquals(soundId, PlayerSettings.currentMode);
	}

	private void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	private String shown(int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private void pick(String tag, int minutes, int seconds) {
		RadialTimePickerDialog picker = (RadialTimePickerDialog) screen.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("no picker " + tag, picker);
		// Reads the app's listener from the picker's private mCallback field and calls it
		// directly, as if the user had picked a time.
		RadialTimePickerDialog.OnTimeSetListener listener = ReflectionHelpers.getField(picker, "mCallback");
		// The app reads the two numbers as minutes and seconds, so (1, 5) shows 01:05.
		listener.onTimeSet(picker, minutes, seconds);
		picker.dismiss();
		frames(screen);
	}

	@Test
	public void startsOnFavouritesAndSwitchesTabs() {
		startOther();
		int selected = screen.getResources().getColor(R.color.text_tab_selected);
		assertEquals(selected, ((TextView) screen.findViewById(R.id.textview_favorites_tab)).getCurrentTextColor());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imageview_favorites_background).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageview_all_sounds_background).getVisibility());
		assertEquals(3, rows());
		assertEquals("Firecrackers", text(row(screen, 9), R.id.textview_listview_item_name));
		assertEquals("00:10", text(row(screen, 9), R.id.textview_listview_item_counter_time));

		// each tab click switches on the first click (the stand-in's interstitial never loads)
		click(R.id.textview_all_sounds_tab);
		assertEquals(1, MyApplication.currentTab);
		assertEquals(16, rows());
		assertEquals(selected, ((TextView) screen.findViewById(R.id.textview_all_sounds_tab)).getCurrentTextColor());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageview_favorites_background).getVisibility());
		// With one credit, the tab click spends it, leaving 0, and still switches tabs.
		MyApplication.adCredit = 1;
		click(R.id.textview_favorites_tab);
		assertEquals(0, MyApplication.currentTab);
		assertEquals(0, MyApplication.adCredit);
		assertEquals(3, rows());
	}

	@Test
	public void drawerSetsTimeRepeatIdleAndVolume() {
		startOther();
		openDrawer(10);
		assertEquals("Gong", shown(R.id.textview_setting_title));
		// The drawer fills the banner container with exactly one child view.
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.linearlayout_banner_ad)).getChildCount());

		click(R.id.LinearLayout_setting_time);
		pick("FRAG_TAG_TIME_PICKER", 1, 5);
		assertEquals("01:05", shown(R.id.textview_setting_time_value));
		assertEquals("01:05", text(row(screen, 10), R.id.textview_listview_item_counter_time));

		click(R.id.LinearLayout_setting_idle_time);
		pick("FRAG_TAG_IDLE_TIME_PICKER", 0, 7);
		assertEquals("00:07", shown(R.id.textview_setting_idle_time_value));

		click(R.id.LinearLayout_setting_repeat);
		// Item 5 of the repeat list is the endless choice, stored as "-1", and choosing endless
		// disables the idle-time row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		idle(0);
		assertEquals("-1", PlayerSettings.repeatValue);
		assertEquals(screen.getString(R.string.settings_repeat_endless), shown(R.id.textview_setting_repeat_value));
		assertFalse(screen.findViewById(R.id.LinearLayout_setting_idle_time).isEnabled());

		SeekBar volume = (SeekBar) screen.findViewById(R.id.seekbar_setting_volume);
		volume.setProgress(0);
		// Progress 0 shows 1%, so the shown volume does not drop to zero, while progress 40 shows
		// 40%.
		assertEquals("1%", shown(R.id.textview_setting_volume_value));
		volume.setProgress(40);
		assertEquals("40%", shown(R.id.textview_setting_volume_value));

		// closing the drawer saves the sound's settings
		click(R.id.imageview_setting_return);
		assertFalse(MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT));
		SharedPreferences prefs = screen.getSharedPreferences(PlayerSettings.modeConfig, Context.MODE_PRIVATE);
		// Each setting is saved under its name, an underscore and the sound id; the 01:05 time is
		// stored as 65 seconds.
		assertEquals("40", prefs.getString("volume_10", null));
		assertEquals("65", prefs.getString("time_10", null));
		assertEquals("7", prefs.getString("idle_10", null));
		assertEquals("-1", prefs.getString("repeat_10", null));
	}

	@Test
	public void savesSetsAsRingtoneAndRecords() {
		startOther();
		openDrawer(9);
		click(R.id.LinearLayout_setting_save_as);
		yes();
		// Saving copies the sound to everybodys_sound/<name>.mp3 in external storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "everybodys_sound/Firecrackers.mp3");
		assertTrue(saved.length() > 0);
		assertEquals(screen.getString(R.string.drawer_textview_setting_save_as_success), ShadowToast.getTextOfLatestToast());

		Uri before = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE);
		click(R.id.LinearLayout_setting_set_as_ringtone);
		yes();
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE);
		// The new default ringtone URI points to a media-store row flagged IS_RINGTONE, whose file
		// ends in MyRingtone.mp3 and whose artist is the app's name.
		assertNotEquals(before, ringtone);
		Cursor row = screen.getContentResolver().query(ringtone, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
		assertTrue(row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)).endsWith("MyRingtone.mp3"));
		assertEquals("Chinese New Year Sounds", row.getString(row.getColumnIndex(MediaStore.Audio.Media.ARTIST)));

		// a copy that fails sets nothing and says so
		new File(Environment.getExternalStorageDirectory(), "media/audio/com.lantebex.chinesenewyear/MyNotification.mp3").mkdirs();
		Uri notification = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION);
		click(R.id.LinearLayout_setting_set_as_notification);
		yes();
		assertEquals(notification, RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(screen.getString(R.string.setAsRingingCopyRawFileToSDcardFailed), ShadowToast.getTextOfLatestToast());

		// Back closes the drawer; the all-sounds tab is then opened because sound 3's row, with
		// its record row, is on it.
		screen.onBackPressed();
		frames(screen);
		click(R.id.textview_all_sounds_tab);
		openDrawer(3);
		click(R.id.LinearLayout_setting_record);
		yes();
		assertTrue(MyApplication.isRecordEnabled);
		NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		// Recording posts notification 7777, which is removed when recording is switched off.
		assertNotNull(shadowOf(nm).getNotification(7777));
		idle(1000);
		// After one second of recording, the drawer shows 00:01.
		assertEquals("00:01", shown(R.id.textview_setting_record_value));
		click(R.id.LinearLayout_setting_record);
		assertFalse(MyApplication.isRecordEnabled);
		assertNull(shadowOf(nm).getNotification(7777));

		// the screen's end ends its recording
		click(R.id.LinearLayout_setting_record);
		yes();
		// Tearing down the activity ends the recording; 3 s later the flag is off and the position
		// is back at 0.
		controller.pause().stop().destroy();
		idle(3000);
		assertFalse(MyApplication.isRecordEnabled);
		assertEquals(0, MyApplication.recordPosition);
	}

	@Test
	public void quitEndsTheCountdownAndTheRecording() {
		startOther();
		click(R.id.textview_all_sounds_tab);
		openDrawer(3);
		click(R.id.LinearLayout_setting_record);
		yes();
		click(R.id.imageview_setting_return);
		click(R.id.textview_favorites_tab);
		row(screen, 10).findViewById(R.id.click_play).performClick();
		// Hands the play intent to Mp3PlayerService so the countdown actually runs.
		deliverServiceIntents();
		idle(2000);
		assertTrue(MyApplication.isCountingDown && MyApplication.isRecordEnabled);

		screen.onBackPressed();
		// Back with the drawer closed asks to exit, and yes sends the stop intents that
		// deliverServiceIntents then passes on.
		yes();
		deliverServiceIntents();
		String counter = text(row(screen, 10), R.id.textview_listview_item_counter_time);
		idle(30000);
		// Thirty seconds later the counter is unchanged, so the countdown stopped rather than kept
		// running.
		assertEquals(counter, text(row(screen, 10), R.id.textview_listview_item_counter_time));
		assertFalse(MyApplication.isCountingDown || MyApplication.isPlaying || MyApplication.isRecordEnabled);
		NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification remains, neither the recording's nor any other.
		assertEquals(0, shadowOf(nm).size());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void adPacingRules() {
		MyApplication.adCredit = 2;
		// With credit 2, canShowInterstitial(1) returns false and spends one credit; with credit
		// 1, canShowInterstitial(2) returns true and leaves the credit at 1.
		assertFalse(MyApplication.canShowInterstitial(1));
		assertEquals(1, MyApplication.adCredit);
		assertTrue(MyApplication.canShowInterstitial(2));
		assertEquals(1, MyApplication.adCredit);
		assertFalse(MyApplication.usePrimaryAdDelay());
		boolean low = false, high = false;
		// Over 200 draws both ends, 3 and 6, are all but certain to appear, which shows the range
		// includes both bounds.
		for (int i = 0; i < 200; i++) {
			int delay = MyApplication.calculateAdDelay(3, 6);
			assertTrue(delay >= 3 && delay <= 6);
			low |= delay == 3;
			high |= delay == 6;
		}
		assertTrue(low && high);
	}
}
