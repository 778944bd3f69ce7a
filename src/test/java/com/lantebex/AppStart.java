/*
 * Launches the main activity after registering MediaStoreStandIn under the "media" authority. For
 * the favourites tab, and again after clicking the all-sounds tab, it prints the tab labels, each
 * laid-out row's name and counter, and the play bar's text. It also draws the whole window into a
 * PNG under target/. show does all the reporting, and the two text overloads read a TextView by
 * id, either from the window root or from a given parent view.
 */
package com.lantebex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.chinesenewyear.R;
import com.lantebex.hoststubs.MediaStoreStandIn;
import com.lantebex.myapp.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs com.lantebex.myapp.MainActivity in its host (Robolectric) with the real MyApplication,
 * on a tall phone screen (every row shows), prints what the screen shows for each tab and writes screenshots to target/. Not part of `mvn test`
 * (the class name does not end in Test); run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1100dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		// The provider is registered before the activity is built, because setup may already query
		// the media store.
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(activity, "favourites");
		activity.findViewById(R.id.textview_all_sounds_tab).performClick();
		show(activity, "all-sounds");
	}

	private static void show(MainActivity activity, String tab) throws Exception {
		// Runs one second of queued main-looper work, so the tab switch and list fill have settled
		// before the screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		View root = activity.getWindow().getDecorView();
		System.out.println("== Tab: " + tab + "  [" + text(activity, R.id.textview_favorites_tab) + " | "
				+ text(activity, R.id.textview_all_sounds_tab) + "]");
		ListView list = (ListView) activity.findViewById(R.id.listview_sounds);
		// Only rows the ListView has laid out are its children, which is why the tall h1100dp
		// screen matters: a shorter one would print fewer rows.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("  " + text(row, R.id.textview_listview_item_name) + "  "
					+ text(row, R.id.textview_listview_item_counter_time));
		}
		View playBar = activity.findViewById(R.id.linearlayout_play_bar);
		System.out.println("== Play bar: " + text(playBar, R.id.textview_playbar_sound_name) + "  "
				+ text(playBar, R.id.textview_playbar_sound_playtime_duration));
		// The bitmap takes the decor view's laid-out size, and drawing the view into a Canvas over
		// it produces the screenshot with native graphics.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen-" + tab + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screenshot: " + png.getAbsolutePath());
	}

	private static String text(MainActivity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		// String.valueOf turns a null text into "null" instead of failing, but a missing id or a
		// view that is not a TextView still throws.
		return String.valueOf(((TextView) parent.findViewById(id)).getText());
	}
}
