/*
 * Holds the app's shared state in static fields: playback and countdown flags, timing values, ad
 * pacing numbers, and references to playbar and drawer views that screens store here so any code
 * can reach them. onCreate opens the sound database and starts loading one interstitial ad for the
 * life of the process. The static helpers read PlayerSettings.currentMode and selectedMode to grey
 * out or enable drawer setting rows, show recording durations, resolve per-mode file paths and
 * refresh the playbar. Most helpers return early while their target view is still null, so they
 * can run before the drawer or playbar exists.
 */
package com.lantebex.myapp;

import android.app.Application;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lantebex.adapter.SoundListAdapter;
import com.lantebex.chinesenewyear.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MyApplication extends Application {
	/**
	 * Source of sound names; updatePlaybarName reads it whenever the playbar exists, so it must be
	 * set by then.
	 */
	public static PlayerSettings soundList;
	public static int pendingMode = 0;
	public static boolean isPlaying = false;
	/**
	 * Sound id whose name refreshPlayback shows in the playbar.
	 */
	public static int playbarSoundId= 8;
	public static SoundListAdapter soundAdapter;
    public static boolean skipCountdown = false;
    /**
     * Total and elapsed playback time in milliseconds, shown by updateProgressText as "elapsed /
     * total".
     */
    public static int totalMillis = 0;
    public static int elapsedMillis = 0;
    /**
     * Replaced with a fresh builder on every updateProgressText call, so it only ever holds the
     * last text shown.
     */
    public static StringBuilder progressBuilder = new StringBuilder("");
    public static SeekBar progressBar = null;
	public static TextView progressText = null;
	public static boolean isPrepared= false;
	static public boolean isStopping = false;
	public static boolean isQuitting = false;
	public static LinearLayout playbar;
	public static ImageView playButton;
	public static ImageView spinView;
	public static ImageView volumeAllButton;
	public static View settingRowView;
	
	public static InterstitialAd interstitialAd;
	
	public static TextView menuTitle;
	public static ImageView menuIcon;
	public static View drawerHeader;
	public static View drawerDivider;
	public static View drawerContainer;
	public static View drawerFooter;
	public static DrawerLayout drawerLayout;
	public static LinearLayout timeRow;
	public static TextView timeValueText;
	public static LinearLayout repeatRow;
	public static LinearLayout idleTimeRow;
	public static LinearLayout recordRow;
	public static TextView recordValueText;
	public static LinearLayout repeatHintRow;
	public static TextView repeatValueText;
	public static TextView idleValueText;
	public static LinearLayout selectFileRow;
	public static TextView fileValueText;
	public static LinearLayout defaultRow;
	public static ImageView repeatArrow;
	public static ImageView drawerIcon;
    /**
     * Membership lists searched one by one: idleModes by isPlaybackModeSet and
     * isRepeatModeSelected, recordModes by isRecordModeSelected. Because idleModes is exactly 0
     * through 8, a match is the same as a value in that range.
     */
    public static final int[] idleModes = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    public static final int[] recordModes = {3, 4, 5, 6};
	public static boolean isBombTicking = false;
	public static int minTime = 0;
	public static int shortDelay = 1000;
	public static int mediumDelay = 3000;
	public static int defaultDelay = 1000;
	public static int longDelay = 2000;
	public static int extraLongDelay = 3000;
	public static int smallStep = 100;
	public static int mediumStep = 200;
	public static int largeStep = 1000;
	public static int maxCount = 5;
	public static int timeoutMillis = 2000;
	public static LinearLayout notificationRow;
	public static LinearLayout alarmRow;
	public static LinearLayout ringtoneRow;
	public static boolean isEnabled = true;
	public static boolean isRecordEnabled = false;
	public static ImageView recordIcon;
	/**
	 * Mode that recording belongs to; updateRecordIcon and updateRecordTime compare it with
	 * PlayerSettings.currentMode. At -1 it matches no mode unless currentMode is also -1.
	 */
	public static int recordMode = -1;
	public static String durationText = "00:00";
	/**
	 * Recording position in milliseconds, shown in red by updateRecordTime while the current mode
	 * is the recording mode.
	 */
	public static int recordPosition = 0;
	/**
	 * One instance shared by showSelectedFile and updateRecordTime. It scales from 0.9 to 1.1
	 * about the view's centre, and both callers reset its duration and fill before starting it.
	 */
	private static ScaleAnimation pulseAnimation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	public static int currentIndex = 0;
	/**
	 * -1 means no mode is selected. refreshSettingsRows, updateIdleRowState and the two path
	 * helpers keyed on it depend on that value.
	 */
	public static int selectedMode = -1;
	public static int lastMode= -1;
	public static boolean isCountingDown = false;
	public static boolean isPlaybackActive = false;
	public static boolean isStopped= true;
	public static  boolean isTrackPlaying= false;
	public static String lastDurationText= "00:00";
	public static boolean isVolumeToAll = false;
	public static int selectFileRequestCode=1;
	public static int currentTab=0;
	public static ImageView returnButton;
	public static ImageView renameButton;
	public static SeekBar volumeSeekBar;
	public static TextView volumeValueText;
	public static LinearLayout saveAsRow;
	public static View playingViewTab0;
	public static View playingViewTab1;
	public static View lastPlayingViewTab0;
	public static View lastPlayingViewTab1;
	public static TextView playingTimeText;
	public static ImageView playingButton;
	/**
	 * Created in onCreate, so it is null until the Application has been created.
	 */
	public static SoundDatabase soundDatabase;
	/**
	 * Interstitial pacing of the other version's screen: delays in seconds, adReloadDelay in ms.
	 */
	public static int adCredit = 0;
	/**
	 * canShowInterstitial deducts from adCredit by the cost it is given.
	 */
	public static int adCreditStep = 1;
	public static int adCreditMax = 3;
	public static int primaryAdDelay = 2;
	public static int secondaryAdDelay = 4;
	public static int initialAdDelayMin = 3;
	public static int initialAdDelayMax = 6;
	public static int adReloadDelay = 30000;
	
	/**
	 * Runs once per process before any activity, so the database and the interstitial request
	 * exist before screens use these fields. loadAd is asynchronous; usePrimaryAdDelay reports
	 * when the ad has finished loading.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		soundDatabase = new SoundDatabase(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}	
	
	public static int calculateAdDelay(int min, int max) {
		// Returns a value from min to max, both ends included. With min 3 and max 6, Math.random()
		// times 4 lies in [0, 4), the cast gives 0 to 3, and the result is 3 to 6.
		return min + (int) (Math.random() * (max - min + 1));
	}
	
	/**
	 * Returns true when an ad may be shown. Credit is spent only when it covers the whole cost.
	 * With adCredit 3 and cost 1, credit drops to 2 and the result is false. With adCredit 0 the
	 * credit is unchanged and the result is true. A cost of 0 returns false while credit is not
	 * negative.
	 */
	public static boolean canShowInterstitial(int cost) {
		// Saved credit pays for skipping an interstitial.
		if (adCredit >= cost) {
			adCredit -= cost;
			return false;
		}
		return true;
	}
	
	/**
	 * True only when the interstitial exists and its load has completed.
	 */
	public static boolean usePrimaryAdDelay() {
		return interstitialAd != null && interstitialAd.isLoaded();
	}
	
	/**
	 * Shows only minutes and seconds. DateFormat.format accepts the boxed int as milliseconds
	 * since the epoch. For example, 65000 gives "01:05". An hour or more shows only what is past
	 * the whole hours, so 3725000 gives "02:05".
	 */
	public static String formatDuration(int millis) {
		String format = "mm:ss";
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		// durations must not be shifted by the local time zone offset
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.format(millis);
	}
	
	/**
	 * Reads a sound file's length by preparing a MediaPlayer on it synchronously, which blocks the
	 * calling thread until it is done. A missing file, or any failure to set or prepare the
	 * source, gives the empty-duration string resource. The finally block releases the player on
	 * every path. Reading that resource goes through recordRow, so recordRow must already be set.
	 */
	public static String getDurationText(String path)
	{	String duration = "00:00";
		if (!fileExists(path))
			return recordRow.getResources().getString(R.string.recording_sound_record_time_duration_empty);
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
			duration = MyApplication.formatDuration(mp.getDuration());
		} catch (Exception e) {
			e.printStackTrace();
			duration = recordRow.getResources().getString(R.string.recording_sound_record_time_duration_empty);
		} finally {
			mp.release();
		}
		return duration;
	}
	
	/**
	 * The label switches to the bomb-counter text whenever currentMode is 9999, whatever enabled
	 * is. enabled only picks normal or grey colours, the right arrow or the forbidden icon, and
	 * whether the row takes clicks.
	 */
	public static void setIdleTimeRowEnabled(boolean enabled) {
		if (idleTimeRow == null)
			return;
		ImageView idleArrow = (ImageView)idleTimeRow.findViewById(R.id.imageview_setting_idle_time_arrow);
    	TextView idleName = (TextView)idleTimeRow.findViewById(R.id.textView_setting_idle_time_name);
    	TextView idleValue = (TextView)idleTimeRow.findViewById(R.id.textview_setting_idle_time_value);
    	// 9999 is the special bomb sound
    	if(PlayerSettings.currentMode==9999)
    		idleName.setText(idleTimeRow.getResources().getString(R.string.drawer_textview_setting_special_sound_bomb_counter));
    	else
    		idleName.setText(idleTimeRow.getResources().getString(R.string.drawer_textview_setting_idle_time_name));
    	if(enabled)
    	{	idleName.setTextColor(idleTimeRow.getResources().getColor(R.color.drawer_textview_setting_row_name));
    		idleValue.setTextColor(idleTimeRow.getResources().getColor(R.color.drawer_textview_setting_row_value));
			idleArrow.setImageResource(R.drawable.image_drawer_volume_arrow_right2);
			idleTimeRow.setEnabled(true);
    	}
    	else
    	{	idleName.setTextColor(idleTimeRow.getResources().getColor(R.color.drawer_textview_setting_row_name_grey));
    		idleValue.setTextColor(idleTimeRow.getResources().getColor(R.color.drawer_textview_setting_row_value_grey));
			idleArrow.setImageResource(R.drawable.image_drawer_forbidden);
			idleTimeRow.setEnabled(false);
    	}
	}
	
	
	/**
	 * selectedMode's default of -1 is not in idleModes, so with nothing selected this returns
	 * false.
	 */
	public static boolean isPlaybackModeSet()
	{	boolean isSet = false;
		// While isBombTicking is true, no mode counts as set, whatever selectedMode holds.
		if(!isBombTicking)
		{	for(int index=0; index < idleModes.length; index++)
			{	if(selectedMode == idleModes[index])
				{	isSet = true;
					break;
				}
			}
		}
		return isSet;
	}
	
	/**
	 * Looks up the name for soundId through soundList and writes it to the playbar's name view.
	 */
	public static void updatePlaybarName(int soundId) {
		if (playbar == null)
			return;
		String name = soundList.getSoundName(soundId);
		((TextView) playbar.findViewById(R.id.textview_playbar_sound_name))
				.setText(name);
	}
	
	/**
	 * Same styling as the other row helpers: normal colours and the right arrow when enabled, grey
	 * colours and the forbidden icon when not. setEnabled also turns clicks on the row on or off.
	 */
	public static void setTimeRowEnabled(boolean enabled) {
		if (timeRow == null)
			return;
		ImageView timeArrow = (ImageView)timeRow.findViewById(R.id.imageview_setting_time_arrow);
    	TextView timeName = (TextView)timeRow.findViewById(R.id.textview_setting_time_name);
    	TextView timeValue = (TextView)timeRow.findViewById(R.id.textview_setting_time_value);
    	if(enabled)
    	{	timeName.setTextColor(timeRow.getResources().getColor(R.color.drawer_textview_setting_row_name));
    		timeValue.setTextColor(timeRow.getResources().getColor(R.color.drawer_textview_setting_row_value));
    		timeArrow.setImageResource(R.drawable.image_drawer_volume_arrow_right2);
    		timeRow.setEnabled(true);
    	}
    	else
    	{	timeName.setTextColor(timeRow.getResources().getColor(R.color.drawer_textview_setting_row_name_grey));
    		timeValue.setTextColor(timeRow.getResources().getColor(R.color.drawer_textview_setting_row_value_grey));
    		timeArrow.setImageResource(R.drawable.image_drawer_forbidden);
    		timeRow.setEnabled(false);
    	}
	}
	
	/**
	 * Checks PlayerSettings.currentMode, not selectedMode, against idleModes. It returns true for
	 * 0 through 8.
	 */
	public static boolean isRepeatModeSelected()
	{	boolean isSelected = false;
		for(int index=0; index < idleModes.length; index++)
		{	if(PlayerSettings.currentMode == idleModes[index])
			{	isSelected = true;
				break;
			}
		}
		return isSelected;
	}

	/**
	 * True for a file or a directory at the path.
	 */
	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * Sets the file name and marks the view selected; a selected TextView is the state Android
	 * uses for marquee scrolling. It then plays a 200 ms pulse that does not keep its end scale.
	 */
	public static void showSelectedFile(String fileName)
	{	if (selectFileRow == null)
			return;
		TextView fileValue = (TextView) selectFileRow
    			.findViewById(R.id.textview_setting_select_file_value);
    	fileValue.setText(fileName);
		fileValue.setSelected(true);
		pulseAnimation.setDuration(200);
		pulseAnimation.setFillAfter(false);
		fileValue.setAnimation(pulseAnimation);
		fileValue.startAnimation(pulseAnimation);
	}
	
	/**
	 * The row stays greyed out in mode 9999 even when enabled is true, so a caller's request to
	 * enable it is ignored for that mode.
	 */
	public static void setRepeatRowEnabled(boolean enabled) {
		if(repeatRow == null)
    		return;
		ImageView repeatArrow = (ImageView)repeatRow.findViewById(R.id.imageview_setting_repeat_arrow);
    	TextView repeatName = (TextView)repeatRow.findViewById(R.id.textview_setting_repeat_name);
    	TextView repeatValue = (TextView)repeatRow.findViewById(R.id.textview_setting_repeat_value);
		if(enabled && PlayerSettings.currentMode != 9999)
    	{	repeatName.setTextColor(repeatRow.getResources().getColor(R.color.drawer_textview_setting_row_name));
    		repeatValue.setTextColor(repeatRow.getResources().getColor(R.color.drawer_textview_setting_row_value));
    		repeatArrow.setImageResource(R.drawable.image_drawer_volume_arrow_right2);	
    		repeatRow.setEnabled(true);    		
    	}
    	else
    	{	repeatName.setTextColor(repeatRow.getResources().getColor(R.color.drawer_textview_setting_row_name_grey));
    		repeatValue.setTextColor(repeatRow.getResources().getColor(R.color.drawer_textview_setting_row_value_grey));
    		repeatArrow.setImageResource(R.drawable.image_drawer_forbidden);
    		repeatRow.setEnabled(false);
    	}
	}	
	
	/**
	 * True only for modes 3, 4, 5 and 6.
	 */
	public static boolean isRecordModeSelected()
	{	boolean isSelected = false;
		for(int index = 0; index < recordModes.length; index++)
		{	if (PlayerSettings.currentMode == recordModes[index])
			{	isSelected = true;
				break;
			}
		}
		return isSelected;
	}
	
	/**
	 * Returns the last path segment, so "/a/b/x.3gp" gives "x.3gp".
	 */
	public static String getFileName(String path)
	{	File file = new File(path);
		return file.getName();
	}
	
	/**
	 * Enabled only when no mode is selected and either the repeat count is above zero or the bomb
	 * mode 9999 is current. The && short-circuits, so repeatValue is parsed only when selectedMode
	 * is -1. A non-numeric repeatValue then throws NumberFormatException. Example: selectedMode -1
	 * and repeatValue "2" enables the row; repeatValue "0" with mode 5 disables it.
	 */
	public static void updateIdleRowState()
	{	if(selectedMode == -1 && (Integer.parseInt(PlayerSettings.repeatValue) > 0 || PlayerSettings.currentMode == 9999))
			MyApplication.setIdleTimeRowEnabled(true);
    	else
    		MyApplication.setIdleTimeRowEnabled(false);
	}
	
	/**
	 * The default row has no value text, so only its name colour, arrow and enabled state change.
	 */
	public static void setDefaultRowEnabled(boolean enabled) {
		if (defaultRow == null)
			return;
		ImageView defaultArrow = (ImageView) defaultRow
				.findViewById(R.id.imageview_setting_default_arrow);
		TextView defaultName = (TextView) defaultRow
				.findViewById(R.id.textview_setting_default_name);
		if (enabled) {
			defaultName.setTextColor(defaultRow.getResources().getColor(
					R.color.drawer_textview_setting_row_name));
			defaultArrow.setImageResource(R.drawable.image_drawer_volume_arrow_right2);
			defaultRow.setEnabled(true);
		} else {
			defaultName.setTextColor(defaultRow.getResources().getColor(
					R.color.drawer_textview_setting_row_name_grey));
			defaultArrow.setImageResource(R.drawable.image_drawer_forbidden);
			defaultRow.setEnabled(false);
		}
	}
	
	/**
	 * Rows set to GONE take no layout space, so the rows below it move up.
	 */
	public static void updateRepeatVisibility()
	{	if (repeatRow == null)
			return;
		// The repeat row is hidden for modes 0 to 8 and shown for all others.
		if(isRepeatModeSelected())
			repeatRow.setVisibility(View.GONE);
		else
			repeatRow.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Does nothing until drawerLayout is stored. Enabling still goes through each row's own rules,
	 * so the repeat row stays grey in mode 9999.
	 */
	public static void setSettingsRowsEnabled(boolean enabled) {
		if (drawerLayout != null && !enabled) {
			MyApplication.setTimeRowEnabled(false);
			MyApplication.setRepeatRowEnabled(false);
			MyApplication.setIdleTimeRowEnabled(false);
			MyApplication.setDefaultRowEnabled(false);
		}
		if (drawerLayout != null && enabled) {
			MyApplication.setTimeRowEnabled(true);
			MyApplication.setRepeatRowEnabled(true);
			MyApplication.setIdleTimeRowEnabled(true);
			MyApplication.setDefaultRowEnabled(true);
		}
	}
	
	/**
	 * Locks the time, repeat, idle and default rows while the selected mode is the one now
	 * current. Example: selectedMode 5 with currentMode 5 greys them out; selectedMode -1 or 4
	 * enables them.
	 */
	public static void refreshSettingsRows() {
		if (drawerLayout != null)
    	{	if(selectedMode != -1 && selectedMode == PlayerSettings.currentMode)
				MyApplication.setSettingsRowsEnabled(false);
    		else
    			MyApplication.setSettingsRowsEnabled(true);
    	}
	}
	
	/**
	 * The record row's value text is greyed along with its name.
	 */
	public static void setRecordRowEnabled(boolean enabled) {
		if (recordRow == null)
			return;
		ImageView recordArrow = (ImageView) recordRow
				.findViewById(R.id.imageview_setting_record_arrow);
		TextView recordName = (TextView) recordRow
				.findViewById(R.id.textview_setting_record_name);
		TextView recordValue = (TextView) recordRow
				.findViewById(R.id.textview_setting_record_value);
		if (enabled) {
			recordName.setTextColor(recordRow.getResources().getColor(
					R.color.drawer_textview_setting_row_name));
			recordValue.setTextColor(recordRow.getResources().getColor(
					R.color.drawer_textview_setting_row_value));
			recordArrow.setImageResource(R.drawable.image_drawer_volume_arrow_right2);
			recordRow.setEnabled(true);
		} else {
			recordName.setTextColor(recordRow.getResources().getColor(
					R.color.drawer_textview_setting_row_name_grey));
			recordValue.setTextColor(recordRow.getResources().getColor(
					R.color.drawer_textview_setting_row_value_grey));
			recordArrow.setImageResource(R.drawable.image_drawer_forbidden);
			recordRow.setEnabled(false);
		}
	}
	
	/**
	 * Picks one of three states. With recording off, the row is enabled and shows the "on" icon.
	 * With recording on for the current mode, the row is enabled and shows the "off" icon. With
	 * recording on for another mode, the row is disabled and shows the "disable" icon.
	 */
	public static void updateRecordIcon()
    {	if(recordIcon == null)
			return;

		if (isRecordEnabled) {
			if (recordMode == PlayerSettings.currentMode) {
				MyApplication.setRecordRowEnabled(true);
				recordIcon
						.setBackgroundResource(R.drawable.image_drawer_record_off_icon);
			} else {
				MyApplication.setRecordRowEnabled(false);
				recordIcon
						.setBackgroundResource(R.drawable.image_drawer_record_disable_icon);
			}
		} else {
			MyApplication.setRecordRowEnabled(true);
			recordIcon
					.setBackgroundResource(R.drawable.image_drawer_record_on_icon);
		}
	}
	
	/**
	 * Only the name and arrow exist on this row, so there is no value colour to change.
	 */
	public static void setRingtoneRowEnabled(boolean enabled) {
		if (ringtoneRow == null)
			return;
		ImageView ringtoneArrow = (ImageView) ringtoneRow
				.findViewById(R.id.imageview_setting_set_as_ringtone_arrow);
		TextView ringtoneName = (TextView) ringtoneRow
				.findViewById(R.id.textview_setting_set_as_ringtone_name);
		if (enabled) {
			ringtoneName.setTextColor(ringtoneRow.getResources().getColor(
					R.color.drawer_textview_setting_row_name));
			ringtoneArrow.setImageResource(R.drawable.image_drawer_volume_arrow_right2);
			ringtoneRow.setEnabled(true);
		} else {
			ringtoneName.setTextColor(ringtoneRow.getResources().getColor(
					R.color.drawer_textview_setting_row_name_grey));
			ringtoneArrow.setImageResource(R.drawable.image_drawer_forbidden);
			ringtoneRow.setEnabled(false);
		}
	}
	
	/**
	 * While the current mode is being recorded, it shows the live recordPosition in red. Otherwise
	 * it reads the saved file's length through getDurationText, which blocks while the player
	 * prepares. The result is kept in durationText, written to the row, and pulsed for 200 ms.
	 */
	public static void updateRecordTime()
    {	if(recordRow == null)
			return;
    	TextView recordName = (TextView)recordRow.findViewById(R.id.textview_setting_record_name);
    	TextView recordValue = (TextView) recordRow
				.findViewById(R.id.textview_setting_record_value);
    	int nameColor = recordValue.getResources().getColor(R.color.drawer_textview_setting_row_name);
		if(PlayerSettings.currentMode == recordMode)
    	{
    		durationText = MyApplication.formatDuration(recordPosition);
    		recordName.setTextColor(Color.RED);
    		recordValue.setTextColor(Color.RED);
    	}
    	else
    	{	
    		// getRecordPath gives the storage root for modes other than 3 and 4; preparing a
    		// player on a directory fails and shows the empty-duration text.
    		durationText = MyApplication.getDurationText(MyApplication.getRecordPath());
			recordName.setTextColor(nameColor);
			recordValue.setTextColor(nameColor);
    	}
		recordValue.setText(durationText);
		pulseAnimation.setDuration(200);
		pulseAnimation.setFillAfter(false);
		recordValue.setAnimation(pulseAnimation);
		recordValue.startAnimation(pulseAnimation);
    }
	
	/**
	 * Grey name and forbidden arrow while disabled; setEnabled stops the row from taking clicks.
	 */
	public static void setNotificationRowEnabled(boolean enabled)
	{	if(notificationRow == null)
			return;
		ImageView notificationArrow = (ImageView)notificationRow.findViewById(R.id.imageview_setting_set_as_notification_arrow);
    	TextView notificationName = (TextView)notificationRow.findViewById(R.id.textview_setting_set_as_notification_name);
    	if(enabled)
    	{	notificationName.setTextColor(notificationRow.getResources().getColor(R.color.drawer_textview_setting_row_name));
    		notificationArrow.setImageResource(R.drawable.image_drawer_volume_arrow_right2);
    		notificationRow.setEnabled(true);
    	}
    	else
    	{	notificationName.setTextColor(notificationRow.getResources().getColor(R.color.drawer_textview_setting_row_name_grey));
    		notificationArrow.setImageResource(R.drawable.image_drawer_forbidden);
    		notificationRow.setEnabled(false);
    	}
	}
	
	/**
	 * Keyed on PlayerSettings.currentMode: mode 3 and mode 4 each get their own recording file
	 * under the external storage root. Any other mode returns the root directory itself, not an
	 * empty string.
	 */
	public static String getRecordPath()
    {	String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    	if(PlayerSettings.currentMode==3)
    		path += "/media/audio/com.lantebex.chinesenewyear/MyRecord1.3gp";
    	if(PlayerSettings.currentMode==4)
    		path += "/media/audio/com.lantebex.chinesenewyear/MyRecord2.3gp";
    	return path;
    }
	
	/**
	 * Same styling as the ringtone and notification rows.
	 */
	public static void setAlarmRowEnabled(boolean enabled) {
		if (alarmRow == null)
			return;
		ImageView alarmArrow = (ImageView) alarmRow
				.findViewById(R.id.imageview_setting_set_as_alarm_arrow);
		TextView alarmName = (TextView) alarmRow
				.findViewById(R.id.textview_setting_set_as_alarm_name);
		if (enabled) {
			alarmName.setTextColor(
					alarmRow.getResources().getColor(R.color.drawer_textview_setting_row_name));
			alarmArrow.setImageResource(R.drawable.image_drawer_volume_arrow_right2);
			alarmRow.setEnabled(true);
		} else {
			alarmName.setTextColor(
					alarmRow.getResources().getColor(R.color.drawer_textview_setting_row_name_grey));
			alarmArrow.setImageResource(R.drawable.image_drawer_forbidden);
			alarmRow.setEnabled(false);
		}
	}
	
	/**
	 * Keyed on selectedMode, and unlike getRecordPath it returns "" for modes other than 3 and 4.
	 */
	public static String getRecordPathForMode() {
		String result = "";
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (selectedMode == 3)
			result = path + "/media/audio/com.lantebex.chinesenewyear/MyRecord1.3gp";
		else if (selectedMode == 4)
			result = path + "/media/audio/com.lantebex.chinesenewyear/MyRecord2.3gp";
		return result;
	}
	
	/**
	 * Switches the ringtone, notification and alarm rows together, and only once drawerLayout is
	 * stored.
	 */
	public static void setAllRowsEnabled(boolean enabled) {
		if (drawerLayout != null && !enabled) {
			MyApplication.setRingtoneRowEnabled(false);
			MyApplication.setNotificationRowEnabled(false);
			MyApplication.setAlarmRowEnabled(false);
		}
		if (drawerLayout != null && enabled) {
			MyApplication.setRingtoneRowEnabled(true);
			MyApplication.setNotificationRowEnabled(true);
			MyApplication.setAlarmRowEnabled(true);
		}
	}
	
	/**
	 * Modes 5 and 6 take their files from PlayerSettings; any other selected mode gives "".
	 */
	public static String getSelectedModeFilePath()
	{	String path = "";
		if(selectedMode == 5) {
			path= PlayerSettings.soundPath5;
		}
		else if(selectedMode == 6) {
			path= PlayerSettings.soundPath6;
		}
		return path;
	}
	
	/**
	 * Same mapping as getSelectedModeFilePath, but keyed on the current mode.
	 */
	public static String getCurrentModeFilePath()
	{	String path = "";
		if(PlayerSettings.currentMode == 5) {
			path= PlayerSettings.soundPath5;
		}
		else if(PlayerSettings.currentMode == 6) {
			path= PlayerSettings.soundPath6;		
		}
		return path;
	}
	
	/**
	 * soundAdapter is used without a null check, so this must run only after the adapter is
	 * stored. notifyDataSetChanged makes the list redraw every row.
	 */
	public static void refreshPlayback() {
		updatePlaybarName(playbarSoundId);
	    updatePlayButton();
        soundAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The playbar check also covers playButton, which is assumed to be set whenever playbar is.
	 */
	public static void updatePlayButton()
	{	if(playbar == null)
			return;
		if (isPlaying)
			playButton.setBackgroundResource(R.drawable.image_icon_playbar_stop);
		else
			playButton.setBackgroundResource(R.drawable.image_icon_playbar_play);
	}
	
	
	/**
	 * Builds text such as "00:05 / 00:30". A total under one second is raised to 1000 in the
	 * shared field itself. So elapsed 5000 with total 0 shows "00:05 / 00:01", and totalMillis
	 * stays 1000 afterward.
	 */
	public static void updateProgressText() {
		if (progressText == null)
			return;
		if (totalMillis  < 1000)
			totalMillis = 1000;
		progressBuilder = new StringBuilder("");
        progressBuilder.append(MyApplication.formatDuration(elapsedMillis));
        progressBuilder.append(" / ");
        progressBuilder.append(MyApplication.formatDuration(totalMillis));
	    progressText.setText(progressBuilder);
	}
	
	/**
	 * One full turn about the view's centre every 5 seconds, repeating until cancelled. Calling it
	 * again replaces the running animation.
	 */
	public static void startSpinAnimation()
    {	if(spinView == null)
			return;
        RotateAnimation rotateAnimation = new RotateAnimation(
                0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(5000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        spinView.setAnimation(rotateAnimation);
        spinView.startAnimation(rotateAnimation); 
    }

    /**
     * Cancels whatever animation is attached to spinView, not only the rotation started above.
     */
    public static void stopSpinAnimation()
    {	if (spinView == null)
			return;
    	Animation animation = spinView.getAnimation();
        if(animation!=null)
        	animation.cancel();
    }
	
}
