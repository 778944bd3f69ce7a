/*
 * Checks the right drawer of com.lantebex.myapp.MainActivity one sound at a time. It covers
 * opening and closing the drawer, the time, repeat and idle pickers, the volume bar and its
 * apply-to-all switch, renaming, resetting to defaults, which rows each sound id shows or enables,
 * recording, and whether saved values return after a restart. Tests start on the all-sounds tab
 * and open a sound through its row's setting button. click and open draw a second of frames after
 * each action so the drawer's slide completes. The h2000dp screen keeps every sound's row laid
 * out, which row needs to find it.
 */
package com.lantebex.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.lantebex.AppTestBase;
import com.lantebex.chinesenewyear.R;
import com.lantebex.myservice.Mp3PlayerService;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-13: a sound's settings in the right drawer, and the rules of its rows. */
@Config(qualifiers = "h2000dp")
public class DrawerSettingsTest extends AppTestBase {

	@Test
	public void settingButtonOpensDrawerWithSoundValuesReturnAndBackClose() {
		startAll();
		open(10);
		assertTrue(drawerOpen());
		// Gong's starting values: a 15 s countdown, 2 plays, a 3 s pause and 90% volume.
		assertDrawer("Gong", "00:15", "2", "00:03", "90%");
		click(R.id.imageview_setting_return);
		assertFalse(drawerOpen());
		open(11);
		assertEquals("Drums", t(R.id.textview_setting_title));
		activity.onBackPressed();
		frames(activity);
		assertFalse(drawerOpen());
		// Back with the drawer open closes the drawer without finishing the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void timePickerSetsTimeShownAndCountedDownByNextPlay() throws Exception {
		startAll();
		open(9);
		click(R.id.LinearLayout_setting_time);
		// The picker's initial-minute field holds the current seconds (10 for Firecrackers'
		// 00:10), and answering 0 and 3 sets 00:03.
		pick("FRAG_TAG_TIME_PICKER", 10, 0, 3);
		assertEquals("00:03", t(R.id.textview_setting_time_value));
		assertEquals("00:03", text(row(9), R.id.textview_listview_item_counter_time));
		click(R.id.imageview_setting_return);
		play(9);
		// One second after play starts, the 00:03 countdown shows 00:02.
		idle(1000);
		assertEquals("00:02", text(row(9), R.id.textview_listview_item_counter_time));
	}

