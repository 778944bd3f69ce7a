/*
 * Plays the chosen sound as a started service, after an optional countdown, and keeps the
 * notification and list-row labels updated. Action 1 in onStartCommand loads the config for
 * MyApplication.selectedMode into static fields. It then either sends message 1 to ServiceHandler
 * at once or schedules CountdownTask. Message 1 calls startPlayByType, which picks a source by
 * playType. Prepared listeners set the volume, start the player and start ProgressTask. Completion
 * listeners either spend a repeat by rerunning the idle countdown or playlist, or reset state and
 * stop the service. Player, timing and volume state live in static fields that the tasks and app
 * classes read directly.
 */
package com.lantebex.myservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lantebex.chinesenewyear.R;
import com.lantebex.myapp.MyToast;
import com.lantebex.myapp.MainActivity;
import com.lantebex.myapp.MyApplication;
import com.lantebex.myapp.PlayerSettings;

import java.util.Collections;

public class Mp3PlayerService extends Service {
	/**
	 * Single shared player. The start paths release the previous one before assigning a new
	 * instance, and CountdownTask and ProgressTask use it directly.
	 */
	public static MediaPlayer mediaPlayer;
	public static AudioManager audioManager;
	public static String totalTimeText="00:00";
	public static String currentTimeText="00:00";//保存闹钟剩余时间
	/**
	 * Key into PlayerSettings.soundConfigs, copied from selectedMode by loadSoundInfo. When
	 * isPlaybackModeSet is true it selects the source in startPlayByType.
	 */
	public static int playType=-1;
	/**
	 * Shown in the notification by updateNotification.
	 */
	public static String soundName = "";
	public static String soundFile = "";//当前正在播放的声音
	/**
	 * Remaining extra plays after the current one. A value of -1 means repeat until stopped, and
	 * is turned into 999999999 when a track ends.
	 */
	public static int repeatCount = 0;//播放次数
	/**
	 * Milliseconds. CountdownTask subtracts 1000 per tick and acts once the value is no longer
	 * above zero.
	 */
	public static int remainingTime = 1;//保存闹钟剩余时间
	/**
	 * Gap in ms between repeats, taken from the config's idle seconds. startCountdown and
	 * playBombTick copy it into remainingTime.
	 */
	public static int idleTime = 0;
	/**
	 * Fraction of the maximum stream volume, computed as config percent / 100, e.g. "80" gives
	 * 0.8.
	 */
	public static float volumeScale = 1.0f;
	/**
	 * Stream volume captured when the first play starts, restored by resetPlayerState or
	 * stopPlayback; -1 while there is nothing to restore.
	 */
	public static int savedVolume =-1 ;//音量回复的值
	public static int currentVolume =0 ;//保存音量以便app内调整
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Read once in onCreate together with audioManager.
	 */
	public static int maxVolume = 0;
	NotificationManager notificationManager;
	private RemoteViews remoteViews;
	private Notification notification;
	/**
	 * Created in onCreate, so it uses the looper of the thread that created the service.
	 * ServiceHandler handles messages 0, 1 and 2.
	 */
	Handler handler;//处理阻塞UI的事件
	Runnable countdownRunnable;
	/**
	 * Pop effect shared by both counter labels: it scales from 0.8x to 1.2x around the view
	 * centre.
	 */
	private ScaleAnimation scaleAnimation = new ScaleAnimation(0.8F, 1.2F, 0.8F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
	private BroadcastReceiver stopReceiver;
	Runnable progressRunnable;
	
	
	public Mp3PlayerService() {
	}
	//更新notification显示内容
    private void updateNotification(){
	
		// remoteViews is the same object passed to the builder in createNotification, so the build
		// below carries the new name.
		if (remoteViews!=null) remoteViews.setTextViewText(R.id.textview_remoteview_sound_name,soundName);

		notification=notificationBuilder.build();	
		// FLAG_NO_CLEAR keeps the entry from being removed by a clear-all.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// Posts only while playback is active and the stop button has not set isStopping;
		// otherwise the existing notification is left as it is.
		if (notificationManager!=null&&(notification !=null&!MyApplication.isStopped)&&!MyApplication.isStopping) {

		    notificationManager.notify(8888, notification);
		}

	}
	@Override
	public void onCreate() {
        super.onCreate();
		// These fields are static, so a later service instance reuses the manager and maxVolume
		// from the first.
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		registerStopReceiver();
	    createNotification();
		initHandler();
		initCountdownRunnable();
		initProgressRunnable();
		// A partial wake lock keeps the CPU running, so countdown ticks still fire with the screen
		// off. It is released in onDestroy or on a null start intent.
		acquireWakeLock();
    }

	/**
	 * Receives the ACTION_STOP_PLAY broadcast that createNotification wires to the notification's
	 * close button.
	 */
	private void registerStopReceiver() {
		IntentFilter filter = new IntentFilter();  
		filter.addAction("ACTION_STOP_PLAY");
		stopReceiver= new StopPlayReceiver(this);
		this.registerReceiver(stopReceiver, filter);
	}

	private void initHandler() {
		if (handler==null) {
            handler=new ServiceHandler(this);
        }
	}

	/**
	 * The null check keeps a single CountdownTask per service, so removeCallbacks in stopCountdown
	 * matches the instance that was posted.
	 */
	private void initCountdownRunnable() {
		if (countdownRunnable==null){
            countdownRunnable=new CountdownTask(this);
        }
	}
	/**
	 * Resolves a media Uri to a file path through its DATA column. Any exception yields an empty
	 * string, which the play methods then pass to MyApplication.fileExists.
	 */
	private String getFilePathFromUri(Context context, Uri uri){
		Cursor cursor = null;
		try {
			String[] projection = { MediaStore.Audio.Media.DATA };
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
			// Only the first row is read. An empty result makes getString throw, and the catch
			// turns that into an empty string.
			cursor.moveToFirst();
			return cursor.getString(columnIndex);
		} catch (Exception e) {
			// Eat it
			return "";
		}finally{
			if(cursor != null) cursor.close();
		}
	}
	
	
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
		super.onDestroy();

		if (mediaPlayer != null) mediaPlayer.release();
		if (stopReceiver != null){
			unregisterReceiver(stopReceiver);
		}
		releaseWakeLock();

        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	
    	
		// Raises this thread's priority; on Android, lower values are more favourable.
		android.os.Process.setThreadPriority(-15);

		//用户桌面已杀该服务
		if (intent == null) {
			cancelNotification();
			releaseWakeLock();
			stopSelf();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		int controlAction = intent.getIntExtra("action", 0);

        switch (controlAction) {
		case 0://停止
			stopPlayback();
			break;
		case 1://开始
			// Cleared first so that ProgressTask and updateProgressInfo ignore the position until
			// the new player reports prepared.
			MyApplication.isPrepared = false;
			// Cancels any running countdown and releases the old player before the settings are
			// replaced.
			stopCountdown();

			loadSoundInfo();
			// A zero delay in pending mode becomes one hour, i.e. 3600000 ms.
			if(remainingTime == 0&&MyApplication.pendingMode == 1)remainingTime = 3600*1000;//pending闹钟
			// skipCountdown forces immediate playback, overriding both the configured and the
			// pending delay.
			if(MyApplication.skipCountdown) remainingTime = 0;
			if(remainingTime == 0){
				currentTimeText = MyApplication.formatDuration(remainingTime);
				currentTimeText = getResources().getText(R.string.listview_item_counter_time_playing).toString();
				// Message 1 makes the handler call startPlayByType on its next turn.
				handler.obtainMessage(1, currentTimeText).sendToTarget();//回调startPlayByType()
				
			}else{
				// In pending mode the sound starts now and the countdown runs alongside it.
				// CountdownTask fades the sound over the last ten seconds and stops it at zero.
				if(MyApplication.pendingMode == 1) startPlayByType();
				handler.postDelayed(countdownRunnable, 1000);
				MyApplication.isCountingDown=true;
			}

			break;
		case 3://退出
			stopSelf();	
			break;
		case 4://拔出耳机
			cancelNotification();			
		// Case 4 falls through to default, which only breaks.
		default:
			break;
		}	

        return super.onStartCommand(intent, flags, startId);
        
    }
	/**
	 * Copies the config map for selectedMode into static fields, converting seconds to ms and
	 * percent to a fraction. For example, time "30", idle "5" and volume "80" give remainingTime
	 * 30000, idleTime 5000 and volumeScale 0.8. A missing or non-numeric entry makes the parse
	 * calls throw.
	 */
	private void loadSoundInfo() {
		
		playType = MyApplication.selectedMode;
		soundName = PlayerSettings.soundConfigs.get(playType).get("name");
		soundFile = PlayerSettings.soundConfigs.get(playType).get("file");
		repeatCount = Integer.parseInt(PlayerSettings.soundConfigs.get(playType).get("repeat"));
		repeatCount = MyApplication.soundList.adjustRepeatCount(repeatCount);
		remainingTime = Integer.parseInt(PlayerSettings.soundConfigs.get(playType).get("time")) * 1000;
		// mm:ss only covers under an hour; 3600000 ms formats as "00:00".
		totalTimeText = MyApplication.formatDuration(remainingTime);
		idleTime = Integer.parseInt(PlayerSettings.soundConfigs.get(playType).get("idle")) * 1000;
		volumeScale = Float.parseFloat(PlayerSettings.soundConfigs.get(playType).get("volume")) / 100;
		
	}
	/**
	 * Sets the music stream to volumeScale of its maximum, rounding down but never to 0. With max
	 * 15, a scale of 0.5 gives 7, and 0.05 gives 0, which becomes 1.
	 */
	@SuppressWarnings("deprecation")
	public static void applyVolume(float  volumeScale) {
		currentVolume = (int) (maxVolume * volumeScale);
		if (currentVolume == 0) currentVolume = 1;

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		
	}
    
	/**
	 * Handles a source that cannot be played. It shows a toast, sends message 0 so the handler
	 * cancels the countdown and shows the stop text, refreshes the rows, resets player state and
	 * stops the service.
	 */
	private void showErrorAndStop(int errorMessage) {
		MyToast toast = new MyToast(this);
		toast.show(getResources().getString(errorMessage), R.drawable.icon_cry1);
		handler.obtainMessage(0, getResources().getString(R.string.special_sound_play_stop)).sendToTarget();
		MyApplication.refreshSettingsRows();
		MyApplication.updateIdleRowState();
		cancelNotification();	
		resetPlayerState();
		stopSelf();

		return;
			
	}
	/**
	 * Refreshes the notification, then writes the text into the counter label of each list row
	 * view that is set (tab 0 and tab 1) with a 200 ms pop animation.
	 */
	void updateCounterDisplay(String displayText) {
		updateNotification();
		if (MyApplication.playingViewTab0!=null) 
		{	
			TextView tv = (TextView)(MyApplication.playingViewTab0.findViewById(R.id.textview_listview_item_counter_time));
			tv.setText(displayText);
			scaleAnimation.setDuration(200);
			scaleAnimation.setFillAfter(false);//恢复初始状态
			tv.setAnimation(scaleAnimation);
			tv.startAnimation(scaleAnimation);
		}
		if (MyApplication.playingViewTab1!=null) 
		{	TextView tv = (TextView)(MyApplication.playingViewTab1.findViewById(R.id.textview_listview_item_counter_time));
			tv.setText(displayText);
			scaleAnimation.setDuration(200);
			scaleAnimation.setFillAfter(false);//恢复初始状态
			tv.setAnimation(scaleAnimation);
			tv.startAnimation(scaleAnimation);
		}
	}
	private void releasePlayer() {
		if (mediaPlayer!=null) mediaPlayer.release();
	}
	
	    
	/**
	 * Puts the stream back to the saved level and clears the marker, so later calls change nothing
	 * until a new level is saved.
	 */
	private void restoreSavedVolume() {
		if (savedVolume >= 0) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,0);
		savedVolume = -1;
	}

