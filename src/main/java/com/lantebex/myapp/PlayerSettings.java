/*
 * Keeps every sound's editable values in the static soundConfigs map, keyed by catalogue id, and
 * saves them to SharedPreferences as "<key>_<id>" strings. updateSoundInfo must run before the
 * per-sound getters and setters, since they read soundConfigs, and currentMode picks the sound
 * most of them act on. Each setter goes through store, which changes the map, saves the current
 * sound and then redraws through SoundDatabase.refresh or updateViews. Time and idle are seconds,
 * volume is a percent, and repeat is a play count with -1 meaning endless.
 */
package com.lantebex.myapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantebex.chinesenewyear.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each sound's settings: the catalogue (res/values/sounds.xml) with the values saved in the
 * preferences over it, and the drawer that shows the current sound.
 */
public class PlayerSettings {
	public static String modeConfig = "modeConfig";
	/**
	 * Id of the sound that get, store and saveSettings act on; it is 9 until loadSettings reads a
	 * saved value.
	 */
	public static int currentMode = 9;
	/**
	 * Maps a sound id to its name, file, time, repeat, idle and volume strings; it is null until
	 * updateSoundInfo runs.
	 */
	public static Map<Integer, Map<String, String>> soundConfigs;
	/**
	 * Saved and loaded under preference keys of the same names; empty until set.
	 */
	public static String soundPath5 = "";
	public static String soundPath6 = "";
	/**
	 * The current sound's repeat as text, copied by updateViews; RepeatSelectDialog compares
	 * against it to tick an item.
	 */
	public static String repeatValue = "1";
	/**
	 * The sound whose settings HelpDialog shows.
	 */
	public static int helpItemId = 9;
	/**
	 * Filled by preparePlaylist; playlistIndex picks the entry that getCurrentTrackResName uses.
	 */
	public static List<Integer> playlist;
	public static int playlistIndex = 0;
	// the values a user can change, saved as "<key>_<id>"
	private static final String[] KEYS = {"name", "time", "repeat", "idle", "volume"};
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Raw catalogue entries, split on "|" wherever a field is needed.
	 */
	private String[] catalogue;

	public PlayerSettings(Context context, String prefsName) {
		this.context = context;
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		catalogue = context.getResources().getStringArray(R.array.sound_catalogue);
	}

	public void loadSettings() {
		soundPath5 = prefs.getString("soundPath5", "");
		soundPath6 = prefs.getString("soundPath6", "");
		// A missing saved currentMode keeps the value the field already holds.
		currentMode = prefs.getInt("currentMode", currentMode);
	}

	/**
	 * Rebuilds the whole map: catalogue defaults first, then any saved value for each of the five
	 * editable keys on top. For id 12 with a saved name_12, the saved name wins while file keeps
	 * the catalogue value.
	 */
	public void updateSoundInfo() {
		soundConfigs = new HashMap<Integer, Map<String, String>>();
		for (String item : catalogue) {
			String[] fields = item.split("\\|");
			// parseInt throws NumberFormatException on a non-numeric id field.
			int id = Integer.parseInt(fields[0]);
			Map<String, String> config = getDefaults(fields);
			for (String key : KEYS)
				config.put(key, prefs.getString(key + "_" + id, config.get(key)));
			soundConfigs.put(id, config);
		}
	}

	// fields: id|name|file|category|icon|time|repeat|idle|volume|favorite
	private Map<String, String> getDefaults(String[] fields) {
		// Copies six of the ten fields; category, icon and favorite live only in SoundDatabase.
		Map<String, String> config = new HashMap<String, String>();
		config.put("name", fields[1]);
		config.put("file", fields[2]);
		config.put("time", fields[5]);
		config.put("repeat", fields[6]);
		config.put("idle", fields[7]);
		config.put("volume", fields[8]);
		return config;
	}

	private String get(String key) {
		// currentMode must be a key of soundConfigs, or the second get runs on null.
		return soundConfigs.get(currentMode).get(key);
	}

	private int getInt(String key) {
		return Integer.parseInt(get(key));
	}

	/**
	 * Each view is null-checked because it may not be bound yet. Time and idle are seconds, so
	 * they are multiplied by 1000 for formatDuration.
	 */
	public void updateViews() {
		repeatValue = get("repeat");
		if (MyApplication.menuTitle != null)
			MyApplication.menuTitle.setText(get("name"));
		if (MyApplication.timeValueText != null)
			MyApplication.timeValueText.setText(MyApplication.formatDuration(getInt("time") * 1000));
		if (MyApplication.idleValueText != null)
			MyApplication.idleValueText.setText(MyApplication.formatDuration(getInt("idle") * 1000));
		if (MyApplication.repeatValueText != null)
			MyApplication.repeatValueText.setText(repeatValue.equals("-1") ? context.getString(R.string.settings_repeat_endless) : repeatValue);
		if (MyApplication.volumeValueText != null)
			MyApplication.volumeValueText.setText(get("volume") + "%");
		if (MyApplication.volumeSeekBar != null)
			MyApplication.volumeSeekBar.setProgress(getInt("volume"));
	}

	// the time picker's hour field holds minutes and its minute field seconds
	public int getTimeHour() {
		// For example, time 125 gives 2 here and 5 from getTimeMinute, and TimeSetListener turns 2
		// and 5 back into 2 * 60 + 5 = 125.
		return getInt("time") / 60;
	}