	@Test
	public void repeatDialogPickShowsInDrawer() {
		startAll();
		open(10);
		click(R.id.LinearLayout_setting_repeat);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 3 of the repeat list stores "5" in the sound's config and closes the dialog.
		shadowOf(dialog).clickOnItem(3);
		idle(0);
		assertEquals("5", t(R.id.textview_setting_repeat_value));
		assertEquals("5", PlayerSettings.soundConfigs.get(10).get("repeat"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void idleTimePickerSetsIdleShownInDrawer() throws Exception {
		startAll();
		open(10);
		click(R.id.LinearLayout_setting_idle_time);
		pick("FRAG_TAG_IDLE_TIME_PICKER", 3, 1, 5);
		assertEquals("01:05", t(R.id.textview_setting_idle_time_value));
		// One minute and five seconds is stored as 65 seconds.
		assertEquals("65", PlayerSettings.soundConfigs.get(10).get("idle"));
	}

	@Test
	public void volumeSeekBarAppliesLiveToPlayingSoundAndVolumeToAllOnClose() throws Exception {
		startAll();
		play(9);
		open(9);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar_setting_volume);
		bar.setProgress(30);
		assertEquals("30%", t(R.id.textview_setting_volume_value));
		// Sound 9 is playing, so its progress of 30 becomes a live volumeScale of 0.3; moving
		// sound 10's bar leaves that scale unchanged.
		assertEquals(0.3f, Mp3PlayerService.volumeScale, 0.001f);
		open(10);
		bar.setProgress(60);
		assertEquals(0.3f, Mp3PlayerService.volumeScale, 0.001f);
		// Turns on volume-to-all; when the drawer closes, the volume is written to every sound's
		// config.
		click(R.id.imageview_setting_set_volume_all);
		assertEquals(activity.getString(R.string.drawer_volume_set_all_checked), ShadowToast.getTextOfLatestToast());
		click(R.id.imageview_setting_return);
		// Waits up to 2 s of real time, 200 tries of 10 ms, for sound 9999's volume to read 60,
		// then checks every config.
		for (int i = 0; i < 200 && !"60".equals(PlayerSettings.soundConfigs.get(9999).get("volume")); i++)
			Thread.sleep(10);
		for (Map<String, String> config : PlayerSettings.soundConfigs.values())
			assertEquals("60", config.get("volume"));
	}

	@Test
	public void renameRefusesEmptyNameAndShowsNewNameInListAndDrawer() {
		startAll();
		open(10);
		// A name of only a space is refused with a toast, and the title keeps the old name.
		rename(" ");
		assertEquals(activity.getString(R.string.rename_dialog_empty_name), ShadowToast.getTextOfLatestToast());
		assertEquals("Gong", t(R.id.textview_setting_title));
		rename("Big gong");
		assertEquals("Big gong", t(R.id.textview_setting_title));
		assertEquals("Big gong", text(row(10), R.id.textview_listview_item_name));
	}

	@Test
	public void defaultRowResetsSoundToCatalogue() {
		startAll();
		open(12);
		// Changes time, volume and repeat so the reset has something to undo.
		MyApplication.soundList.setTime(7);
		((SeekBar) activity.findViewById(R.id.seekbar_setting_volume)).setProgress(20);
		click(R.id.LinearLayout_setting_repeat);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// A finite repeat enables the idle row; after the reset, the endless repeat disables it
		// again.
		assertTrue(enabled(R.id.LinearLayout_setting_idle_time));
		click(R.id.LinearLayout_setting_default);
		assertDrawer("Lion dance", "00:30", "Endless", "00:02", "80%");
		assertFalse("endless again: no idle", enabled(R.id.LinearLayout_setting_idle_time));
		assertEquals("00:30", text(row(12), R.id.textview_listview_item_counter_time));
	}

	@Test
	public void drawerRowsShownBySoundId() {
		startAll();
		// The ids cover each rule: record rows for 3 and 4, file rows for 5 and 6, no idle or
		// set-as rows for 7 and 8, and a repeat row only above 8.
		for (int id : new int[] {0, 2, 3, 4, 5, 6, 7, 8, 9, 14, 9999}) {
			open(id);
			assertEquals("record " + id, id == 3 || id == 4, shown(R.id.LinearLayout_setting_record));
			assertEquals("file " + id, id == 5 || id == 6, shown(R.id.LinearLayout_setting_select_file));
			for (int rowId : new int[] {R.id.LinearLayout_setting_idle_time, R.id.LinearLayout_setting_set_as_ringtone,
					R.id.LinearLayout_setting_set_as_notification, R.id.LinearLayout_setting_set_as_alarm})
				assertEquals("idle/set-as " + id, id != 7 && id != 8, shown(rowId));
			assertEquals("repeat " + id, id > 8, shown(R.id.LinearLayout_setting_repeat));
		}
	}

	@Test
	public void rowsGreyedWhileTheirSoundPlaysAndIdleRowRule() {
		startAll();
		play(9);
		open(9);
		// While sound 9 plays, all four of its rows are disabled.
		for (int rowId : new int[] {R.id.LinearLayout_setting_time, R.id.LinearLayout_setting_repeat,
				R.id.LinearLayout_setting_idle_time, R.id.LinearLayout_setting_default})
			assertFalse(enabled(rowId));
		open(10);
		assertTrue(enabled(R.id.LinearLayout_setting_time) && enabled(R.id.LinearLayout_setting_repeat));
		assertFalse("idle row off while a sound plays", enabled(R.id.LinearLayout_setting_idle_time));
		// A second press on sound 9's play button, after which sound 10's idle row is enabled
		// again.
		play(9);
		open(10);
		assertTrue(enabled(R.id.LinearLayout_setting_idle_time));
		open(11);
		assertFalse("endless: no idle", enabled(R.id.LinearLayout_setting_idle_time));
		open(9999);
		// Sound 9999's repeat row is disabled; once its repeat is set to -1, its idle row is
		// enabled.
		assertFalse(enabled(R.id.LinearLayout_setting_repeat));
		MyApplication.soundList.setRepeat(-1);
		open(9999);
		assertTrue(enabled(R.id.LinearLayout_setting_idle_time));
	}

	@Test
	public void recordRowDisabledWhileAnotherSoundRecords() {
		startAll();
		open(3);
		click(R.id.LinearLayout_setting_record);
		// Confirms recording for sound 3; sound 4's record row stays disabled until sound 3's
		// recording is switched off.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		open(4);
		assertFalse(enabled(R.id.LinearLayout_setting_record));
		open(3);
		assertTrue(enabled(R.id.LinearLayout_setting_record));
		click(R.id.LinearLayout_setting_record);
		open(4);
		assertTrue(enabled(R.id.LinearLayout_setting_record));
	}

	@Test
	public void savedValuesSurviveRestartAndResetIsSaved() {
		startAll();
		open(13);
		MyApplication.soundList.setTime(7);
		MyApplication.soundList.setRepeat(4);
		MyApplication.soundList.setIdleTime(9);
		((SeekBar) activity.findViewById(R.id.seekbar_setting_volume)).setProgress(33);
		click(R.id.imageview_setting_return);
		PlayerSettings.currentMode = 9;
		// Resetting currentMode and clearing soundConfigs makes the next start reload every value
		// from saved preferences, as a new process would.
		PlayerSettings.soundConfigs = null;
		start();
		assertDrawer("Bells", "00:07", "4", "00:09", "33%");
		MyApplication.soundList.resetToDefault();
		// resetToDefault followed by updateSoundInfo writes the defaults back, which for Bells are
		// 5 s, 2 plays, a 5 s pause and 70%.
		new PlayerSettings(activity, PlayerSettings.modeConfig).updateSoundInfo();
		Map<String, String> bells = PlayerSettings.soundConfigs.get(13);
		assertEquals("5 2 5 70", bells.get("time") + " " + bells.get("repeat") + " " + bells.get("idle") + " " + bells.get("volume"));
	}

	private void startAll() {
		start();
		click(R.id.textview_all_sounds_tab);
	}

	/** Opens sound id's settings by its row's setting button (closing the drawer first). */
	private void open(int id) {
		// An open drawer is closed first, then opened again for the new sound.
		if (drawerOpen())
			click(R.id.imageview_setting_return);
		row(id).findViewById(R.id.click_setting).performClick();
		frames(activity);
	}

	private void play(int id) {
		row(id).findViewById(R.id.click_play).performClick();
		deliverServiceIntents();
	}

	private void click(int viewId) {
		activity.findViewById(viewId).performClick();
		frames(activity);
	}

	/** Advances the clock 1 s drawing the window each frame as the device would (Robolectric draws none), so the drawer slides. */
	/** Answers the shown picker through the listener the app gave it, after checking its start value (mm:ss). */
	private void pick(String tag, int startSeconds, int minutes, int seconds) throws Exception {
		RadialTimePickerDialog picker = (RadialTimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(((DialogFragment) picker).getDialog().isShowing());
		// Checks the value the app put in the picker's first wheel before answering it.
		assertEquals(startSeconds, field(picker, "mInitialMinute"));
		((RadialTimePickerDialog.OnTimeSetListener) field(picker, "mCallback")).onTimeSet(picker, minutes, seconds);
		idle(0);
	}

	private static Object field(Object o, String name) throws Exception {
		// Reads RadialTimePickerDialog's private fields by reflection, since the picker exposes no
		// getter for them.
		Field f = RadialTimePickerDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private void rename(String name) {
		click(R.id.imageview_setting_rename);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	private void assertDrawer(String... values) {
		// The expected values come in this order: title, time, repeat, idle, volume.
		int[] ids = {R.id.textview_setting_title, R.id.textview_setting_time_value, R.id.textview_setting_repeat_value,
				R.id.textview_setting_idle_time_value, R.id.textview_setting_volume_value};
		for (int i = 0; i < ids.length; i++)
			assertEquals(values[i], t(ids[i]));
	}

	private boolean drawerOpen() {
		return MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT);
	}

	private String t(int viewId) {
		return text(activity.getWindow().getDecorView(), viewId);
	}

	private boolean shown(int viewId) {
		return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
	}

	private boolean enabled(int viewId) {
		return activity.findViewById(viewId).isEnabled();
	}
}