	private void applyStartVolume(float volumeScale) {
		// Saves the user's volume once, before the first play sets the app's, so it can be
		// restored after playback.
		if (savedVolume < 0) savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		applyVolume(volumeScale);
		mediaPlayer.setVolume( 100, 100);
	}
	/**
	 * Also releases the player, so a new countdown or start never overlaps a previous sound.
	 * isCountingDown records that a countdown callback is pending.
	 */
	final void stopCountdown() {
		releasePlayer();

		if (MyApplication.isCountingDown) {
			handler.removeCallbacks(countdownRunnable);
			MyApplication.isCountingDown=false;
		}

	}
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Nulling the field lets acquireWakeLock create a new lock later. The lock is not
	 * reference-counted, so one release drops it.
	 */
	private void releaseWakeLock(){
		if (wakeLock!=null) {
			wakeLock.release();
			wakeLock=null;
		}
	
	}
	
	/**
	 * Starts the idle gap before the next repeat. It loads idleTime into remainingTime, then
	 * either sends message 1 at once for a zero gap or schedules CountdownTask.
	 */
	private void startCountdown() {
		stopCountdown();
		remainingTime = idleTime;
		currentTimeText = MyApplication.formatDuration(remainingTime);
		
		if (remainingTime != 0) updateCounterDisplay(currentTimeText);
		if (remainingTime == 0) {//idle
			currentTimeText = getResources().getText(R.string.listview_item_counter_time_playing).toString();
			handler.obtainMessage(1, currentTimeText).sendToTarget();
		}else {
			handler.postDelayed(countdownRunnable, 1000);
			MyApplication.isCountingDown=true;
			
		}
		
	}
	/**
	 * Returns the UI and flags to the idle state after playback ends or fails. It restores the
	 * play icon, duration text and background on the matching row, clears the flags, sets
	 * selectedMode to -1 and restores the volume.
	 */
	private void resetPlayerState() {
		releasePlayer();
		
		// The row test compares the row's tag with selectedMode, so it has to run before
		// selectedMode is set to -1 below.
		if (MyApplication.playingViewTab0 != null)if ((Integer)MyApplication.playingViewTab0.getTag() == MyApplication.selectedMode){
			((ImageView)MyApplication.playingViewTab0.findViewById(R.id.click_play)).setBackgroundResource(R.drawable.image_icon_music_play);
			((TextView)MyApplication.playingViewTab0.findViewById(R.id.textview_listview_item_counter_time)).setText(MyApplication.lastDurationText);
			MyApplication.playingViewTab0.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.listveiw_background_color_normal));
		}
		if (MyApplication.playingViewTab1 != null)if ((Integer)MyApplication.playingViewTab1.getTag() == MyApplication.selectedMode){
			((ImageView)MyApplication.playingViewTab1.findViewById(R.id.click_play)).setBackgroundResource(R.drawable.image_icon_music_play);
			((TextView)MyApplication.playingViewTab1.findViewById(R.id.textview_listview_item_counter_time)).setText(MyApplication.lastDurationText);
			MyApplication.playingViewTab1.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.listveiw_background_color_normal));
		}
		if (MyApplication.playingButton != null) MyApplication.playingButton.setBackgroundResource(R.drawable.image_icon_music_play);
		if (MyApplication.playingTimeText != null) MyApplication.playingTimeText.setText(MyApplication.lastDurationText);
		MyApplication.isPlaying = false;//停止播放
		MyApplication.isStopped = true;
		MyApplication.selectedMode = -1;
		//收尾工作
		restoreSavedVolume();
		MyApplication.isBombTicking = false;
		MyApplication.updatePlayButton();
	}
	

	/**
	 * cancelAll removes every notification this app has posted, not only id 8888.
	 */
	final void cancelNotification(){
		if (notificationManager != null) notificationManager.cancelAll();

	}
	/**
	 * Full manual stop that clears the notification, countdown, progress, player, volume and
	 * flags, then stops the service. Unlike the end of onTrackFinished, it does not call
	 * resetPlayerState, so selectedMode and the row icons are not changed here.
	 */
	final void stopPlayback() {
		cancelNotification();

		stopCountdown();
		updateCounterDisplay(MyApplication.lastDurationText);//显示结束时间
		// resetProgress acts only while isTrackPlaying is true, so it must run before that flag is
		// cleared below.
		resetProgress();
		releasePlayer();
		restoreSavedVolume();
		MyApplication.stopSpinAnimation();
		MyApplication.isBombTicking=false;
		MyApplication.isTrackPlaying=false;
		MyApplication.isCountingDown=false;
		stopSelf();
		
	}
	/**
	 * Runs when a track ends, or when the countdown runs out in pending mode. It fills the
	 * progress to the total, then either spends one repeat by starting the idle countdown or ends
	 * the session. For example, repeatCount 2 gives two more plays, each after idleTime; pending
	 * mode forces 0, so it ends now.
	 */
	final void onTrackFinished() {
		MyApplication.elapsedMillis=MyApplication.totalMillis;
		MyApplication.updateProgressText();
		MyApplication.isTrackPlaying=false;

		if(MyApplication.pendingMode == 1) repeatCount = 0;//连续播放，不需要循环了
		// The large count makes playback effectively endless while still counting down through the
		// same branch.
		if(repeatCount == -1) repeatCount = 999999999;//绝对不会绝对播放完，除非手动停止

		//剩余播放次数大于0次
		if (repeatCount > 0){
			repeatCount--;

			startCountdown();
		}else{
			resetPlayerState();
			MyApplication.refreshSettingsRows();
			MyApplication.updateIdleRowState();
			cancelNotification();		
			stopSelf();
			MyApplication.stopSpinAnimation();
		}
	}
	
	class CompletionListener implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {

			onTrackFinished();
			return;

		}
	}
	/**
	 * Starts the bomb tick with no completion listener. The sound restarts on each CountdownTask
	 * tick while isBombTicking is set, and through startPlayByType when the countdown runs out
	 * outside pending mode.
	 */
	private void playBombTick() {
		mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bomb_tick);
		mediaPlayer.setOnPreparedListener(new PreparedListener());
		// Drops any pending tick before rescheduling below, so only one countdown chain runs.
		handler.removeCallbacks(countdownRunnable);
		// The bomb test reuses the idle countdown; CountdownTask replays the tick each second
		// while isBombTicking is set.
		remainingTime = idleTime;
		currentTimeText = MyApplication.formatDuration(remainingTime);

		updateCounterDisplay(currentTimeText);
		handler.postDelayed(countdownRunnable, 1000);
		MyApplication.isCountingDown = true;

	}
		

	/**
	 * Plays the system default ringtone once. The Uri must resolve to an existing file; otherwise
	 * the error toast is shown and the service stops.
	 */
	private void playDefaultRingtone() {
		Uri uri;
		uri = RingtoneManager.getActualDefaultRingtoneUri(Mp3PlayerService.this, RingtoneManager.TYPE_RINGTONE);

		boolean fileExist;
		// This lookup runs before the null check below. A null uri ends in the lookup's catch.
		fileExist = MyApplication.fileExists(getFilePathFromUri(this, uri));

		
		if (uri == null||!fileExist) 
		{
			showErrorAndStop(R.string.special_sound_fake_ringtone_no_ringtone_found);
			return;
		}else {

			try {
			    mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);
			    mediaPlayer.setLooping(false);
				mediaPlayer.setOnPreparedListener(new PreparedListener());
				mediaPlayer.setOnCompletionListener(new CompletionListener());
				mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener());


			} catch (Exception e){

				showErrorAndStop(R.string.sound_play_exception);
				
			}
		}

	}
	/**
	 * Same flow as playDefaultRingtone, but for the default notification sound and without a seek
	 * listener.
	 */
	private void playDefaultNotification() {
		Uri uri;
		uri = RingtoneManager.getActualDefaultRingtoneUri(Mp3PlayerService.this, RingtoneManager.TYPE_NOTIFICATION);

		boolean fileExist;
		fileExist = MyApplication.fileExists(getFilePathFromUri(this, uri));

		if (uri == null||!fileExist) 
		{
			showErrorAndStop(R.string.special_sound_fake_ringtone_no_notification_found);
			return;
		}else {
			try {
				mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);
				mediaPlayer.setLooping(false);
				mediaPlayer.setOnPreparedListener(new PreparedListener());
				mediaPlayer.setOnCompletionListener(new CompletionListener());

			} catch (Exception e) {
				showErrorAndStop(R.string.sound_play_exception);
				return;
			}
		}

	}
	/**
	 * Same flow as playDefaultRingtone, but for the default alarm sound.
	 */
	private void playDefaultAlarm() {
		Uri uri;
		uri = RingtoneManager.getActualDefaultRingtoneUri(Mp3PlayerService.this, RingtoneManager.TYPE_ALARM);
		boolean fileExist;
		fileExist = MyApplication.fileExists(getFilePathFromUri(this, uri));

		if (uri == null||!fileExist) 
		{
			showErrorAndStop(R.string.special_sound_fake_ringtone_no_alarm_found);
			return;
		}else {
			try {
				mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);
				mediaPlayer.setLooping(false);
				mediaPlayer.setOnPreparedListener(new PreparedListener());
				mediaPlayer.setOnCompletionListener(new CompletionListener());
				mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener());

			} catch (Exception e) {
				showErrorAndStop(R.string.sound_play_exception);

			}
		}

	}
	/**
	 * Starts playback once the player is ready. It applies the start volume, reads the duration
	 * for the progress text, starts the player and spin animation, and begins ProgressTask
	 * polling.
	 */
	class PreparedListener implements MediaPlayer.OnPreparedListener{
		@Override
		public void onPrepared(MediaPlayer mp) {
			MyApplication.isPrepared=true;
			applyStartVolume(volumeScale);
			
			updateProgressInfo();//获取文件和播放百分比显示
			
			mediaPlayer.start();
			
			MyApplication.startSpinAnimation();
			
			handler.post(progressRunnable);

			//如果是绝对闹钟或测试
			if (playType == 9999) MyApplication.isBombTicking = true;
			MyApplication.isTrackPlaying = true;
			
		}
	}
	/**
	 * Treats a completed seek as the end of the track: it stops and releases the player, then
	 * continues with onTrackFinished.
	 */
	class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener{

	    @Override
	    public void onSeekComplete(MediaPlayer mp) {
			mediaPlayer.stop();
			mediaPlayer.release();
			onTrackFinished();
			
			
			
	    }

	  }
	
	/**
	 * Builds the notification layout once per service. The app icon and sound name open
	 * MainActivity, and the close button broadcasts ACTION_STOP_PLAY. Only updateNotification
	 * posts it.
	 */
	private void createNotification() {
		remoteViews = new RemoteViews(getPackageName(),R.layout.remoteview_notification);
		// 编制intent以启动主Activity
		// launched by clicking on the app icon
		Intent msgIntent = new Intent(this, MainActivity.class);
		// Both click targets use request code 0 and an equal Intent, so they resolve to one shared
		// PendingIntent that FLAG_UPDATE_CURRENT updates.
		remoteViews.setOnClickPendingIntent(R.id.imageview_remoteview_app_icon,PendingIntent.getActivity(this, 0, msgIntent,
				PendingIntent.FLAG_UPDATE_CURRENT));
		// launched by clicking on notification
		remoteViews.setOnClickPendingIntent( R.id.textview_remoteview_sound_name,PendingIntent.getActivity(this, 0, msgIntent,
				PendingIntent.FLAG_UPDATE_CURRENT));

		// 此intent是用于停止service的按钮
		Intent stopIntent = new Intent("ACTION_STOP_PLAY");
		remoteViews.setOnClickPendingIntent(R.id.imageview_remoteview_close_button,
				PendingIntent.getBroadcast(this, 0,
						stopIntent,
						PendingIntent.FLAG_UPDATE_CURRENT));
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setOngoing(false);
		notificationBuilder.setContent(remoteViews);
		notificationBuilder.setSmallIcon(R.drawable.image_app_icon);
		notification = notificationBuilder.build();
		notification.flags = Notification.FLAG_NO_CLEAR;

	}
	/**
	 * Chooses the sound source. When isPlaybackModeSet is true, playType selects ringtone,
	 * notification, alarm, recording, file, playlist or bomb tick, and any other type starts
	 * nothing. Otherwise soundFile names a raw resource.
	 */
	final void startPlayByType() {
		if (mediaPlayer != null)mediaPlayer.release();
		
		if (MyApplication.isPlaybackModeSet()) {
			//点击闹钟选择列表右侧喇叭可知
			switch (playType) {
				case 0://首页周边位置默认铃声
					playDefaultRingtone();				
					break;
				case 1://使用默认通知
					playDefaultNotification();
					break;
				case 2://使用默认闹铃
					playDefaultAlarm();
					break;
				case 3://录音
				case 4://自定义录音1
					playRecord();			
					break;
				case 5://idle音乐
				case 6://pending音乐
					playSelectedFile();	
					break;
				case 7: //idle列表循环
				case 8: //pending列表循环
					MyApplication.soundList.preparePlaylist();
					playPlaylist();
					break;		
				case 9999://炸弹测试
					playBombTick();					
					break;	
				default:
					break;
			}
		}else{
			//播放raw资源中的文件
			String id  = soundFile.substring(0, soundFile.length()-4);//去掉".mp3"
			// getIdentifier returns 0 when no raw resource has that name.
			int resourceId = getResources().getIdentifier(id, "raw", getPackageName());

			try {
				mediaPlayer = MediaPlayer.create(getApplicationContext(), resourceId);
				// Loops in pending mode, where the countdown ends it, and when there is no idle
				// gap with endless repeats. Otherwise each play ends and onTrackFinished handles
				// repeats.
				if(MyApplication.pendingMode == 1)//绝对闹钟
				{
					mediaPlayer.setLooping(true);
					//idle 1次pending n次
				}else if (idleTime == 0 && repeatCount == -1) {

					mediaPlayer.setLooping(true);
		        }else{//idle n次pending n次
		        	 
			    	mediaPlayer.setLooping(false);
					
		        }
				mediaPlayer.setOnPreparedListener(new PreparedListener());
				mediaPlayer.setOnCompletionListener(new CompletionListener());
  	
			} 	catch (Exception e) {
				showErrorAndStop(R.string.sound_play_exception);
				
			}
		}
	}
	/**
	 * Plays the recording for the current mode with a new MediaPlayer. The listeners are attached
	 * before prepare(), which blocks until the file is ready, and any failure shows the error and
	 * stops.
	 */
	private void playRecord() {
		String recordPath = MyApplication.getRecordPathForMode();
	 	
		boolean fileExist;

    	fileExist = MyApplication.fileExists(recordPath);   
    	 
    	if (!fileExist){ 
    		showErrorAndStop(R.string.special_sound_record_no_record_file_found);

    		return;
    	}else{
    		try {

    			mediaPlayer = new MediaPlayer(); 
    			mediaPlayer.setDataSource(recordPath);
    	        mediaPlayer.setLooping(false);
    			mediaPlayer.setOnPreparedListener(new PreparedListener());
    			mediaPlayer.setOnCompletionListener(new CompletionListener());
    			mediaPlayer.prepare();	

    		} catch (Exception e)  {
    			showErrorAndStop(R.string.sound_play_exception);
    		}
    	} 		
		
	}
	/**
	 * Same flow as playRecord, but for the file chosen for the current mode.
	 */
	private void playSelectedFile() {
 	
		String soundPath = MyApplication.getSelectedModeFilePath();
	 	
		boolean fileExist;
    	fileExist = MyApplication.fileExists(soundPath);
    	
    	if (fileExist == false) 
    	{
    		showErrorAndStop(R.string.special_sound_select_file_no_file_found);
    		return;
    	}else{
    		try {
    			mediaPlayer = new MediaPlayer(); 
    			mediaPlayer.setDataSource(soundPath);
    	        mediaPlayer.setLooping(false);
    			mediaPlayer.setOnPreparedListener(new PreparedListener());
    			mediaPlayer.setOnCompletionListener(new CompletionListener());
    			mediaPlayer.prepare();	

       			
    		} catch (Exception e)  {
    			showErrorAndStop(R.string.sound_play_exception);
    		}

    	}   
	}
	/**
	 * Restarts the list from index 0. Type 8 first shuffles PlayerSettings.playlist in place, so
	 * each repeat of the list gets a new order.
	 */
	private void playPlaylist() {
		if (playType == 8) Collections.shuffle(PlayerSettings.playlist);
		PlayerSettings.playlistIndex = 0;
    	playPlaylistItem();

	}
	/**
	 * Plays the raw resource at playlistIndex. The playlist listeners are wired so that completion
	 * advances the index instead of calling onTrackFinished.
	 */
	private void playPlaylistItem() {
		if (mediaPlayer != null) mediaPlayer.release();
		String id = MyApplication.soundList.getCurrentTrackResName();
		
		int resourceId = getResources().getIdentifier(id, "raw", getPackageName());

		try {
			mediaPlayer = MediaPlayer.create(getApplicationContext(), resourceId);
			mediaPlayer.setLooping(false);
  			mediaPlayer.setOnPreparedListener(new PlaylistPreparedListener());
			mediaPlayer.setOnCompletionListener(new PlaylistCompletionListener());    

		} 
		catch (Exception e) {

			showErrorAndStop(R.string.sound_play_exception_no_sound);
		}
		
	}
	class PlaylistPreparedListener implements MediaPlayer.OnPreparedListener{
		@Override
		public void onPrepared(MediaPlayer mp) {
			MyApplication.isPrepared=true;
			applyStartVolume(volumeScale);
			updateProgressInfo();
			MyApplication.fileExists(MyApplication.soundList.getCurrentTrackPath()); 
			mediaPlayer.start();
			MyApplication.startSpinAnimation();		
			handler.post(progressRunnable);
			MyApplication.isTrackPlaying=true;
		}
	}
	/**
	 * Advances through the list, then repeats the whole list while repeatCount allows. For
	 * example, 3 tracks with repeatCount 1 play indexes 0, 1, 2, then all three again, then stop.
	 * Pending mode sets 999999999, so the list cycles until stopped.
	 */
	class PlaylistCompletionListener implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			MyApplication.elapsedMillis=MyApplication.totalMillis;
			MyApplication.updateProgressText();
			

    	  	if((PlayerSettings.playlistIndex < PlayerSettings.playlist.size() - 1))
    		{
    	  		PlayerSettings.playlistIndex++;
    	  		playPlaylistItem();
    		}
    	   	else 
    	   	{
    	   		MyApplication.isTrackPlaying = false;
    	   		if(MyApplication.pendingMode == 1) repeatCount = 999999999;
    	   		if(repeatCount == -1) repeatCount = 999999999;//绝对不会绝对播放完，除非手动停止
    	   		
    		  //剩余播放次数大于0次
    		    if (repeatCount > 0){
    		    	repeatCount--;
    		    	playPlaylist();
	   	    	}else{
	   	    		resetPlayerState();
					MyApplication.refreshSettingsRows();
					MyApplication.updateIdleRowState();
					cancelNotification();				
					stopSelf();
					MyApplication.stopSpinAnimation();
	   	    	}
	       	}  	
		}
	}



	/**
	 * Acquires a non-reference-counted partial lock with no timeout, which is held until
	 * releaseWakeLock.
	 */
	private void acquireWakeLock() {
		if (wakeLock==null)  {
			powerManager=(PowerManager) getSystemService(POWER_SERVICE);
			wakeLock=powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "Mp3PlayerService");
    		wakeLock.setReferenceCounted(false);
    		wakeLock.acquire();
		}
	}


	private void initProgressRunnable() {
		if (progressRunnable==null){
            progressRunnable=new ProgressTask(this);
        }	
		
	}
	/**
	 * Copies the duration into totalMillis. The position is read only when a prepared track is
	 * playing; otherwise elapsedMillis keeps its value.
	 */
	private void updateProgressInfo() {

		if (mediaPlayer!=null) {
			MyApplication.totalMillis=mediaPlayer.getDuration();
			if (MyApplication.isTrackPlaying&&MyApplication.isPrepared)MyApplication.elapsedMillis=mediaPlayer.getCurrentPosition();
			MyApplication.updateProgressText();
		}
	}
	/**
	 * Stops the ProgressTask loop and zeroes the elapsed time, but only while isTrackPlaying is
	 * set. Otherwise the loop has already stopped, because it reposts only while that flag holds.
	 */
	private void resetProgress() {
		if (MyApplication.isTrackPlaying){
			handler.removeCallbacks(progressRunnable);
			MyApplication.elapsedMillis=0;
			MyApplication.updateProgressText();

		}
	}
}