	public int getTimeMinute() {
		return getInt("time") % 60;
	}

	public int getIdleTimeHour() {
		return getInt("idle") / 60;
	}

	public int getIdleTimeMinute() {
		return getInt("idle") % 60;
	}

	public int getRawResourceId(int id) {
		String file = soundConfigs.get(id).get("file");
		// ".mp3" is dropped to get the raw resource name; getIdentifier returns 0 when no such
		// resource exists.
		return context.getResources().getIdentifier(file.replace(".mp3", ""), "raw", context.getPackageName());
	}

	public String getSoundName(int id) {
		return soundConfigs.get(id).get("name");
	}

	/**
	 * Only the map changes here; the value reaches the preferences only when a later saveSettings
	 * or saveAll runs.
	 */
	public void setVolume(int percent) {
		soundConfigs.get(currentMode).put("volume", String.valueOf(percent));
		if (MyApplication.volumeValueText != null)
			MyApplication.volumeValueText.setText(percent + "%");
	}

	public void setTime(int seconds) {
		store("time", String.valueOf(seconds));
	}

	public void setIdleTime(int seconds) {
		store("idle", String.valueOf(seconds));
	}

	public void setRepeat(int plays) {
		store("repeat", String.valueOf(plays));
	}

	public void setSoundName(String name) {
		store("name", name);
	}

	// off the main thread: no view is touched here
	public void setVolumeToAll() {
		// The current sound's volume is copied to every sound, itself included, and then all
		// sounds are saved.
		String volume = get("volume");
		for (Map<String, String> config : soundConfigs.values())
			config.put("volume", volume);
		saveAll();
	}

	/**
	 * The map is changed first because both saveSettings and show read it.
	 */
	private void store(String key, String value) {
		soundConfigs.get(currentMode).put(key, value);
		saveSettings();
		show();
	}

	// the list, the drawer and the play bar show the saved values
	private void show() {
		// refresh itself calls updateViews when soundList is set, so updateViews is called
		// directly only when there is no database.
		if (MyApplication.soundDatabase != null)
			MyApplication.soundDatabase.refresh();
		else
			updateViews();
		MyApplication.updatePlaybarName(MyApplication.playbarSoundId);
	}

	/**
	 * file is never written; only the five KEYS values are saved.
	 */
	private void putSound(SharedPreferences.Editor editor, int id) {
		for (String key : KEYS)
			editor.putString(key + "_" + id, soundConfigs.get(id).get(key));
	}

	/**
	 * Writes only the current sound and currentMode; commit writes synchronously.
	 */
	public void saveSettings() {
		SharedPreferences.Editor editor = prefs.edit();
		putSound(editor, currentMode);
		editor.putInt("currentMode", currentMode);
		editor.commit();
	}

	public void saveFilePaths() {
		prefs.edit().putString("soundPath5", soundPath5).putString("soundPath6", soundPath6).commit();
	}

	/**
	 * Writes every sound, both paths and currentMode in one synchronous commit.
	 */
	public void saveAll() {
		SharedPreferences.Editor editor = prefs.edit();
		for (int id : soundConfigs.keySet())
			putSound(editor, id);
		editor.putString("soundPath5", soundPath5).putString("soundPath6", soundPath6);
		editor.putInt("currentMode", currentMode);
		editor.commit();
	}

	/**
	 * The defaults are saved over the stored values instead of removing keys, so updateSoundInfo
	 * later reads them back. If no catalogue entry matches currentMode, the map stays as it was
	 * but is still saved and shown.
	 */
	public void resetToDefault() {
		for (String item : catalogue) {
			String[] fields = item.split("\\|");
			if (Integer.parseInt(fields[0]) == currentMode)
				soundConfigs.put(currentMode, getDefaults(fields));
		}
		saveSettings();
		show();
		MyApplication.updateIdleRowState();
	}

	// plays still to come after the first; -1 stays endless
	public int adjustRepeatCount(int n) {
		// For example, 3 gives 2, 1 gives 0, 0 stays 0, and -1 stays -1.
		return n > 0 ? n - 1 : n;
	}

	// the bundled sounds, in catalogue order
	public void preparePlaylist() {
		playlist = new ArrayList<Integer>();
		for (String item : catalogue) {
			int id = Integer.parseInt(item.split("\\|")[0]);
			// Keeps ids from 9 up to 9998 and skips all others.
			if (id >= 9 && id < 9999)
				playlist.add(id);
		}
	}

	public String getCurrentTrackResName() {
		// preparePlaylist must have run, and playlistIndex must be within the list.
		return soundConfigs.get(playlist.get(playlistIndex)).get("file").replace(".mp3", "");
	}

	public String getCurrentTrackPath() {
		return "android.resource://" + context.getPackageName() + "/raw/" + getCurrentTrackResName();
	}

	// the notification's stop: the process is killed next
	public void onStopPlay() {
		// Resets the four playback flags to the stopped state, then saves all sounds, both paths
		// and currentMode.
		MyApplication.isPlaying = false;
		MyApplication.isCountingDown = false;
		MyApplication.selectedMode = -1;
		MyApplication.isStopped = true;
		saveAll();
	}
}
