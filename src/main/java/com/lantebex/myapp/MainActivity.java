/*
 * Runs the main screen of a sound player: two tabs of sound lists, a right-hand settings drawer
 * for the current sound mode, a bottom play bar, banner and interstitial ads, and microphone
 * recording. Playback is driven by sending integer action codes in Intents to Mp3PlayerService.
 * Shared state lives in static fields of MyApplication and PlayerSettings, and bindViews copies
 * this activity's views into MyApplication so other classes can reach them. onCreate must set the
 * system managers and fragmentManager before bindViews and switchTab, which read them. Setting a
 * system sound either copies a bundled raw resource to external storage or registers an existing
 * recorded or picked file, then inserts a MediaStore row whose Uri goes to RingtoneManager.
 */
package com.lantebex.myapp;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.lantebex.chinesenewyear.R;
import com.lantebex.mydialog.FiveStarsDialog;
import com.lantebex.mydialog.RenameDialog;
import com.lantebex.mydialog.RepeatSelectDialog;
import com.lantebex.myservice.Mp3PlayerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The activity itself listens only for clicks on the two tab labels, routed by view id in onClick;
 * the other clickable views wired in bindViews get their own inner listener classes.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /* Fragments */
	private AllSoundsFragment allSoundsFragment;
	/**
	 * A new instance is created each time its tab is shown, so fragment state is not kept across
	 * tab switches.
	 */
	private FavoritesFragment favoritesFragment;
	/**
	 * Assigned in onCreate before switchTab(0), because showFragmentForTab starts a transaction on
	 * it.
	 */
	private FragmentManager fragmentManager;

	/* Media recorder */
	private MediaRecorder mediaRecorder;
	
	/**
	 * Static so the static isNetworkAvailable can read it; it is only assigned in onCreate, so
	 * calling isNetworkAvailable before that throws a NullPointerException.
	 */
	private static ConnectivityManager connectivityManager;
	/**
	 * Static and created lazily by loadBannerAd; it stays null until a load is attempted with a
	 * network, which is how DrawerStateListener decides whether to load. onDestroy destroys it and
	 * resets it to null.
	 */
	public static AdView adView;
	
	/**
	 * The same object is also stored as MyApplication.drawerLayout, and the listeners and
	 * onBackPressed go through that static copy.
	 */
	private DrawerLayout drawerLayout;
	
	/**
	 * Used only to post and cancel the recording notification; both uses check it for null.
	 */
	private NotificationManager notificationManager;
	
	/**
	 * Tab label colours are reset and set again by switchTab on each switch.
	 */
	private TextView favoritesTab;
	private TextView allSoundsTab;
	
	/**
	 * These backgrounds are scaled in or out by switchTab to mark the selected tab.
	 */
	private ImageView favoritesBackground;
	private ImageView allSoundsBackground;
	
	/* Bottom play bar */
	private LinearLayout playBar;
	/**
	 * Published as MyApplication.playButton; its clicks go to PlayButtonClickListener, which
	 * receives this activity.
	 */
	private ImageView playButton;
	/**
	 * Published as MyApplication.spinView; no click listener is attached to it here.
	 */
	private ImageView playMusicButton;
	/**
	 * Published as MyApplication.progressText, so text updates can come from outside this class.
	 */
	private TextView playtimeDurationText;
	/**
	 * Hidden in bindViews when there is no network and the play bar is enabled.
	 */
	private LinearLayout playBarBottomDivider;
	
	/*Banner ad */
	private LinearLayout bannerContainer;
	
	/* Drawer group title */
	private TextView settingTitle;
	
	/* Drawer group items */
	private LinearLayout recordSettingRow;
	private LinearLayout selectFileRow;
	
	/**
	 * These rows are published to MyApplication so that startRecording and stopRecording can turn
	 * them off and on through MyApplication.setAllRowsEnabled.
	 */
	private LinearLayout timeRow;
	private LinearLayout repeatRow;
	private LinearLayout idleTimeRow;
	private LinearLayout defaultRow;
	
	private LinearLayout ringtoneRow;
	private LinearLayout notificationRow;
	private LinearLayout alarmRow;
	
	private LinearLayout saveAsRow;
	
	/**
	 * Unlike the rows above, these four are not copied into MyApplication.
	 */
	private LinearLayout fiveStarsRow;
	private LinearLayout contactUsRow;
	private LinearLayout moreAppsRow;
	private LinearLayout quitRow;
	
	/* Drawer group items' value */
	private ImageView recordIcon;
	/**
	 * These value views are copied into MyApplication under partly different names, for example
	 * idleTimeValueText becomes MyApplication.idleValueText.
	 */
	private TextView repeatValueText;
	private TextView timeValueText;
	private TextView volumeValueText;
	private TextView idleTimeValueText;
	private ImageView returnButton;
	private ImageView renameButton;
	/**
	 * Its progress is stored through soundList.setVolume, with 0 raised to 1 by
	 * VolumeSeekBarListener.
	 */
	private SeekBar volumeSeekBar;
	/**
	 * Toggles MyApplication.isVolumeToAll and swaps its own background icon to show the state.
	 */
	private ImageView setVolumeAllButton;
	
	/**
	 * Created while the activity is constructed, so it posts to the main thread; it runs
	 * updateRunnable for the recording timer, and stopRecording removes any pending run.
	 */
	Handler handler = new Handler();
	
	
	/**
	 * 由 Uri 取得檔案路徑
	 * 
	 * @param context
	 *            content (或 Activity 物件)
	 * @param uri
	 *            檔案的 Uri 路徑
	 */
	private String getPathFromUri(Context context, Uri uri) {

		// The empty string is the failure value; onActivityResult treats an empty or null result
		// as no file picked.
		String result = "";
		Cursor cursor = null;

		try {

			// Only the DATA column is requested, which holds the file system path of the audio
			// item.
			String[] data = { MediaStore.Audio.Media.DATA };
			ContentResolver contentResolver = context.getContentResolver();
			// If the query returns null, the next line throws a NullPointerException, which the
			// catch turns into an empty result.
			cursor = contentResolver.query(uri, data, null, null, null);
			int index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			// Only the first row is read; for an empty cursor getString throws and the result
			// becomes "", and a null column value is returned as null.
			cursor.moveToFirst();
			result = cursor.getString(index);

		} catch (Exception ex) {

			result = "";

		} finally {
			// Closing here covers both the successful read and the exception path.
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}
	
	/**
	 * Copy raw resource to a file
	 * @param resourceId - R.raw.anyfile
	 * @param outputFile - new File(anyPath, anyFileName)
	 * @return false when the copy failed, which is toasted
	 */
	private boolean copyRawResourceToFile(final int resourceId, final File outputFile) {
		
		// The parent folders must exist before FileOutputStream opens the file; if mkdirs fails,
		// the open throws and the method reports failure through the catch.
		if (!outputFile.getParentFile().exists()) {
			outputFile.getParentFile().mkdirs();
		}
		
		// Both streams are declared in the try header, so they are closed in reverse order once
		// copying ends.
		try (InputStream is = getResources().openRawResource(resourceId);
		     FileOutputStream fos = new FileOutputStream(outputFile)) {
			
            // With a 1 KB buffer, a 2500-byte resource is copied in three writes of 1024, 1024 and
            // 452 bytes.
            byte[] buffer = new byte[1024];

            while (true) {
            	
                int length = is.read(buffer);
                // read returns -1 at end of stream; treating 0 as the end too stops the loop on
                // any empty read.
                if (length <= 0)
                    break;

                fos.write(buffer, 0, length);
            }
        }
        catch (Exception ex) {
        	
        	// Both streams opened above are closed on this path too.
        	Toast.makeText(this, 
        			this.getResources().getString(R.string.setAsRingingCopyRawFileToSDcardFailed), 
        			Toast.LENGTH_LONG).show();
            return false;
        }
		// Reached only when every byte was written without an exception; setSystemSoundFromSdCard
		// stops early on false.
		return true;
	}
	
	/**
	 * 建立上層資料夾；指定路徑的檔案若已存在，則將其刪除
	 * @param filePath
	 */
	private void deleteExistingFile(String filePath) {
		
		// Called by startRecording before setOutputFile, so the recording path has an existing
		// folder and no old file.
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		// The result of delete is ignored, so a file that cannot be deleted stays in place.
		if (file.exists()) {
			file.delete();
		}
		
	}
	
	
	/**
	 * 切換不同的tab
	 * @param index
	 */
	private void showFragmentForTab(int index) {
		
		// A fresh transaction is started on each call but committed only in case 0 or 1; any other
		// index leaves the container and currentTab unchanged.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		switch (index) {
		
		// 我的最愛
		case 0:
			
			// replace removes whatever fragment is in the container and adds this new one.
			favoritesFragment = new FavoritesFragment();
			fragmentTransaction.replace(R.id.fragment_container, favoritesFragment).commit();
			// currentTab records the tab shown last; switchTab reads it to decide which
			// background animates out.
			MyApplication.currentTab = 0;
			break;
			
		// 全部聲音
		case 1:
			
			// Same steps as case 0, for the all-sounds list.
			allSoundsFragment = new AllSoundsFragment();
			fragmentTransaction.replace(R.id.fragment_container, allSoundsFragment).commit();
			MyApplication.currentTab = 1;
			break;
			
		default:
			
			break;
		
		}
		
	}
	
	
	/**
	 * Copy raw resource to a file, show Toast for notifying user
	 * @param resourceId - R.raw.anyfile
	 * @param outputFile - new File(anyPath, anyFileName)
	 */
	final void copyRawResourceWithToast(final int resourceId, final File outputFile) {
		
		// Same copy loop as copyRawResourceToFile, but it reports success as well as failure with
		// a short toast and returns nothing.
		if (!outputFile.getParentFile().exists()) {
			outputFile.getParentFile().mkdirs();
		}
		
		
		try (InputStream is = getResources().openRawResource(resourceId);
		     FileOutputStream fos = new FileOutputStream(outputFile)) {
			
            byte[] buffer = new byte[1024];

            while (true) {
            	
                int length = is.read(buffer);
                if (length <= 0)
                    break;

                fos.write(buffer, 0, length);
            }
            
            // This success toast runs only after the loop ends without an exception.
            Toast.makeText(this, 
        			this.getResources().getString(R.string.drawer_textview_setting_save_as_success), 
        			Toast.LENGTH_SHORT).show();
        }
        catch (Exception ex) {
        	
        	// Any failure, including a missing resource or an unwritable path, ends here with the
        	// failure toast and no rethrow.
        	Toast.makeText(this, 
        			this.getResources().getString(R.string.drawer_textview_setting_save_as_failed), 
        			Toast.LENGTH_SHORT).show();
            
        }
		
		
	}
	
	/**
     * 檢查網路連線是否可以
     * 
     * @return true：可用
     *         <p>
     *         false：不可用
     */
    public static boolean isNetworkAvailable() {
    	
        // getActiveNetworkInfo returns null when there is no active network, which the next line
        // treats as unavailable.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // All three checks must pass; a network that is present but not connected counts as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
        
    }

    
    /**
	 * 綁定畫面元件與監聽器
	 */
	private void bindViews() {
		
		// 底部播放槽
		playBar = (LinearLayout) findViewById(R.id.linearlayout_play_bar);
		// Published views go into MyApplication static fields, which outlive this activity; each
		// onCreate overwrites them with the new instance's views.
		playBarBottomDivider = (LinearLayout) findViewById(R.id.linerlayout_play_bar_bottom_divider);
		
		playButton = (ImageView) findViewById(R.id.image_view_play_bar_play_button);
		// The play button is the only play bar view given a click listener here.
		playButton.setOnClickListener(new PlayButtonClickListener(this));
		
		playMusicButton = (ImageView)findViewById(R.id.image_view_play_bar_play_music);
		playtimeDurationText = (TextView) findViewById(R.id.textview_playbar_sound_playtime_duration);
		
		MyApplication.playbar = playBar;
		MyApplication.playButton = playButton;
		MyApplication.progressText = playtimeDurationText;
		MyApplication.spinView = playMusicButton;
		
		// When MyApplication.isEnabled is false the play bar is removed from layout; findViewById
		// returns null if the layout lacks the id, hence the check.
		if (!MyApplication.isEnabled) {
			
			if (playBar != null) {
				
				playBar.setVisibility(View.GONE);	
			}
			
		}
		
		// Checked once here; later network changes do not show or hide the divider in this class.
		if ( !isNetworkAvailable() && MyApplication.isEnabled) {
			
			if (playBarBottomDivider != null) {
				
				playBarBottomDivider.setVisibility(View.GONE);
			}
			
		}
		
		
		// 抽屜
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_setting);
		// Locked closed, the drawer cannot be swiped open; it opens through openDrawer calls such
		// as in ReturnClickListener, and DrawerStateListener unlocks it on open and locks it again
		// on close.
		drawerLayout.setDrawerListener(new DrawerStateListener());
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
        /* Drawer items */
		recordSettingRow = (LinearLayout) findViewById(R.id.LinearLayout_setting_record);
		// Tapping the record row either stops a running recording or asks to start one.
		recordSettingRow.setOnClickListener(new RecordClickListener());
		
		selectFileRow = (LinearLayout) findViewById(R.id.LinearLayout_setting_select_file);
		selectFileRow.setOnClickListener(new SelectFileClickListener());
		
        timeRow = (LinearLayout) findViewById(R.id.LinearLayout_setting_time);
        timeRow.setOnClickListener( new TimeClickListener() );

        repeatRow = (LinearLayout) findViewById( R.id.LinearLayout_setting_repeat );
        repeatRow.setOnClickListener( new RepeatClickListener() );
        
        idleTimeRow = (LinearLayout) findViewById( R.id.LinearLayout_setting_idle_time );
        idleTimeRow.setOnClickListener( new IdleTimeClickListener() );
        
        ringtoneRow = (LinearLayout) findViewById(R.id.LinearLayout_setting_set_as_ringtone);
		ringtoneRow.setOnClickListener(new RingtoneClickListener());
		
		notificationRow = (LinearLayout) findViewById(R.id.LinearLayout_setting_set_as_notification);
		notificationRow.setOnClickListener(new NotificationClickListener());
		
		alarmRow = (LinearLayout) findViewById(R.id.LinearLayout_setting_set_as_alarm);
		alarmRow.setOnClickListener(new AlarmClickListener());
        
        defaultRow = (LinearLayout) findViewById( R.id.LinearLayout_setting_default );
        defaultRow.setOnClickListener( new DefaultClickListener() );
        
        fiveStarsRow = (LinearLayout) findViewById(R.id.LinearLayout_setting_five_stars);
        fiveStarsRow.setOnClickListener(new FiveStarsClickListener());
		
		contactUsRow = (LinearLayout) findViewById(R.id.LinearLayout_setting_contact_us);
		contactUsRow.setOnClickListener(new ContactUsClickListener());
		
		moreAppsRow = (LinearLayout) findViewById(R.id.LinearLayout_setting_more_apps);
		moreAppsRow.setOnClickListener(new MoreAppsClickListener());
		
		quitRow = (LinearLayout) findViewById(R.id.LinearLayout_setting_quit_app);
		quitRow.setOnClickListener(new QuitClickListener());
		
		saveAsRow = (LinearLayout)findViewById(R.id.LinearLayout_setting_save_as);
		saveAsRow.setOnClickListener(new SaveAsClickListener());
		
		/* Continue update static variable */
		MyApplication.recordRow = recordSettingRow;
		// Together with recordRow above, ten rows are published; fiveStarsRow, contactUsRow,
		// moreAppsRow and quitRow are not.
		MyApplication.selectFileRow = selectFileRow;
		MyApplication.timeRow = timeRow;
		MyApplication.repeatRow = repeatRow;
		MyApplication.idleTimeRow = idleTimeRow;
		MyApplication.defaultRow = defaultRow;
		MyApplication.ringtoneRow = ringtoneRow;
		MyApplication.notificationRow = notificationRow;
		MyApplication.alarmRow = alarmRow;
		MyApplication.saveAsRow = saveAsRow;

        /* Drawer items' value */
		settingTitle = (TextView) findViewById(R.id.textview_setting_title);
		// These views show the current mode's values, so they are published to MyApplication below
		// for updates from outside this method.
		recordIcon = (ImageView) findViewById(R.id.imageview_setting_record_icon);
        repeatValueText = (TextView) findViewById(R.id.textview_setting_repeat_value);
        timeValueText = (TextView) findViewById(R.id.textview_setting_time_value);
        volumeValueText = (TextView) findViewById(R.id.textview_setting_volume_value);
        idleTimeValueText = (TextView) findViewById(R.id.textview_setting_idle_time_value);
        
        /* Drawer returnButton, rename button & seekBar */
        returnButton = (ImageView) findViewById(R.id.imageview_setting_return);
        returnButton.setOnClickListener(new ReturnClickListener());
        
        renameButton = (ImageView) findViewById(R.id.imageview_setting_rename);
        renameButton.setOnClickListener(new RenameClickListener());
        
        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_setting_volume);
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener());
        // The touch listener works alongside the change listener, stopping the drawer from taking
        // over horizontal drags on the bar.
        volumeSeekBar.setOnTouchListener(new VolumeTouchListener());
        
        setVolumeAllButton = (ImageView) findViewById(R.id.imageview_setting_set_volume_all);
        setVolumeAllButton.setOnClickListener(new SetVolumeAllClickListener());
        
        /* Continue update static variable */
        MyApplication.drawerLayout = drawerLayout;
        
        // The title view is published under a different name, settingTitle becoming
        // MyApplication.menuTitle.
        MyApplication.menuTitle = settingTitle;
        MyApplication.recordIcon = recordIcon;
        MyApplication.repeatValueText = repeatValueText;
        MyApplication.timeValueText = timeValueText;
        MyApplication.volumeValueText = volumeValueText;
        MyApplication.idleValueText = idleTimeValueText;
        MyApplication.returnButton = returnButton;
        MyApplication.renameButton = renameButton;
        MyApplication.volumeSeekBar = volumeSeekBar;
        MyApplication.volumeAllButton = setVolumeAllButton;
        
        
        // 標籤
        favoritesTab = (TextView) findViewById(R.id.textview_favorites_tab);
        // Both tab labels use this activity as listener; onClick maps their ids to switchTab(0)
        // and switchTab(1).
        favoritesTab.setOnClickListener(this);
        allSoundsTab = (TextView) findViewById(R.id.textview_all_sounds_tab);
        allSoundsTab.setOnClickListener(this);

        // 標籤的背景圖片
        favoritesBackground = (ImageView) findViewById(R.id.imageview_favorites_background);
        allSoundsBackground = (ImageView) findViewById(R.id.imageview_all_sounds_background);
        
		
	}

	
	/**
	 * 設定系統音效
	 * <p>
	 * audioSetting 0：鈴聲 <br>
	 * audioSetting 1：通知聲音 <br>
	 * audioSetting 2：鬧鐘 <br>
	 * 
	 * @param audioSetting
	 */
	final void setAsSystemSound(int audioSetting) {
		// When record mode is selected, the sound already exists as a file and is registered in
		// place; otherwise the bundled raw resource for the current mode is copied out first.
		if (MyApplication.isRecordModeSelected()) {

			this.setSystemSoundFromMediaFile(audioSetting);

		} else {

			this.setSystemSoundFromSdCard(audioSetting);

		}
	}
	

	/**
	 * 顯示時間設定面板
	 */
	private void showRecordTimePicker() {
		
		// The picker opens on the current mode's stored hour and minute from soundList.
		int hour = MyApplication.soundList.getTimeHour();
		int minute = MyApplication.soundList.getTimeMinute();
		
		// The false argument asks the picker for 12-hour display; the chosen time goes to
		// TimeSetListener, which is given this activity.
		RadialTimePickerDialog.newInstance(new TimeSetListener(this), hour, minute, false)
		        .show(getSupportFragmentManager(), "FRAG_TAG_TIME_PICKER");
		
	}
	
	
	/**
	 * 將Raw Resource 設為系統鈴聲
	 * @param audioSetting - 0：鈴聲, 1：通知聲音, 2：鬧鐘
	 */
	private void setSystemSoundFromSdCard(final int audioSetting) {
		
		// Values are filled in two stages: the type flags and title per audioSetting here, then
		// the path, size and other columns after the copy.
		ContentValues values = new ContentValues();
		File extractedRingtoneFile = null;
		
		switch (audioSetting) {
		
		// Ringtone
		case 0:
			
			// Each setting uses its own fixed file name, so ringtone, notification and alarm
			// copies do not overwrite one another.
			extractedRingtoneFile = new File( Environment.getExternalStorageDirectory().getAbsolutePath(), "/media/audio/com.lantebex.chinesenewyear/MyRingtone.mp3" );
			
			// Exactly one of the three type flags is true for each setting.
			values.put( MediaStore.Audio.Media.IS_RINGTONE, true );
	        values.put( MediaStore.Audio.Media.IS_NOTIFICATION, false );
	        values.put( MediaStore.Audio.Media.IS_ALARM, false );
	        values.put( MediaStore.Audio.Media.TITLE, "MyRingtone" );
			break;
		
        // Notification 通知聲音
		case 1:
			
			extractedRingtoneFile = new File( Environment.getExternalStorageDirectory().getAbsolutePath(), "/media/audio/com.lantebex.chinesenewyear/MyNotification.mp3" );
			
			values.put( MediaStore.Audio.Media.IS_RINGTONE, false );
	        values.put( MediaStore.Audio.Media.IS_NOTIFICATION, true );
	        values.put( MediaStore.Audio.Media.IS_ALARM, false );
	        values.put( MediaStore.Audio.Media.TITLE, "MyNotification" );
			break;
		
        // Alarm
		case 2:
			
			extractedRingtoneFile = new File( Environment.getExternalStorageDirectory().getAbsolutePath(), "/media/audio/com.lantebex.chinesenewyear/MyAlarm.mp3" );
			
			values.put( MediaStore.Audio.Media.IS_RINGTONE, false );
	        values.put( MediaStore.Audio.Media.IS_NOTIFICATION, false );
	        values.put( MediaStore.Audio.Media.IS_ALARM, true );
	        values.put( MediaStore.Audio.Media.TITLE, "MyAlarm" );
			break;
		
        // Else
		default:
		
			break;
		}
		
        // Modes 0, 1 and 2 skip the copy; any other mode copies its raw resource into the target
        // file, and a failed copy, already toasted, ends the method before MediaStore is touched.
        if (PlayerSettings.currentMode != 0 &&
        	PlayerSettings.currentMode != 1 &&
        	PlayerSettings.currentMode != 2) {
        	
        	if (!this.copyRawResourceToFile(MyApplication.soundList.getRawResourceId(PlayerSettings.currentMode), extractedRingtoneFile))
        		return;
        }
        
        // SIZE is read after the copy so it matches the written bytes; for a file that does not
        // exist File.length returns 0.
        values.put( MediaStore.MediaColumns.DATA, extractedRingtoneFile.getAbsolutePath() );
        values.put( MediaStore.MediaColumns.MIME_TYPE, "audio/mp3" );
        values.put( MediaStore.MediaColumns.SIZE, extractedRingtoneFile.length() );
        values.put( MediaStore.Audio.Media.ARTIST, getString( R.string.app_name ) );
        values.put( MediaStore.Audio.Media.IS_MUSIC, false );

        ContentResolver contentResolver = getContentResolver();
        
        // getContentUriForPath picks the audio table that matches the file's storage location.
        Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath (extractedRingtoneFile.getAbsolutePath());

        Uri uri = null;
        
        // This switch is on currentMode, not audioSetting: for modes 0, 1 and 2 uri becomes the
        // device's current default ringtone, notification or alarm, and no row is inserted.
        switch (PlayerSettings.currentMode) {

        case 0:

            uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
            break;

        case 1:

            uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
            break;

        case 2:

            uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
            break;

        default:

            // The lookup-then-delete of an existing row with the same DATA path keeps the insert
            // from failing or duplicating when the same file was registered before.
            Cursor existing = contentResolver.query (ringtoneUri, null, MediaStore.MediaColumns.DATA + "=?", new String[] { extractedRingtoneFile.getAbsolutePath() }, null);
            if ( existing != null && existing.getCount() > 0 ) {

                contentResolver.delete (ringtoneUri, MediaStore.MediaColumns.DATA + "=?", new String[] { extractedRingtoneFile.getAbsolutePath() });
            }
            if (existing != null)
            	existing.close();
            // insert returns the new row's Uri, or null if the insert did not happen.
            uri = contentResolver.insert (ringtoneUri, values);
            break;

        }

        // For example, currentMode 7 with audioSetting 2 copies mode 7's resource to MyAlarm.mp3,
        // inserts a row with IS_ALARM true, and sets that row as the default alarm.
        switch (audioSetting) {

        case 0:

            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
            break;

        case 1:

            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
            break;

        case 2:

            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
            break;

        default:
        	
        	break;
        }

        // The toast names the current mode and the type chosen by audioSetting.
        showSetAsSuccessMessage(audioSetting);
		
	}
	
	
	/**
     * 顯示自然聲音重複次數設定對話盒
     */
    private void showRepeatDialog() {

        // The dialog fragment is shown under a fixed tag in the support fragment manager.
        RepeatSelectDialog.newInstance().show (getSupportFragmentManager(), "drawer_repeat_select_dialog");

    }
	
    
    /**
     * Set record or select file as system sound
     * @param audioSetting
     */
    private void setSystemSoundFromMediaFile(int audioSetting) {
    	
    	// Nothing is copied here; the recorded or picked file is registered at its own path.
    	ContentValues values = new ContentValues();
		File extractedRingtoneFile = null;
        String sourcePath = "";
		
		// Modes 3 and 4 take the recording path, with the 3GPP type that matches startRecording's
		// output format, and are not marked as music; modes 5 and 6 take the picked file path with
		// a wildcard audio type and are marked as music.
		switch (PlayerSettings.currentMode) {
		
		case 3:
			
			sourcePath = MyApplication.getRecordPath();
			values.put( MediaStore.Audio.Media.MIME_TYPE, "audio/3gpp" );
	        values.put( MediaStore.Audio.Media.IS_MUSIC, false );
			break;
			
		case 4:
			
			sourcePath = MyApplication.getRecordPath();
			values.put( MediaStore.Audio.Media.MIME_TYPE, "audio/3gpp" );
	        values.put( MediaStore.Audio.Media.IS_MUSIC, false );
			break;
			
		case 5:
			
			sourcePath = MyApplication.getCurrentModeFilePath();
			values.put( MediaStore.Audio.Media.MIME_TYPE, "audio/*" );
	        values.put( MediaStore.Audio.Media.IS_MUSIC, true );
			break;
			
		case 6:
			
			sourcePath = MyApplication.getCurrentModeFilePath();
			values.put( MediaStore.Audio.Media.MIME_TYPE, "audio/*" );
	        values.put( MediaStore.Audio.Media.IS_MUSIC, true );
			break;

		default:
			break;
		
		}
		
		// sourcePath stays empty for modes other than 3 to 6, so the File then points at an
		// empty path.
		extractedRingtoneFile = new File(sourcePath);
		
		// The flags match setSystemSoundFromSdCard, but the file path does not depend on the
		// setting, so setting the same file for a second type replaces its row and the new row
		// carries only the latest type's flag.
		switch (audioSetting) {
		
		// Ringtone
		case 0:
			
			values.put( MediaStore.Audio.Media.IS_RINGTONE, true );
	        values.put( MediaStore.Audio.Media.IS_NOTIFICATION, false );
	        values.put( MediaStore.Audio.Media.IS_ALARM, false );
	        values.put( MediaStore.Audio.Media.TITLE, "MyRingtone" );
			break;
		
        // Notification 通知聲音
		case 1:
			
			values.put( MediaStore.Audio.Media.IS_RINGTONE, false );
	        values.put( MediaStore.Audio.Media.IS_NOTIFICATION, true );
	        values.put( MediaStore.Audio.Media.IS_ALARM, false );
	        values.put( MediaStore.Audio.Media.TITLE, "MyNotification" );
			break;
		
        // Alarm
		case 2:
			
			values.put( MediaStore.Audio.Media.IS_RINGTONE, false );
	        values.put( MediaStore.Audio.Media.IS_NOTIFICATION, false );
	        values.put( MediaStore.Audio.Media.IS_ALARM, true );
	        values.put( MediaStore.Audio.Media.TITLE, "MyAlarm" );
			break;
		
        // Else
		default:
		
			break;
		}
        
        values.put( MediaStore.MediaColumns.DATA, extractedRingtoneFile.getAbsolutePath() );
        // File.length gives 0 for a path that does not exist, such as the empty path left by an
        // unmatched mode.
        values.put( MediaStore.MediaColumns.SIZE, extractedRingtoneFile.length() );
        values.put( MediaStore.Audio.Media.ARTIST, getString( R.string.app_name ) );
        
        ContentResolver contentResolver = getContentResolver();
        Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath (extractedRingtoneFile.getAbsolutePath());
        
        // Same replace-by-path step as in setSystemSoundFromSdCard.
        Cursor existing = contentResolver.query (ringtoneUri, null, MediaStore.MediaColumns.DATA + "=?", new String[] { extractedRingtoneFile.getAbsolutePath() }, null);
        if ( existing != null && existing.getCount() > 0 ) {

            contentResolver.delete (ringtoneUri, MediaStore.MediaColumns.DATA + "=?", new String[] { extractedRingtoneFile.getAbsolutePath() });
        }
        if (existing != null)
        	existing.close();
        
        // Unlike setSystemSoundFromSdCard, a row is inserted for every mode here.
        Uri uri = contentResolver.insert (ringtoneUri, values);

        // The inserted row becomes the system default for the type selected by audioSetting.
        switch (audioSetting) {

        case 0:

            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
            break;

        case 1:

            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, uri);
            break;

        case 2:

            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, uri);
            break;

        default:
        	
        	break;
        }

        showSetAsSuccessMessage(audioSetting);
        
    }
    
    
	/**
	 * 顯示閒置時間設定面板
	 */
	private void showIdleTimePicker() {
		
		// The idle time picker opens on the stored idle hour and minute, and IdleTimeSetListener
		// receives the result.
		int hour = MyApplication.soundList.getIdleTimeHour();
		int minute = MyApplication.soundList.getIdleTimeMinute();
		
		RadialTimePickerDialog.newInstance(new IdleTimeSetListener(this), hour, minute, false)
		        .show(getSupportFragmentManager(), "FRAG_TAG_IDLE_TIME_PICKER");
    }
	
	
	/**
	 * Show "set as ..." success message
	 * @param audioSetting
	 */
	private void showSetAsSuccessMessage(int audioSetting) {
		
		// The mode name comes from soundConfigs at currentMode, which must have an entry with
		// a "name" key.
		String modeName = PlayerSettings.soundConfigs.get( PlayerSettings.currentMode ).get( "name" );
		// Two string fragments surround the type name, giving messages of the form "<mode name>
		// <already> <type name> <already1>".
		String textAlready = getString(R.string.drawer_textview_setting_set_as_already);
		String textAlready1 = getString(R.string.drawer_textview_setting_set_as_already1);
		String mode = "";
		
		switch (audioSetting) {
		
		// Ringtone
		case 0:
			
			mode = getString(R.string.drawer_textview_setting_set_as_ringtone_name); 
			break;
		
        // Notification 通知聲音
		case 1:
			
			mode = getString(R.string.drawer_textview_setting_set_as_notification_name);
			break;
		
        // Alarm
		case 2:
			
			mode = getString(R.string.drawer_textview_setting_set_as_alarm_name);
			break;
		
        // Else
		default:
			break;
		
		}
        
		String noticeMsg = modeName + " " + textAlready + " " + mode + " " + textAlready1;

        // MyToast shows the message with a smiling icon.
        MyToast noticeToast = new MyToast( this );
        noticeToast.show( noticeMsg, R.drawable.icon_smile4 );
		
	}

	
	/**
     * 顯示『五星好評』確認對話盒
     */
    private void showFiveStarsDialog() {

        FiveStarsDialog.newInstance().show (getSupportFragmentManager(), "five_stars_dialog");

    }
    
	
	/**
	 * 從 Activity 傳遞指令給 Mp3PlayerService，讓 Mp3PlayerService 進行對應的動作
	 * @param action 指令編號
	 */
	final void sendServiceAction(int action) {
		// Each call starts the service or delivers to the running one an Intent whose "action"
		// extra holds the code; in this class 1 starts playback, 4 followed by 0 stops it, and
		// quitApp sends 3.
		Intent intent = new Intent(this, Mp3PlayerService.class);
		intent.putExtra("action", action);
		startService(intent);
	}
	
	
	
	/**
	 * 顯示『設為鈴聲』確認對話盒
	 */
	private void showSetRingtoneConfirm() {
    	
        // The mode is read when the dialog is shown; the negative button has no listener, so it
        // only dismisses.
        final int modeIndex = PlayerSettings.currentMode;
        String modeName = PlayerSettings.soundConfigs.get( modeIndex ).get( "name" );
		// The ringtone type name serves as the dialog title and as the end of the question text.
		final String title = getResources().getString( R.string.drawer_textview_setting_set_as_ringtone_name );
        String message = modeName + " " + title;

        // Dialog 顯示
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( title )
		       .setIcon( R.drawable.icon_ready3 )
		       .setMessage( message + " ?" )
		       .setPositiveButton( getResources().getString( R.string.dialog_confirm_yes ), new SetRingtoneConfirmListener(this) )
		       .setNegativeButton( getResources().getString( R.string.dialog_confirm_no ), null )
		       .show();
        
    }
    
    
    /**
     * set notification
     */
	private void showSetNotificationConfirm() {
    	
    	// Same dialog shape as the ringtone confirmation, with the notification type name and
    	// SetNotificationConfirmListener.
    	final int modeIndex = PlayerSettings.currentMode;
        String modeName = PlayerSettings.soundConfigs.get( modeIndex ).get( "name" );
        final String title = getResources().getString( R.string.drawer_textview_setting_set_as_notification_name );
        String message = modeName + " " + title;

        // Dialog 顯示
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( title )
		       .setIcon( R.drawable.icon_ready8 )
		       .setMessage( message + " ?" )
		       .setPositiveButton( getResources().getString( R.string.dialog_confirm_yes ), new SetNotificationConfirmListener(this) )
		       .setNegativeButton( getResources().getString( R.string.dialog_confirm_no ), null )
		       .show();
	}
    
    
    /**
     * show save as confirm
     */
	private void showSaveAsConfirm() {
    	// The save target is built from the mode name, for example a mode named "Drum" saves to
    	// "/everybodys_sound/Drum.mp3" under external storage.
    	final int modeIndex = PlayerSettings.currentMode;
        String modeName = PlayerSettings.soundConfigs.get( modeIndex ).get( "name" );
        String relativePath = "/everybodys_sound/" + modeName + ".mp3";
        
        final File audioFile = new File( Environment.getExternalStorageDirectory().getAbsolutePath(), relativePath );
        // The resource id and target file are fixed when the dialog is shown and handed to
        // SaveAsConfirmListener.
        final int fileResourceId = MyApplication.soundList.getRawResourceId(modeIndex);
        final String title = getResources().getString( R.string.drawer_textview_setting_save_as_name );
        
        String saveAsMessage = getResources().getString( R.string.drawer_textview_setting_save_as_message );
        // The message shows only the folder, not the file name.
        String message = saveAsMessage + "\n" + "/everybodys_sound/" + " ?";

        // Dialog 顯示
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( title )
		       .setIcon( R.drawable.icon_ready4 )
		       .setMessage( message )
		       .setPositiveButton( getResources().getString( R.string.dialog_confirm_yes ),
		       		                         new SaveAsConfirmListener(this, fileResourceId, audioFile))
		       .setNegativeButton( getResources().getString( R.string.dialog_confirm_no ), null )
		       .show();
        
		
	}
	
	
	 /**
     * set alarm
     */
	private void showSetAlarmConfirm() {
    	
    	// Same as the other confirmations, with the alarm type name and SetAlarmConfirmListener.
    	final int modeIndex = PlayerSettings.currentMode;
        String modeName = PlayerSettings.soundConfigs.get( modeIndex ).get( "name" );
        final String title = getResources().getString( R.string.drawer_textview_setting_set_as_alarm_name );
        String message = modeName + " " + title;

        // Dialog 顯示
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( title )
		       .setIcon( R.drawable.icon_ready4 )
		       .setMessage( message + " ?" )
		       .setPositiveButton( getResources().getString( R.string.dialog_confirm_yes ), new SetAlarmConfirmListener(this) )
		       .setNegativeButton( getResources().getString( R.string.dialog_confirm_no ), null )
		       .show();
        
    }
	
	
	
	/**
	 * 初始化 PlayerSettings
	 */
	private void initPlayerSettings() {
		
		// A new PlayerSettings replaces MyApplication.soundList on each onCreate; it then loads
		// stored settings, refreshes sound info and updates views, in that order.
		MyApplication.soundList = new PlayerSettings(this, PlayerSettings.modeConfig);
        
        MyApplication.soundList.loadSettings();
        
        MyApplication.soundList.updateSoundInfo();
        
        MyApplication.soundList.updateViews();
		
	}
	
	
	/**
	 * 顯示『錄製聲音』確認對話盒
	 */
	private void showRecordingDialog() {

		// Yes leads to CheckRecordListener, which receives this activity; No only closes the
		// dialog.
		String title = getResources().getString( R.string.recording_sound_dialog_title );
	    String message = getResources().getString( R.string.recording_sound_dialog_message );

	    AlertDialog.Builder builder = new AlertDialog.Builder( this );
	    builder.setTitle(title)
		       .setIcon( R.drawable.icon_ready2 )
		       .setMessage( message )
		       .setPositiveButton( getResources().getString( R.string.dialog_confirm_yes ), new CheckRecordListener(this) )
		       .setNegativeButton( getResources().getString( R.string.dialog_confirm_no ), null )
		       .show();

	}

	
	/**
	 * [錄製聲音]：開始錄製聲音
	 */
	final void startRecording() {

	    // MediaRecorder needs its setters in this order: audio source, then output format, then
	    // output file and encoder; calling the encoder setter before the format throws
	    // IllegalStateException.
	    mediaRecorder = new MediaRecorder();
	    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		
		String filePath = MyApplication.getRecordPath();
		
		// 先檢查該檔案是否已存在。若是，則要先刪掉它並重新建立一個新的
		deleteExistingFile(filePath);
		
	    // The recording is written to MyApplication.getRecordPath(), the same path
	    // setSystemSoundFromMediaFile registers for modes 3 and 4.
	    mediaRecorder.setOutputFile(filePath);
	    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
	    // The recorder is asked for 44100 Hz sampling and 320000 bit/s encoding.
	    mediaRecorder.setAudioSamplingRate(44100);
	    mediaRecorder.setAudioEncodingBitRate(320000);
	    // A limit of 0 for duration and file size means no limit.
	    mediaRecorder.setMaxDuration(0);
	    mediaRecorder.setMaxFileSize(0L);
	    // Any recorder error ends the recording through stopRecording.
	    mediaRecorder.setOnErrorListener( new RecorderErrorListener() );

	    try {
	    	
	        // If prepare, start or any later step in this block throws, stopRecording releases the
	        // recorder and resets the recording state.
	        mediaRecorder.prepare();
	        mediaRecorder.start();
	        
	        // The recording flags are set only after start succeeded; recordMode remembers which
	        // mode the recording belongs to.
	        MyApplication.isRecordEnabled = true;
	        MyApplication.recordMode = PlayerSettings.currentMode;
	        MyApplication.updateRecordIcon();

	        // The elapsed count starts at 0 before the timer's first run.
	        MyApplication.recordPosition = 0;
	        MyApplication.updateRecordTime();

	        // updateRunnable first runs one second after recording starts.
	        handler.postDelayed(updateRunnable, 1000L);
	        
	        Toast.makeText(this, getResources().getString( R.string.recording_sound_dialog_start_recording ), Toast.LENGTH_LONG).show();
	        
	        // Prevent going to setting page
	        MyApplication.setAllRowsEnabled( false );
	        
	        // 添加到通知列
	        showRecordingNotification();
	        
	    } catch (Exception e) {
	    	
	    	stopRecording();
	    }

	}
	
	
	/**
	 * [錄製聲音]：錄音計時用的 Runnable
	 */
    Runnable updateRunnable = new RecordingTimerRunnable(this);
	
	/**
	 * [錄製聲音]：停止錄製聲音
	 */
	private void stopRecording() {

	    // The null check makes later calls skip the recorder block after the first release, as
	    // happens with onDestroy or the error listener after a stop.
	    if (mediaRecorder != null) {
	    	
	        try {
	            mediaRecorder.stop();
	        } catch (RuntimeException e) {
	            // 錄音未開始或未錄到資料時 stop() 會失敗，仍須釋放
	        }
	        // release runs whether or not stop threw, and the field is cleared so onDestroy does
	        // not stop again.
	        mediaRecorder.release();
	        mediaRecorder = null;
	    }
	    
	    
	    // recordMode -1 means no recording is active.
	    MyApplication.isRecordEnabled = false;
	    MyApplication.recordMode = -1;
	    MyApplication.updateRecordIcon();
	    
	    MyApplication.updateRecordTime();
	    
	    // Removes any pending timer run so the elapsed time stops advancing.
	    handler.removeCallbacks(updateRunnable);
	    

	    // This toast shows on every call, including after a failed start.
	    Toast.makeText(this, getResources().getString( R.string.recording_sound_dialog_stop_recording ), Toast.LENGTH_LONG).show();
	    
	    // Enable setting page
        MyApplication.setAllRowsEnabled( true );
        
        cancelRecordingNotification();

	}
	
	
	/**
     * 顯示『錄音中』通知
     */
    private void showRecordingNotification() {

        // Tapping the notification opens MainActivity; request code 0 and flags 0 are used.
        PendingIntent contentIntent = PendingIntent.getActivity( this, 
        		                                                 0, 
        		                                                 new Intent( this, MainActivity.class ), 
        		                                                 0 );

        // 設定 Notification 點選後要進行動作的 PendingIntent，以及顯示的文字與圖示
        Notification notification = new Notification.Builder( MainActivity.this ).setSmallIcon( R.drawable.image_app_icon ).setAutoCancel( true )
        		                         .setContentTitle( getString( R.string.app_name ) )
        		                         .setContentText( getString( R.string.drawer_textview_setting_record_value_recording ) )
        		                         .setContentIntent( contentIntent ).build();

        // 送出 Notification
        if (notificationManager != null) {
        	
        	// 7777 is the notification id that cancelRecordingNotification must use to remove it.
        	notificationManager.notify(7777, notification);
        }

    }
    
    
    /**
     * Notification - 錄音模式
     */
    final void cancelRecordingNotification() {
    	
    	if (notificationManager != null) {
    		
    		notificationManager.cancel(7777);
    	}

    }

    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The base class call comes first so fragments can also receive their results.
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // MyApplication.selectFileRequestCode is used as the request code for the file chooser started by
	    // SelectFileClickListener.
	    if (requestCode == MyApplication.selectFileRequestCode) {
	        // Only a confirmed pick is handled; a cancelled picker leaves the stored paths as they
	        // were.
	        if (resultCode == RESULT_OK) {
	            //  Uri contains the content-path to the audio file on the device
	            Uri audioFileUri = data.getData();

	            //  Converts the Uri to an absolute path
	            String audioFilePath = getPathFromUri(this, audioFileUri);
	            // an unresolved pick keeps the file selected before
	            if (audioFilePath == null || audioFilePath.length() == 0)
	            	return;
	            
	            // The displayed name is updated before the path is stored.
	            MyApplication.showSelectedFile(MyApplication.getFileName(audioFilePath));
	            
	            // Get current mode
				int currentMode = PlayerSettings.currentMode;
				
				// Only modes 5 and 6 store a picked path; in other modes the name is still shown
				// and saveFilePaths still runs.
				if (currentMode == 5) {
					
					PlayerSettings.soundPath5 = audioFilePath;
					
				} else if (currentMode == 6) {
					
					PlayerSettings.soundPath6 = audioFilePath;
					
				}
				
	            // The paths are saved at once.
	            MyApplication.soundList.saveFilePaths();
	        }
	    }
	}
    
    
	
	/**
     * 載入橫幅廣告
     */
    private void loadBannerAd() {

        // 設定廣告內容
		bannerContainer = (LinearLayout) findViewById(R.id.linearlayout_banner_ad);
		
		// The container stays hidden until BannerAdListener.onAdLoaded shows it.
		bannerContainer.setVisibility(View.INVISIBLE);
    	
    	// Offline the method returns before creating an AdView, so adView stays null and the next
    	// drawer opening tries again.
    	if (!isNetworkAvailable()) {
    		
    		return;
    	}
    	
        // A new AdView replaces the static reference on each call; SMART_BANNER sizes the ad to
        // the screen width.
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdListener( new BannerAdListener() );
        
        
        // Loading is asynchronous; the view is added to the container only when onAdLoaded runs.
        adView.loadAd( buildAdRequest() );
        
        

    }
    
    
    /**
     * 顯示插頁式廣告
     */
    private void showInterstitialAd() {
    	
    	// Interstitial ad.
    	if (MyApplication.interstitialAd != null) {
    		
    		// The listener is attached before the loaded check; if the ad is not loaded yet,
    		// InterstitialAdListener.onAdLoaded shows it once loading finishes.
    		MyApplication.interstitialAd.setAdListener(new InterstitialAdListener());
    		
    		if (MyApplication.interstitialAd.isLoaded()) {
            	
            	MyApplication.interstitialAd.show();
            }
    	}

    }
    
    
    /**
     * 顯示『重新命名』對話盒
     */
    private void showRenameDialog() {

        // RenameDialog is shown as a dialog fragment under the tag "rename_dialog".
        RenameDialog.newInstance().show( getSupportFragmentManager(), "rename_dialog" );

    }
	
	
	/**
     * 顯示離開訊息與確認訊息
     */
	private void showExitDialog() {
    	
        // ExitConfirmListener handles Yes and receives this activity; No only dismisses.
        String title = getResources().getString( R.string.titleExitMessageTitle );
        String message = getResources().getString( R.string.titleExitMessage );

        // Dialog 顯示
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( title )
		       .setIcon( R.drawable.icon_ready2 )
		       .setMessage( message )
		       .setPositiveButton( getResources().getString( R.string.dialog_confirm_yes ), new ExitConfirmListener(this) )
		       .setNegativeButton( getResources().getString( R.string.dialog_confirm_no ), null )
		       .show();

    }
	
	
    /**
	 * 停止播放並重設狀態
	 */
	final void resetPlaybackOnExit() {
		
		// Same state reset and action sequence (4 then 0) as the stop branch of togglePlayback.
		MyApplication.isPlaying = false;
		MyApplication.isStopped = true;
        MyApplication.selectedMode = -1;
        
        sendServiceAction(4);
        sendServiceAction(0);
	}
	
	/**
     * 切換音效的播放與停止
     * 
     */
    final void togglePlayback() {
    	
    	// the play bar starts its sound without a countdown
    	MyApplication.skipCountdown = true;
        
        /**
         * 未播放中、播放結束，開始新的播放
         */
        if (MyApplication.selectedMode == -1) {
        	
        	// A new playback records the play bar sound as both the active and the last mode;
        	// selectedMode of -1 means nothing is playing.
        	MyApplication.selectedMode = MyApplication.playbarSoundId;
            MyApplication.lastMode = MyApplication.playbarSoundId;
        	
        	MyApplication.isPlaying = true;
    		MyApplication.isStopped = false;
        	
    		sendServiceAction(1);
        	
        	
        } else if(MyApplication.selectedMode == MyApplication.playbarSoundId) {
        	
        	/**
        	 * 正在播放中，點擊後，立即停止
        	 */
        	MyApplication.isPlaying = false;
        	MyApplication.isStopped = true;
        	MyApplication.selectedMode = -1;
        	
        	sendServiceAction(4);
        	
            sendServiceAction(0);

        } else {
        	
        	
        	// Another sound is playing, so its id is kept in lastMode and the play bar's sound
        	// restarts with action 4 followed by action 1.
        	MyApplication.lastMode = MyApplication.selectedMode;
        	MyApplication.selectedMode = MyApplication.playbarSoundId;
        	
        	MyApplication.isPlaying = true;
    		MyApplication.isStopped = false;
        	
    		sendServiceAction(4);
    		sendServiceAction(1);
        
        }
        
        
        // Trace with playbarSoundId 3: from selectedMode -1 it sets selectedMode and lastMode to 3
        // and sends 1; tapped again it matches 3 and sends 4 then 0; with mode 5 playing it sets
        // lastMode 5, selectedMode 3 and sends 4 then 1; refreshPlayback runs after each branch.
        MyApplication.refreshPlayback();
    }
    
    /**
     * 顯示『離開程式』對話盒
     */
    private void showExitAppDialog() {

        // The dialog is centred, sized to its content and cancelable; its clicks go to
        // ExitAppDialogClickListener, which receives this activity.
        DialogPlus.newDialog( this )
                                   .setContentHolder( new ViewHolder(R.layout.dialog_exit_app) )
                                   .setGravity( Gravity.CENTER )
                                   .setCancelable( true )
                                   .setContentHeight( LinearLayout.LayoutParams.WRAP_CONTENT )
                                   .setContentWidth( LinearLayout.LayoutParams.WRAP_CONTENT )
                                   .setOnClickListener( new ExitAppDialogClickListener(this) )
                                   .create()
                                   .show();
    }

    
    
    /**
	 * 離開 App
	 */
	private void quitApp() {
    	
		// 播放或計時中則不處理
		if (MyApplication.isCountingDown || MyApplication.isPlaying) {
			
			// While a countdown or playback is active the app is not quit, so onStop with
			// isQuitting set also does nothing then.
			return;
		}
		
    	// Equivalent to sendServiceAction(3).
    	Intent intent = new Intent(this, Mp3PlayerService.class);
        intent.putExtra("action", 3);
        startService(intent);
        
        // Remove notification
        cancelRecordingNotification();

        // Settings are saved first because killProcess ends the process at once, without onPause,
        // onStop or onDestroy.
        if (MyApplication.soundList != null) {
        	
        	MyApplication.soundList.saveAll();
        }

        // Kill current process
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * 取得 AdRequest 物件
     * @return AdRequest 物件
     */
    public AdRequest buildAdRequest() {
    	
        // A default request with no extra options; loadBannerAd uses it for each banner load.
        return new AdRequest.Builder().build();
    }
	    
	public void switchTab(int position){
        // outer shrinks a view from full size to nothing around its centre over 500 ms; inner
        // grows one from nothing to full size.
        ScaleAnimation outer = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        outer.setDuration(500);
        ScaleAnimation inner = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        inner.setDuration(500);

        // Both tabs are reset to the unselected colour and both backgrounds hidden, then only the
        // chosen tab is marked.
        favoritesTab.setTextColor(getResources().getColor(R.color.text_tab_unselected));
        allSoundsTab.setTextColor(getResources().getColor(R.color.text_tab_unselected));

        favoritesBackground.setVisibility(View.INVISIBLE);
        allSoundsBackground.setVisibility(View.INVISIBLE);

        // Positions other than 0 and 1 leave both tabs unselected and the fragment unchanged.
        switch(position){
            case 0:
                // The outgoing background is animated only when switching from the other tab;
                // tapping the current tab again plays only the inner animation.
                if (MyApplication.currentTab == 1) {
                	
                	allSoundsBackground.startAnimation(outer);
                }
                
                favoritesTab.setTextColor(getResources().getColor(R.color.text_tab_selected));

                favoritesBackground.startAnimation(inner);
                favoritesBackground.setVisibility(View.VISIBLE);
                
                // showFragmentForTab updates currentTab only after the check above read the
                // previous tab.
                showFragmentForTab(0);
                break;
                
            case 1:
                if (MyApplication.currentTab == 0) {
                	favoritesBackground.startAnimation(outer);
                }
                
                allSoundsTab.setTextColor(getResources().getColor(R.color.text_tab_selected));

                allSoundsBackground.startAnimation(inner);
                allSoundsBackground.setVisibility(View.VISIBLE);

                showFragmentForTab(1);
                break;
        }
    } 
	
    
    /* Listeners */
    
    class BannerAdListener extends AdListener {
    	
		@Override
		public void onAdClosed() {
			// Code to be executed when the ad is closed.
			super.onAdClosed();
			
		}

		/**
		 * The container is emptied and hidden, but adView stays non-null, so later drawer openings
		 * do not load again.
		 */
		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Code to be executed when an ad request fails.
			super.onAdFailedToLoad(errorCode);
			
			if (bannerContainer != null) {
				
				bannerContainer.removeAllViews();
				bannerContainer.setVisibility(View.INVISIBLE);
			}
			
		}

		@Override
		public void onAdLeftApplication() {
			// Code to be executed when the user has left the app.
			super.onAdLeftApplication();
		}

		@Override
		public void onAdLoaded() {
			// Code to be executed when an ad finishes loading.
			super.onAdLoaded();
			
			// removeAllViews comes first because adView cannot be added while it already has a
			// parent, which would be the case if onAdLoaded ran again.
			if (bannerContainer != null) {
				
				bannerContainer.setVisibility(View.VISIBLE);
				bannerContainer.removeAllViews();
				bannerContainer.addView(adView);
			}
			
		}

		@Override
		public void onAdOpened() {
			// Code to be executed when an ad opens an overlay that
			// covers the screen.
			super.onAdOpened();
			
		}
		
		
	}
    
    
    /**
     * Attached by showInterstitialAd: closing the interstitial starts a banner load, and a
     * finished load shows the interstitial at once.
     */
    class InterstitialAdListener extends AdListener {
    	
		@Override
		public void onAdClosed() {
			// Code to be executed when when the interstitial ad is closed.
			super.onAdClosed();
			// Each close calls loadBannerAd, which creates a new AdView when the network is
			// available.
			loadBannerAd();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Code to be executed when an ad request fails.
			super.onAdFailedToLoad(errorCode);
			
		}

		@Override
		public void onAdLeftApplication() {
			// Code to be executed when the user has left the app.
			super.onAdLeftApplication();
		}

		@Override
		public void onAdLoaded() {
			// Code to be executed when an ad finishes loading.
			super.onAdLoaded();
			MyApplication.interstitialAd.show();
		}

		@Override
		public void onAdOpened() {
			// Code to be executed when an ad opens an overlay that
			// covers the screen.
			super.onAdOpened();
			
		}
		
		
	}
    
    class RenameClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            
            showRenameDialog();
        }

    }
    
    /**
     * Toggles the right-hand drawer through MyApplication.drawerLayout, the same object bindViews
     * stored.
     */
    class ReturnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            
            if (MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {

                // 若抽屜已開，則把它關起來
                MyApplication.drawerLayout.closeDrawers();

            } else {

                // 若抽屜未開，則把它打開來
                MyApplication.drawerLayout.openDrawer(Gravity.RIGHT);
            }
            
        }

    }
    
    class SetVolumeAllClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            
            // Guards against a volume button that was never published to MyApplication.
            if (null == MyApplication.volumeAllButton) {

                return;
            }
            
            // Background icon 1 marks per-sound volume and icon 2 marks volume applied to all
            // sounds.
            if (MyApplication.isVolumeToAll) {

                // 取消套用音量到全部音效
            	MyApplication.volumeAllButton.setBackgroundResource(R.drawable.image_icon_set_volume_all1);
                MyApplication.isVolumeToAll = false;

                Toast.makeText(MainActivity.this, getText(R.string.drawer_volume_set_all_unchecked), Toast.LENGTH_LONG).show();

            } else {

                // 套用音量到全部音效
            	MyApplication.volumeAllButton.setBackgroundResource(R.drawable.image_icon_set_volume_all2);
                MyApplication.isVolumeToAll = true;

                Toast.makeText(MainActivity.this, R.string.drawer_volume_set_all_checked, Toast.LENGTH_LONG).show();
            }
            
        }

    }
    
    /**
     * The record row acts as a stop button while recording; starting needs the confirmation dialog
     * first.
     */
    class RecordClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (MyApplication.isRecordEnabled) {

                stopRecording();

            } else {

                showRecordingDialog();
            }
        }

    }
    
    class TimeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            showRecordTimePicker();
        }

    }
    
    class SaveAsClickListener implements View.OnClickListener{
        
        @Override
        public void onClick(View v) {
            
            showSaveAsConfirm();
            
        }

    }
    
    class RepeatClickListener implements View.OnClickListener{
        
        @Override
        public void onClick(View v) {
            showRepeatDialog();
        }

    }
    
    class IdleTimeClickListener implements View.OnClickListener{
        
        @Override
        public void onClick(View v) {
            showIdleTimePicker();
        }

    }
    
    class AlarmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            
            showSetAlarmConfirm();
            
        }

    }
    
    class RingtoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showSetRingtoneConfirm();
        }

    }
    
    class NotificationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showSetNotificationConfirm();
        }

    }
    
    /**
     * Resets the current settings at once, without a confirmation dialog.
     */
    class DefaultClickListener implements View.OnClickListener{
        
        @Override
        public void onClick(View v) {
            MyApplication.soundList.resetToDefault();
        }

    }
    
    class FiveStarsClickListener implements View.OnClickListener{
        
        @Override
        public void onClick(View v) { 
            
            showFiveStarsDialog();
            
        }
    }
    
    class ContactUsClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) { 
            
            // The message/rfc822 type limits the chooser to email apps; the subject is a fixed
            // phrase followed by the app name in single quotes.
            Intent intent = new Intent(Intent.ACTION_SEND);
            String subject = MainActivity.this.getResources().getString(R.string.email_subjcet_about) + "'" + MainActivity.this.getResources().getString(R.string.app_name) + "'";

            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@app.example" });
            intent.putExtra(Intent.EXTRA_SUBJECT, subject );
            intent.setType( "message/rfc822" );

            // With no app able to handle the intent startActivity throws, and the catch shows a
            // failure toast.
            try {
                MainActivity.this.startActivity( intent );
                
            } catch (Exception e) {
                
                new MyToast(MainActivity.this).show(getString(R.string.link_failed), R.drawable.icon_cry1);
            }
        }
    }
    
    class MoreAppsClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The market: scheme is handled only by an installed app store; without one the catch
            // shows a failure toast.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData( Uri.parse( "market://search?q=pub:Example Apps" ) );

            try {
                MainActivity.this.startActivity( intent );
                
            } catch (Exception e) {
                
                new MyToast(MainActivity.this).show(getString(R.string.link_failed), R.drawable.icon_cry1);
            }
            
        }

    }
    
    class QuitClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            
            showExitDialog();
        }

    }
    
    class SelectFileClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            CharSequence titleString = getText(R.string.drawer_setting_select_file_chooser_title);

            // The picker lists external audio items; the result comes back to onActivityResult
            // under MyApplication.selectFileRequestCode.
            Intent chooserIntent = Intent.createChooser(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), titleString);
            startActivityForResult(chooserIntent, MyApplication.selectFileRequestCode);
            
        }

    }
    
    class DrawerStateListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerOpened(View drawerView) {
            
            // Unlocking while open lets the user swipe the drawer closed.
            MyApplication.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            
            if (adView == null) { // 第一次抽屜動作，則將廣告初始化
            	
            	loadBannerAd();
            }
            
        }

        @Override
        public void onDrawerClosed(View drawerView) {

            // Settings are saved on each drawer close, before the drawer is locked again.
            MyApplication.soundList.saveSettings();
            
            // 鎖定側邊抽屜選單
        	MyApplication.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            
            // The spin animation thread starts only when volume-to-all is on;
            // SpinAnimationRunnable receives this listener, not the activity.
            if (MyApplication.volumeAllButton != null && MyApplication.isVolumeToAll) {

                Thread spinThread = new Thread(new SpinAnimationRunnable(this));
                spinThread.start();
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

    }

    class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
            
            // A progress of 0 is stored as 1, so the stored volume is never 0; the method also
            // runs for progress set from code, not only for user drags.
            if (progress == 0) {

                progress = 1;
            }

            MyApplication.soundList.setVolume( progress );

            // The live volume changes only during a countdown or playback, and only when the
            // playing mode is the one shown in the drawer or volume-to-all is on.
            if ( ( MyApplication.isCountingDown || MyApplication.isPlaying ) &&
            		  ( (MyApplication.selectedMode == PlayerSettings.currentMode) || MyApplication.isVolumeToAll ) ) {

                // Progress is scaled by 100, so a progress of 40 gives 0.4f.
                float volume = progress / 100.0f;

                // 播放時才要調整音量
                if (Mp3PlayerService.mediaPlayer != null && MyApplication.isPlaying) {

                	// applyVolume runs only while playing with a player; during a countdown only
                	// volumeScale below is updated.
                	Mp3PlayerService.applyVolume(volume);
                }

                // 改變音量比例
                Mp3PlayerService.volumeScale = volume;
            }
            
        }

        @Override
        public void onStartTrackingTouch( SeekBar seekBar ) {
        }

        @Override
        public void onStopTrackingTouch( SeekBar seekBar ) {
        }

    }
    
    class VolumeTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            {
                // Disallow the parent to intercept touch events.
                view.getParent().requestDisallowInterceptTouchEvent(true);

                break;
            }

            case MotionEvent.ACTION_UP:
            {
                // Allow the parent to intercept touch events.
                view.getParent().requestDisallowInterceptTouchEvent(false);

                break;
            }

            }

            // Handle Seekbar touch events.
            view.onTouchEvent(event);
            // The seek bar has already handled the event above, and returning true stops it being
            // passed on.
            return true;
            
        }

    }
    
    class RecorderErrorListener implements MediaRecorder.OnErrorListener {

        @Override
        public void onError( MediaRecorder mr, int what, int extra ) {
            
            // Any recorder error ends the recording and restores the rows and icon through
            // stopRecording.
            stopRecording();
        }
        
    }
    

    @Override
	public void onBackPressed() {
    	
    	
    	// 若抽屜已開，則把它關起來
	    if (MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
	    	
	        MyApplication.drawerLayout.closeDrawers();
	
	    } else {
	    	
	    	showExitAppDialog();
	    }
    	
	}
    
    @Override
    public void onClick(View v) {

        // Only the two tab label ids are handled; other views have their own listeners.
        switch (v.getId()) {

        // Call to tab switch method
        // 呼叫標籤切換的方法
        case R.id.textview_favorites_tab:
            switchTab(0);
            break;

        case R.id.textview_all_sounds_tab:
            switchTab(1);
            break;
        }

    }
    
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Content and PlayerSettings are set up before any view binding.
		super.onCreate(savedInstanceState);
        
		
		/* 初始化以及事件監聽 */
		setContentView(R.layout.activity_main);

        // 建立 PlayerSettings 物件
		initPlayerSettings();
        
        // Get fragment manager
        fragmentManager = getSupportFragmentManager();
		
        // The system managers are fetched before bindViews because it calls isNetworkAvailable.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// 綁定所有必要的 UI Component & Listener
        bindViews();
        
        // Switch tab
        switchTab(0);
        
        // Interstitial ad
        showInterstitialAd();
        
        // StartupHelper is built with this activity and the instance is not kept.
        new StartupHelper(MainActivity.this);

	}

	@Override
	protected void onDestroy() {
		
		// adView is static, so it is destroyed and nulled here; a new activity instance then
		// creates its own on first drawer opening.
		if (adView != null) {
    			
			adView.destroy();
			adView = null;
		}
		
		// A running recording is stopped, which releases the recorder and cancels its
		// notification.
		if (mediaRecorder != null) {
			
			stopRecording();
		}
		
		super.onDestroy();
		
        // Remove notification
        cancelRecordingNotification();

	}
	
	@Override
	protected void onPause() {
		
        /* 暫停廣告(if exists) */
        if (adView != null) {
            
            // Ads are paused before the base class call and resumed in onResume.
            adView.pause();
        }
        
		super.onPause();
		
		// isStopped is true only when playback is not active, so action 4 is sent on pause only in
		// that state.
		if (MyApplication.isStopped) {
			
			// Action 4 is sent to the service when the activity pauses while playback is stopped.
			sendServiceAction(4);
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
        // 提高執行緒優先權
        android.os.Process.setThreadPriority(-15);
		
        // 恢復廣告(if exists)
        if (adView != null) {
            
            adView.resume();
        }
        
        // Both flags are cleared each time the activity returns to the foreground, so a quit
        // requested before leaving is cancelled by coming back.
        MyApplication.isQuitting = false;
        MyApplication.isStopping = false;
	}

	@Override
	protected void onStop() {
		
		super.onStop();
		// onStop quits the app only when isQuitting is set; onResume clears it.
		if (MyApplication.isQuitting) {
			
			// quitApp can still return early if a countdown or playback is active.
			this.quitApp();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    
		super.onWindowFocusChanged(hasFocus);
        
	    // When focus returns and nothing is playing, the play bar name is refreshed for
	    // playbarSoundId.
	    if (hasFocus && playBar != null && !MyApplication.isPlaying) {
	    	
	        MyApplication.updatePlaybarName( MyApplication.playbarSoundId );
	    }
	}
	
}
