/*
 * Drives com.lantebex.myapp.MainActivity through what the user sees: tab switching and row
 * contents, favourite toggling with its toasts, the help dialog, the drawer's rate, contact,
 * more-apps and quit rows, the back key's close-then-confirm sequence, ads that never fill, and
 * category badge colours. Each test starts the activity through the base class and acts only
 * through clicks, dialog buttons and idle time. It then reads back views, toasts, started intents
 * and MyApplication's statics. click and answer idle after acting, so posted UI work has run
 * before any assertion.
 */
package com.lantebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.chinesenewyear.R;
import com.lantebex.myapp.MainActivity;
import com.lantebex.myapp.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	/**
	 * The test application records started activities and services; serviceActions and the intent
	 * checks read from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private void click(View parent, int id) {
		parent.findViewById(id).performClick();
		// Runs the work posted at the current time, so the click's effects are visible to the next
		// assertion.
		idle(0);
	}

	private View screen() {
		return activity.getWindow().getDecorView();
	}

	private void allSoundsTab() {
		click(screen(), R.id.textview_all_sounds_tab);
		// The extra second lets the tab switch's delayed work finish before the rows are read.
		idle(1000);
	}

	/** Opens the drawer as the user does: a row's setting button on the all-sounds tab. */
	private void openDrawer() {
		allSoundsTab();
		// Row 0 is the first all-sounds row, and its setting button opens the right-hand drawer.
		click(row(0), R.id.click_setting);
		// frames draws for one second so the drawer's slide finishes before isDrawerOpen is
		// checked.
		frames(activity);
		assertTrue(MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT));
	}

	/** Advances the clock frame by frame, drawing the screen as the device does: the drawer slides on draws. */
	private List<Integer> rowIds() {
		// Collects each laid-out row's tag (its sound id) in screen order; on a fresh start the
		// favourites tab gives [9, 10, 11].
		ListView list = (ListView) activity.findViewById(R.id.listview_sounds);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			ids.add((Integer) list.getChildAt(i).getTag());
		return ids;
	}

	private int color(int res) {
		return app.getResources().getColor(res);
	}

	private int textColor(int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	private void answer(int button) {
		// Clicks a button of the most recently shown AlertDialog, for example BUTTON_POSITIVE for
		// yes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle(0);
	}

	private List<Integer> serviceActions() {
		List<Integer> actions = new ArrayList<>();
		Intent intent;
		// Pops every queued startService intent and keeps its "action" int extra, or -1 when
		// absent. Calling this also empties the queue before the step under test.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			actions.add(intent.getIntExtra("action", -1));
		return actions;
	}

	private String toastViewText() {
		// Reads the text inside the toast's own layout, for toasts that carry a custom view rather
		// than plain text.
		return text(ShadowToast.getLatestToast().getView(), R.id.textview_toast_text);
	}

	@Test
	public void startShowsFavouritesTabListAndPlayBar() {
		start();
		assertEquals(color(R.color.text_tab_selected), textColor(R.id.textview_favorites_tab));
		assertEquals(color(R.color.text_tab_unselected), textColor(R.id.textview_all_sounds_tab));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageview_favorites_background).getVisibility());
		assertEquals(List.of(9, 10, 11), rowIds());
		assertEquals("Firecrackers", text(row(9), R.id.textview_listview_item_name));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_play_bar).getVisibility());
		assertEquals("Shuffled playlist", text(screen(), R.id.textview_playbar_sound_name));
	}

	@Test
	public void switchTabsShowsTheRowsOfEachTab() {
		start();
		allSoundsTab();
		assertEquals(color(R.color.text_tab_selected), textColor(R.id.textview_all_sounds_tab));
		assertEquals(Integer.valueOf(0), rowIds().get(0));
		View ringtone = row(0);
		assertEquals("Default ringtone", text(ringtone, R.id.textview_listview_item_name));
		assertEquals("00:10", text(ringtone, R.id.textview_listview_item_counter_time));
		assertEquals(R.drawable.icon_sound_ringtone,
				shadowOf(ringtone.findViewById(R.id.imageview_listview_item_sound_icon).getBackground()).getCreatedFromResId());
		assertEquals(color(R.color.sound_category0), badge(0));

		click(screen(), R.id.textview_favorites_tab);
		idle(1000);
		assertEquals(List.of(9, 10, 11), rowIds());
		assertEquals("Gong", text(row(10), R.id.textview_listview_item_name));
		assertEquals("00:15", text(row(10), R.id.textview_listview_item_counter_time));
		assertEquals(R.drawable.icon_sound_gong,
				shadowOf(row(10).findViewById(R.id.imageview_listview_item_sound_icon).getBackground()).getCreatedFromResId());
	}

	@Test
	public void favouriteAddRemoveWithCountInToastAndFavouritesTab() {
		start();
		allSoundsTab();
		click(row(0), R.id.click_remove);
		// The three starting favourites plus sound 0 make 4, adding sound 1 makes 5, and removing
		// sound 0 later brings it back to 4.
		assertEquals("4 favourites, sound added", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.image_icon_favorite_full,
				shadowOf(row(0).findViewById(R.id.click_remove).getBackground()).getCreatedFromResId());
		// the count is all favourites now, not this sound's
		click(row(1), R.id.click_remove);
		assertEquals("5 favourites, sound added", ShadowToast.getTextOfLatestToast());
		click(screen(), R.id.textview_favorites_tab);
		idle(1000);
		// The favourites tab lists its sounds ordered by id, so 0 and 1 come before 9, 10 and 11.
		assertEquals(List.of(0, 1, 9, 10, 11), rowIds());

		allSoundsTab();
		click(row(0), R.id.click_remove);
		assertEquals("4 favourites, sound removed", ShadowToast.getTextOfLatestToast());
		click(screen(), R.id.textview_favorites_tab);
		idle(1000);
		assertEquals(List.of(1, 9, 10, 11), rowIds());
	}

	@Test
	public void helpButtonOpensHelpOfThatSound() {
		start();
		assertEquals("favourites rows have no help", View.GONE, row(9).findViewById(R.id.click_help).getVisibility());
		allSoundsTab();
		((ListView) activity.findViewById(R.id.listview_sounds)).setSelection(12);
		idle(0);
		assertEquals(View.VISIBLE, row(12).findViewById(R.id.click_help).getVisibility());
		click(row(12), R.id.click_help);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Lion dance", String.valueOf(shadowOf(dialog).getTitle()));
		// The message lists the countdown, the plays (the endless string resource) and the pause,
		// with each time in mm:ss.
		assertEquals("Countdown: 00:30\nPlays: " + app.getString(R.string.settings_repeat_endless) + "\nPause between plays: 00:02",
				String.valueOf(shadowOf(dialog).getMessage()));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sound_help_dialog"));
	}

	@Test
	public void rateOpensStorePageOfThisPackage() {
		start();
		openDrawer();
		click(screen(), R.id.LinearLayout_setting_five_stars);
		// The rating dialog must be confirmed before the store intent is started.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), String.valueOf(intent.getData()));
	}

	@Test
	public void contactUsSendsAnEmail() {
		start();
		openDrawer();
		click(screen(), R.id.LinearLayout_setting_contact_us);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("message/rfc822", intent.getType());
		assertEquals(1, intent.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertEquals("About 'Chinese New Year Sounds'", intent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void moreAppsOpensStoreLink() {
		start();
		openDrawer();
		click(screen(), R.id.LinearLayout_setting_more_apps);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(String.valueOf(intent.getData()).startsWith("market://search?q=pub:"));
	}

	@Test
	public void noAppForALinkShowsLinkFailed() {
		start();
		openDrawer();
		// checkActivities(true) makes startActivity throw when no activity resolves the intent,
		// and the app answers each such case with the link_failed toast.
		shadowOf(app).checkActivities(true);
		String failed = app.getString(R.string.link_failed);
		click(screen(), R.id.LinearLayout_setting_more_apps);
		assertEquals(failed, toastViewText());
		// Clears the recorded toasts so each check reads the toast from the step just taken.
		ShadowToast.reset();
		click(screen(), R.id.LinearLayout_setting_contact_us);
		assertEquals(failed, toastViewText());
		ShadowToast.reset();
		click(screen(), R.id.LinearLayout_setting_five_stars);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(failed, toastViewText());
		// A null here shows that none of the three links started an activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void quitRowConfirmStopsPlaybackAndFinishes() {
		start();
		allSoundsTab();
		click(row(0), R.id.click_play);
		assertTrue(MyApplication.isPlaying);
		// Empties the intents sent when play started, so only what the quit dialog sends is
		// compared below.
		serviceActions();
		openDrawer();

		click(screen(), R.id.LinearLayout_setting_quit_app);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(MyApplication.isPlaying);
		assertFalse(activity.isFinishing());
		assertEquals(List.of(), serviceActions());

		click(screen(), R.id.LinearLayout_setting_quit_app);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming sends action 4 and then action 0 to the service in that order, clears
		// selectedMode, and finishes the activity.
		assertEquals(List.of(4, 0), serviceActions());
		assertFalse(MyApplication.isPlaying);
		assertEquals(-1, MyApplication.selectedMode);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyClosesDrawerElseAsksToExit() {
		start();
		openDrawer();
		// The first back press with the drawer open only closes the drawer, and the exit buttons
		// are not yet in the view tree.
		activity.onBackPressed();
		frames(activity);
		assertFalse(MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT));
		assertNull(activity.findViewById(R.id.button_exit_app_yes));

		activity.onBackPressed();
		// The second press shows the exit panel: no dismisses it, and yes finishes the activity
		// and sets isQuitting.
		idle(1000);
		click(screen(), R.id.button_exit_app_no);
		idle(1000);
		assertFalse(activity.isFinishing());
		assertNull(activity.findViewById(R.id.button_exit_app_yes));

		activity.onBackPressed();
		idle(1000);
		click(screen(), R.id.button_exit_app_yes);
		assertTrue(activity.isFinishing());
		assertTrue(MyApplication.isQuitting);
	}

	@Test
	public void adsNeverFillInterstitialNorBanner() {
		// Clears the static banner so the later assertNull shows that start alone does not create
		// it.
		MainActivity.adView = null;
		start();
		assertNotNull(MyApplication.interstitialAd);
		assertFalse(MyApplication.interstitialAd.isLoaded());
		assertNull(MainActivity.adView);
		openDrawer();
		// Opening the drawer creates the banner view, yet its container stays invisible and empty
		// because no ad fills.
		assertNotNull(MainActivity.adView);
		View banner = activity.findViewById(R.id.linearlayout_banner_ad);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals(0, ((ViewGroup) banner).getChildCount());
	}

	@Test
	public void categoryBadgeColourFromCategoryCode() {
		start();
		// Category codes are written directly into the sounds table: 57 on sound 10 and 10 on
		// sound 11. refresh then reloads the list from the table.
		MyApplication.soundDatabase.getWritableDatabase().execSQL("UPDATE sounds SET category = ? WHERE _id = ?", new Object[] {57, 10});
		MyApplication.soundDatabase.getWritableDatabase().execSQL("UPDATE sounds SET category = ? WHERE _id = ?", new Object[] {10, 11});
		MyApplication.soundDatabase.refresh();
		idle(0);
		// Sound 9 keeps its stored category and shows sound_category4; code 57 shows
		// sound_category5 and code 10 shows sound_category0.
		assertEquals(color(R.color.sound_category4), badge(9));
		assertEquals(color(R.color.sound_category5), badge(10));
		assertEquals(color(R.color.sound_category0), badge(11));
	}

	private int badge(int id) {
		GradientDrawable d = (GradientDrawable) row(id).findViewById(R.id.textview_listview_item_category).getBackground();
		// The badge background is a GradientDrawable, and the default colour of its colour list is
		// the category colour.
		return d.getColor().getDefaultColor();
	}
}
