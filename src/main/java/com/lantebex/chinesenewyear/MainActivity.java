/*
 * Runs the sound player's main screen. Two tabs swap a favorites fragment and an all-sounds
 * fragment. A right-hand settings drawer lets the user record from the microphone, pick an audio
 * file, set the time, repeat, idle time and volume, save a bundled sound to storage, and make the
 * current sound the ringtone, notification or alarm. onCreate loads PlayerSettings into
 * MyApplication.soundList, then copies the drawer's views into static MyApplication fields so
 * other classes can refresh them. Most click handlers first ask MyApplication whether an
 * interstitial may be shown and, if so, start a countdown through the static startAdCountdown. The
 * banner ad is built the first time the drawer opens.
 */
package com.lantebex.chinesenewyear;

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
import android.media.MediaRecorder.OnErrorListener;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lantebex.myapp.AllSoundsFragment;
import com.lantebex.myapp.FavoritesFragment;
import com.lantebex.myapp.IdleTimeSetListener;
import com.lantebex.myapp.MyApplication;
import com.lantebex.myapp.MyToast;
import com.lantebex.myapp.PlayerSettings;
import com.lantebex.myapp.TimeSetListener;
import com.lantebex.mydialog.FiveStarsDialog;
import com.lantebex.mydialog.RepeatSelectDialog;
import com.lantebex.myservice.Mp3PlayerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MainActivity extends FragmentActivity implements OnClickListener
{

    /**
     * Static so that startAdCountdown, itself static, can reach it. onCreate fills it through
     * initInterstitialAdWithReload, and the first drawer opening replaces it through
     * initInterstitialAd.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Static and null until the drawer is opened for the first time; onPause, onResume and
     * onDestroy check it for null, and SettingDrawerListener treats null as not yet built.
     */
    public static AdView bannerAdView;
    // 设定
    private LinearLayout recordLayout;
    private LinearLayout selectFileLayout;
    private LinearLayout timeLayout;
    private LinearLayout repeatLayout;
    private LinearLayout idleTimeLayout;
    private LinearLayout defaultLayout;
    private LinearLayout setAsRingtoneLayout;
    private LinearLayout setAsNotificationLayout;
    private LinearLayout setAsAlarmLayout;
    private LinearLayout saveAsLayout;
    private LinearLayout fiveStarsLayout;
    private LinearLayout contactUsLayout;
    private LinearLayout moreAppsLayout;
    private LinearLayout bannerContainer;
    // Title
    private TextView titleText;
    private TextView timeValueText;
    private TextView idleTimeValueText;
    private TextView repeatValueText;
    private TextView volumeValueText;
    private ImageView recordIcon;
    private ImageView returnButton;
    private SeekBar volumeSeekBar;
    private DrawerLayout drawerLayout;

    /**
     * Non-null only between a successful setup in startRecording and the next stopRecording, which
     * releases the recorder and nulls the field; onDestroy tests it to decide whether a recording
     * is still running.
     */
    private MediaRecorder mediaRecorder;

    /**
     * Set in onCreate; both notification helpers check it for null before using it.
     */
    private NotificationManager mNM;

    // fragments
    private TextView favoritesTab;
    private TextView allSoundsTab;
    private ImageView favoritesBackground;
    private ImageView allSoundsBackground;

    /**
     * Replaced by a new instance on every switchFragment call, so it holds the fragment last shown
     * for this tab.
     */
    private FavoritesFragment favoritesFragment;
    /**
     * Replaced by a new instance on every switchFragment call, like favoritesFragment.
     */
    private AllSoundsFragment allSoundsFragment;
    private FragmentManager fragmentManager;
    /**
     * Static so that the static isNetworkAvailable can use it. It is set near the end of onCreate,
     * and isNetworkAvailable dereferences it without a null check, so that method must not run
     * before then.
     */
    private static ConnectivityManager connectivityManager;

    // Handler
    Handler uiHandler = new Handler();

    /**
     * Posted on uiHandler one second after recording starts and removed in stopRecording; its
     * per-tick work lives in RecordTickRunnable.
     */
    Runnable recordTickRunnable = new RecordTickRunnable(this);

    // 初始化插页广告
    private void initInterstitialAd()
    {
        // Builds a new interstitial with InterstitialAdListener and starts loading it. Unlike
        // initInterstitialAdWithReload, a finished load does not start a countdown; opening the ad
        // adds credit instead. initBannerAd calls this, so it replaces the interstitial that
        // onCreate created.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new InterstitialAdListener());
        AdRequest interstitialAdRequest = buildAdRequest();
        interstitialAd.loadAd(interstitialAdRequest);

    }

    // 增加AD点数
    private void addAdCredit()
    {
        // Raises the shared credit by one step and caps it at adCreditMax. For example, with
        // credit 8, step 3 and max 10 the sum 11 is cut back to 10.
        MyApplication.adCredit += MyApplication.adCreditStep;

        if (MyApplication.adCredit > MyApplication.adCreditMax)
        {
            MyApplication.adCredit = MyApplication.adCreditMax;
        }
    }

    // 由读取文件的Uri路径获取绝对路径
    private String getPathFromUri(Context context, Uri contentUri)
    {
        // Any failure lands in the catch and yields the empty string: a null cursor, a missing
        // DATA column, or an empty result where getString throws. The cursor is closed in finally
        // on every path.
        Cursor cursor = null;
        String absolutePath = "";

        try
        {
            // DATA is the column that holds a file path; the Images constant names the same column
            // shared by the other MediaStore tables, including audio.
            String[] proj =
                {
                    MediaStore.Images.Media.DATA
                };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The result of moveToFirst is ignored. With no rows, the following getString throws
            // and the catch returns the empty string.
            cursor.moveToFirst();
            absolutePath = cursor.getString(columnIndex);
        }
        catch (Exception eAbsolutePath)
        {
            absolutePath = "";
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }

        }

        return absolutePath;

    }

    /**
     * Starts a countdown toward showing the interstitial, but only when the static ad exists and
     * has finished loading; otherwise the call does nothing. The click handlers pass the same
     * delay as both bounds, while a finished load passes the initial min and max fields.
     */
    public static void startAdCountdown(int minDelay, int maxDelay)
    {
        // Computed before the loaded check, so calculateAdDelay runs even when no countdown
        // starts.
        int calculatedSeconds = MyApplication.calculateAdDelay(minDelay, maxDelay);

        if (interstitialAd != null)
        {
            if (interstitialAd.isLoaded())
            {
                // A new timer is built for each call from the computed value and 1000L.
                AdCountdownTimer adCountdowntimer = new AdCountdownTimer(calculatedSeconds, 1000L);
                adCountdowntimer.start();
            }
        }

    }

    // RawResources复制到SDcard; false when the copy failed, which is toasted
    private boolean copyRawResourceToFile(int rawResourceId, File outputFile)
    {
        // Creates the parent folders first so the FileOutputStream can be opened. The result of
        // mkdirs is not checked; if it fails, opening the stream throws and the catch reports it.
        File path = outputFile.getParentFile();

        if (!path.exists())
        {
            path.mkdirs();
        }

        byte[] buffer;
        int rawDataSize;

        try (InputStream rawInputStream = this.getResources().openRawResource(rawResourceId);
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile))
        {
            // Reads in 1 KB chunks, and each write copies exactly the number of bytes that read
            // returned.
            buffer = new byte[1024];
            rawDataSize = -1;

            // The loop stops on the first read that returns 0 or -1; both streams are closed on
            // every path.
            while (true)
            {
                rawDataSize = rawInputStream.read(buffer);

                if (rawDataSize > 0)
                {
                    fileOutputStream.write(buffer, 0, rawDataSize);
                }
                else
                {
                    break;
                }
            }
        }
        catch (Exception eCopyRawResourceToFile)
        {
            // Failure is reported here, so a caller such as setRingtoneViaMediaStore only needs to
            // stop when this returns false.
            Toast.makeText(MainActivity.this,
                    getResources().getString(R.string.setAsRingingCopyRawFileToSDcardFailed),
                    Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        return true;

    }

    // fragment
    private void switchFragment(int index)
    {
        // Each call replaces whatever sits in fragment_container with a new fragment and records
        // the tab in MyApplication.currentTab. An index other than 0 or 1 begins a transaction
        // that is never committed, so nothing changes.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (index)
        {
        case 0:
            favoritesFragment = new FavoritesFragment();
            // commit schedules the swap on the main thread rather than running it at once.
            fragmentTransaction.replace(R.id.fragment_container, favoritesFragment).commit();
            MyApplication.currentTab = 0;
            break;
        case 1:
            allSoundsFragment = new AllSoundsFragment();
            fragmentTransaction.replace(R.id.fragment_container, allSoundsFragment).commit();
            MyApplication.currentTab = 1;
            break;
        default:
            break;

        }

    }

    /**
     * Uses the same copy loop as copyRawResourceToFile, but reports both success and failure with
     * short toasts and returns nothing, so the caller cannot tell the outcome. The folders above
     * outputFile are created first.
     */
    final void copyRawResourceWithToast(int rawResourceId, File outputFile)
    {
        File path = outputFile.getParentFile();

        if (!path.exists())
        {
            path.mkdirs();
        }

        byte[] buffer;
        int rawDataSize;

        // copy
        try (InputStream rawInputStream = this.getResources().openRawResource(rawResourceId);
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile))
        {
            buffer = new byte[1024];
            rawDataSize = -1;

            while (true)
            {
                rawDataSize = rawInputStream.read(buffer);

                if (rawDataSize > 0)
                {
                    fileOutputStream.write(buffer, 0, rawDataSize);
                }
                else
                {
                    break;
                }
            }

            // The success toast is shown once the last chunk has been written, inside the try and
            // before the streams are closed.
            Toast.makeText(this,
                    getResources().getString(R.string.drawer_textview_setting_save_as_success),
                    Toast.LENGTH_SHORT)
                    .show();
        }
        catch (Exception eCopyRawResourceToFile)
        {
            Toast.makeText(this,
                    getResources().getString(R.string.drawer_textview_setting_save_as_failed),
                    Toast.LENGTH_SHORT)
                    .show();
        }

    }

    // 清除档案
    private void deleteExistingFile(String filePath)
    {
        // Besides deleting an old file, this creates the parent folders, which lets startRecording
        // write to recordPath even when its folder did not exist yet.
        File fileToDelete = new File(filePath);

        File path = fileToDelete.getParentFile();

        if (!path.exists())
        {
            path.mkdirs();
        }

        if (fileToDelete.exists())
        {
            fileToDelete.delete();
        }

    }

    /**
     * ringtonType picks the target: 0 ringtone, 1 notification, 2 alarm. When
     * MyApplication.isRecordModeSelected() is true, setRingtoneFromFile registers the file that
     * the current mode points at. Otherwise setRingtoneViaMediaStore handles it, which may first
     * copy a bundled resource out to storage.
     */
    final void applySystemRingtone(int ringtonType)
    {
        if (MyApplication.isRecordModeSelected())
        {
            setRingtoneFromFile(ringtonType);
        }
        else
        {
            setRingtoneViaMediaStore(ringtonType);
        }

    }

    /**
     * Works in three steps. It chooses a fixed output path and flags by ringtonType, copies the
     * current bundled sound there unless the mode is 0, 1 or 2, then gets a content Uri and makes
     * it the system default for that type. For modes 0 to 2 no file is written: the Uri is the
     * system's current default ringtone, notification or alarm, picked by mode number, and that
     * Uri is assigned to the chosen type.
     */
    private void setRingtoneViaMediaStore(int ringtonType)
    {
        // 设置
        ContentValues ringtoneContentValues = new ContentValues();

        // Each type has its own fixed file. Setting one sound as both ringtone and alarm therefore
        // writes two copies, and a new choice for a type overwrites that type's earlier copy.
        File ringtonePath =
                new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(),
                        "/media/audio/com.lantebex.chinesenewyear/MyRingtone.mp3");
        File notificationPath =
                new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(),
                        "/media/audio/com.lantebex.chinesenewyear/MyNotification.mp3");
        File alarmPath =
                new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(),
                        "/media/audio/com.lantebex.chinesenewyear/MyAlarm.mp3");
        File outputFile = null;
        Uri customRingtoneUri = null;

        switch (ringtonType)
        {
        case 0:
            outputFile = ringtonePath;

            ringtoneContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
            ringtoneContentValues.put(MediaStore.MediaColumns.TITLE, "MyRingtone");

            break;
        case 1:

            outputFile = notificationPath;

            ringtoneContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
            ringtoneContentValues.put(MediaStore.MediaColumns.TITLE, "MyNotification");

            break;
        case 2:

            outputFile = alarmPath;

            ringtoneContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
            ringtoneContentValues.put(MediaStore.MediaColumns.TITLE, "MyAlarm");

            break;
        default:
            break;

        }

        // Modes 0, 1 and 2 copy nothing. Every other mode looks up its raw resource id; if the
        // copy fails the method stops here, after the copy method's own toast.
        if (PlayerSettings.currentMode != 0 && PlayerSettings.currentMode != 1
                && PlayerSettings.currentMode != 2)
        {
            int rawResourceId = MyApplication.soundList.getRawResourceId(PlayerSettings.currentMode);
            if (!copyRawResourceToFile(rawResourceId, outputFile))
            {
                return;
            }
        }

        // SIZE is read after the copy, so it is the length of the file just written.
        ringtoneContentValues.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());
        ringtoneContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        ringtoneContentValues.put(MediaStore.MediaColumns.SIZE, outputFile.length());
        ringtoneContentValues.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        ringtoneContentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);

        ContentResolver contentResolver = getContentResolver();

        // getContentUriForPath chooses the internal or external audio table by where the path
        // lies; these paths are under external storage, so it gives the external one.
        Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(outputFile.getAbsolutePath());

        switch (PlayerSettings.currentMode)
        {
        case 0:
            customRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this,
                    RingtoneManager.TYPE_RINGTONE);
            break;
        case 1:
            customRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this,
                    RingtoneManager.TYPE_NOTIFICATION);
            break;
        case 2:
            customRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this,
                    RingtoneManager.TYPE_ALARM);
            break;
        default:
            // Any existing row for the same path is deleted before the insert, so the path is
            // registered once and the new row carries the flags and size set above.
            Cursor cursor = contentResolver.query(ringtoneUri,
                    null, MediaStore.MediaColumns.DATA + "=?", new String[]
                    {
                        outputFile.getAbsolutePath()
                    }, null);

            // 存在删除
            if (cursor != null && cursor.getCount() > 0)
            {
                contentResolver.delete(ringtoneUri, MediaStore.MediaColumns.DATA + "=?", new String[]
                {
                    outputFile.getAbsolutePath()
                });
            }
            if (cursor != null)
            {
                cursor.close();
            }

            // insert returns the Uri of the new row, or null if the provider refuses it. That
            // value is then passed to setActualDefaultRingtoneUri.
            customRingtoneUri = contentResolver.insert(ringtoneUri, ringtoneContentValues);
            break;

        }

        // Maps ringtonType to the RingtoneManager type. An unknown type writes no default but
        // still reaches the toast.
        switch (ringtonType)
        {
        case 0:
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE,
                    customRingtoneUri);
            break;
        case 1:
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION,
                    customRingtoneUri);
            break;
        case 2:
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM,
                    customRingtoneUri);
            break;
        default:
            break;

        }

        showSetAsToast(ringtonType);

    }

    /**
     * Registers an existing file in MediaStore and makes it the default for ringtonType. Modes 3
     * and 4 use the recording path as 3GPP audio; modes 5 and 6 use the file picked for that mode
     * with a generic audio type and the music flag set. Unlike setRingtoneViaMediaStore, nothing
     * is copied, so the new row points at the file itself.
     */
    private void setRingtoneFromFile(int ringtonType)
    {
        ContentValues ringtoneContentValues = new ContentValues();

        String filePath = "";

        switch (PlayerSettings.currentMode)
        {
        case 3:
            filePath = MyApplication.getRecordPath();
            ringtoneContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/3gpp");
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);

            break;

        case 4:
            filePath = MyApplication.getRecordPath();
            ringtoneContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/3gpp");
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);
            break;
        case 5:
            filePath = MyApplication.getCurrentModeFilePath();

            ringtoneContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_MUSIC, true);
            break;

        case 6:
            filePath = MyApplication.getCurrentModeFilePath();

            ringtoneContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_MUSIC, true);
            break;
        default:
            break;

        }

        File ringTone = new File(filePath);

        switch (ringtonType)
        {
        case 0:
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
            ringtoneContentValues.put(MediaStore.MediaColumns.TITLE, "MyRingtone");

            break;
        case 1:
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
            ringtoneContentValues.put(MediaStore.MediaColumns.TITLE, "MyNotification");

            break;
        case 2:
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            ringtoneContentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
            ringtoneContentValues.put(MediaStore.MediaColumns.TITLE, "MyAlarm");

            break;
        default:
            break;
        }

        ringtoneContentValues.put(MediaStore.MediaColumns.DATA, ringTone.getAbsolutePath());
        // SIZE is the file's length at the time of this call.
        ringtoneContentValues.put(MediaStore.MediaColumns.SIZE, ringTone.length());
        ringtoneContentValues.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));

        ContentResolver contentResolver = getContentResolver();

        Uri localRingtoneUri =
                MediaStore.Audio.Media.getContentUriForPath(ringTone.getAbsolutePath());

        Cursor localRingtoneCursor = contentResolver.query(localRingtoneUri,
                null,
                MediaStore.MediaColumns.DATA + "=?", new String[]
                {
                    ringTone.getAbsolutePath()
                }, null);

        // Same delete-then-insert step as in setRingtoneViaMediaStore, so repeated calls for one
        // file leave a single row.
        if (localRingtoneCursor != null && localRingtoneCursor.getCount() > 0)
        {
            contentResolver.delete(localRingtoneUri, MediaStore.MediaColumns.DATA + "=?",
                    new String[]
                    {
                        ringTone.getAbsolutePath()
                    });
        }
        if (localRingtoneCursor != null)
        {
            localRingtoneCursor.close();
        }

        // localRingtoneUri is reused: before this line it names the audio table, after it the
        // inserted row.
        localRingtoneUri = contentResolver.insert(localRingtoneUri, ringtoneContentValues);

        switch (ringtonType)
        {
        case 0:
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE,
                    localRingtoneUri);
            break;
        case 1:
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION,
                    localRingtoneUri);
            break;
        case 2:
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM,
                    localRingtoneUri);
            break;
        default:
            break;
        }

        showSetAsToast(ringtonType);

    }

    /**
     * Builds the message as the sound name, the already-set text, then the target name, joined by
     * spaces, and shows it through MyToast. An unknown ringtonType leaves the last part empty.
     */
    private void showSetAsToast(int ringtonType)
    {
        // soundConfigs is indexed by the current mode, and each entry maps keys such as name to
        // display text.
        String currentSoundName = PlayerSettings.soundConfigs.get(PlayerSettings.currentMode).get("name");
        String toastSuffix =
                getString(R.string.drawer_textview_setting_set_as_already);
        String toastPrefix = "";

        switch (ringtonType)
        {
        case 0:
            toastPrefix = getString(R.string.drawer_textview_setting_set_as_ringtone_name);
            break;
        case 1:
            toastPrefix = getString(R.string.drawer_textview_setting_set_as_notification_name);
            break;
        case 2:
            toastPrefix = getString(R.string.drawer_textview_setting_set_as_alarm_name);
            break;
        default:
            break;
        }

        String finalToast = currentSoundName + " " + toastSuffix + " " + toastPrefix;

        MyToast customToast = new MyToast(this);
        customToast.show(finalToast, R.drawable.icon_smile4);

    }

    /**
     * Returns true only when there is an active network that reports itself both connected and
     * available; no active network gives false.
     */
    public static boolean isNetworkAvailable()
    {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected() || !activeNetworkInfo.isAvailable())
        {
            return false;
        }

        return true;
    }

    /**
     * Looks up each drawer row and control, attaches one listener object per row, then copies the
     * references into static MyApplication fields so classes outside this activity can reach the
     * views. The drawer starts locked closed, so it cannot be opened by swiping;
     * ToggleDrawerListener opens it from the return button. SettingDrawerListener unlocks it while
     * open and locks it again once closed.
     */
    private void initViews()
    {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_setting);
        drawerLayout.setDrawerListener(new SettingDrawerListener());
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        recordLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_record);
        recordLayout.setOnClickListener(new RecordClickListener());
        selectFileLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_select_file);
        selectFileLayout.setOnClickListener(new SelectFileClickListener());
        timeLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_time);
        timeLayout.setOnClickListener(new TimeClickListener());
        repeatLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_repeat);
        repeatLayout.setOnClickListener(new RepeatClickListener());
        idleTimeLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_idle_time);
        idleTimeLayout.setOnClickListener(new IdleTimeClickListener());
        setAsRingtoneLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_set_as_ringtone);
        setAsRingtoneLayout.setOnClickListener(new SetRingtoneClickListener());
        setAsNotificationLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_set_as_notification);
        setAsNotificationLayout.setOnClickListener(new SetNotificationClickListener());
        setAsAlarmLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_set_as_alarm);
        setAsAlarmLayout.setOnClickListener(new SetAlarmClickListener());
        defaultLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_default);
        defaultLayout.setOnClickListener(new ResetDefaultsListener());
        fiveStarsLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_five_stars);
        fiveStarsLayout.setOnClickListener(new RateListener());
        contactUsLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_contact_us);
        contactUsLayout.setOnClickListener(new ContactUsListener());
        moreAppsLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_more_apps);
        moreAppsLayout.setOnClickListener(new MoreAppsListener());
        saveAsLayout = (LinearLayout) findViewById(R.id.LinearLayout_setting_save_as);
        saveAsLayout.setOnClickListener(new SaveAsClickListener());

        // Published as statics for code outside this activity, which reads these rows through
        // MyApplication rather than through this class.
        MyApplication.recordRow = recordLayout;
        MyApplication.selectFileRow = selectFileLayout;
        MyApplication.timeRow = timeLayout;
        MyApplication.repeatRow = repeatLayout;
        MyApplication.idleTimeRow = idleTimeLayout;
        MyApplication.defaultRow = defaultLayout;
        MyApplication.ringtoneRow = setAsRingtoneLayout;
        MyApplication.notificationRow = setAsNotificationLayout;
        MyApplication.alarmRow = setAsAlarmLayout;
        MyApplication.saveAsRow = saveAsLayout;

        // Title
        titleText = (TextView) findViewById(R.id.textview_setting_title);
        recordIcon = (ImageView) findViewById(R.id.imageview_setting_record_icon);
        repeatValueText = (TextView) findViewById(R.id.textview_setting_repeat_value);
        timeValueText = (TextView) findViewById(R.id.textview_setting_time_value);
        volumeValueText = (TextView) findViewById(R.id.textview_setting_volume_value);
        idleTimeValueText = (TextView) findViewById(R.id.textview_setting_idle_time_value);
        returnButton = (ImageView) findViewById(R.id.imageview_setting_return);
        returnButton.setOnClickListener(new ToggleDrawerListener());
        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_setting_volume);
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeChangeListener());
        // Both listeners are needed: the touch listener keeps the drawer from taking the drag, and
        // the change listener applies the new value.
        volumeSeekBar.setOnTouchListener(new VolumeTouchListener());

        MyApplication.drawerLayout = drawerLayout;
        MyApplication.menuTitle = titleText;
        MyApplication.recordIcon = recordIcon;
        MyApplication.repeatValueText = repeatValueText;
        MyApplication.timeValueText = timeValueText;
        MyApplication.volumeValueText = volumeValueText;
        MyApplication.idleValueText = idleTimeValueText;
        MyApplication.returnButton = returnButton;
        MyApplication.volumeSeekBar = volumeSeekBar;

        // 最爱和全部的分页
        favoritesTab = (TextView) findViewById(R.id.textview_favorites_tab);
        // Both tabs use the activity's own onClick, which tells them apart by view id.
        favoritesTab.setOnClickListener(this);

        allSoundsTab = (TextView) findViewById(R.id.textview_all_sounds_tab);
        allSoundsTab.setOnClickListener(this);

        favoritesBackground = (ImageView) findViewById(R.id.imageview_favorites_background);
        allSoundsBackground = (ImageView) findViewById(R.id.imageview_all_sounds_background);
    }

    private void resetTabColors()
    {
        // Puts both tabs in the unselected look; selectTab then highlights at most one of them.
        favoritesTab.setTextColor(getResources().getColor(R.color.text_tab_unselected));
        allSoundsTab.setTextColor(getResources().getColor(R.color.text_tab_unselected));
        favoritesBackground.setVisibility(View.INVISIBLE);
        allSoundsBackground.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the radial picker at the stored start time. The chosen time comes back through
     * TimeSetListener, which is given this activity.
     */
    private void showTimePicker()
    {
        int startTimeHour;
        int startTimeMinute;

        startTimeHour = MyApplication.soundList.getTimeHour();
        startTimeMinute = MyApplication.soundList.getTimeMinute();

        RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog.newInstance(new TimeSetListener(this),
                startTimeHour, startTimeMinute, false);

        timePickerDialog.show(getSupportFragmentManager(), "FRAG_TAG_TIME_PICKER");
    }

    private void showExitDialog()
    {
        // Back lands here when the drawer is closed. Yes hands over to ExitConfirmListener; No
        // only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getResources()
                        .getString(R.string.titleExitMessageTitle))
                .setIcon(R.drawable.icon_ready9)
                .setMessage(getResources()
                        .getString(R.string.titleExitMessage))
                .setPositiveButton(getResources()
                        .getString(R.string.dialog_confirm_yes), new ExitConfirmListener(this))
                .setNegativeButton(getResources()
                        .getString(R.string.dialog_confirm_no), null).show();
    }

    private void showRepeatDialog()
    {
        // The repeat choice is handled inside RepeatSelectDialog; the tag names its fragment in
        // the support manager.
        RepeatSelectDialog repeatSelectDialog = RepeatSelectDialog.newInstance();
        repeatSelectDialog.show(getSupportFragmentManager(), "drawer_repeat_select_dialog");
    }

    /**
     * Same as showTimePicker, but seeded with the idle hour and minute and answered by
     * IdleTimeSetListener. The tags differ, so the two pickers are separate fragments.
     */
    private void showIdleTimePicker()
    {
        int startTimeHour;
        int startTimeMinute;

        startTimeHour = MyApplication.soundList.getIdleTimeHour();
        startTimeMinute = MyApplication.soundList.getIdleTimeMinute();

        RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog.newInstance(new IdleTimeSetListener(this),
                startTimeHour, startTimeMinute, false);

        timePickerDialog.show(getSupportFragmentManager(), "FRAG_TAG_IDLE_TIME_PICKER");
    }

    private void showFiveStarsDialog()
    {
        // RateListener is the caller in this class.
        FiveStarsDialog fiveStarsDialog = FiveStarsDialog.newInstance();
        fiveStarsDialog.show(getSupportFragmentManager(), "five_stars_dialog");
    }

    /**
     * The dialog title is the generic target name, while the message reads sound name, target name
     * and a question mark. The actual change is left to SetRingtoneConfirmListener when Yes is
     * pressed.
     */
    private void confirmSetRingtone()
    {
        String currentSoundName = PlayerSettings.soundConfigs.get(PlayerSettings.currentMode).get("name");
        String setRingingGoalText = getResources()
                .getString(R.string.drawer_textview_setting_set_as_ringtone_name);

        String dialogTitle = currentSoundName + " " + setRingingGoalText;
        String dialogMessage = dialogTitle + " ?";

        new AlertDialog.Builder(this)
                .setTitle(
                        getResources().getString(
                                R.string.drawer_textview_setting_set_as_ringtone_name))
                .setIcon(R.drawable.icon_ready3)
                .setMessage(dialogMessage)
                .setPositiveButton(getResources().getString(R.string.dialog_confirm_yes),
                        new SetRingtoneConfirmListener(this))
                .setNegativeButton(getResources().getString(R.string.dialog_confirm_no), null)
                .show();
    }

    /**
     * Mirrors confirmSetRingtone for the notification target, with its own icon and
     * SetNotificationConfirmListener.
     */
    private void confirmSetNotification()
    {
        String currentSoundName = PlayerSettings.soundConfigs.get(PlayerSettings.currentMode).get("name");
        String setNotificationGoalText = getResources()
                .getString(R.string.drawer_textview_setting_set_as_notification_name);

        String dialogTitle = currentSoundName + " " + setNotificationGoalText;
        String dialogMessage = dialogTitle + " ?";

        new AlertDialog.Builder(this)
                .setTitle(
                        getResources().getString(
                                R.string.drawer_textview_setting_set_as_notification_name))
                .setIcon(R.drawable.icon_ready6)
                .setMessage(dialogMessage)
                .setPositiveButton(getResources().getString(R.string.dialog_confirm_yes),
                        new SetNotificationConfirmListener(
                                this))
                .setNegativeButton(getResources().getString(R.string.dialog_confirm_no), null)
                .show();
    }

    /**
     * The target path and raw id are fixed when the dialog opens, so SaveAsConfirmListener works
     * on the sound that was current then, even if the mode changes before Yes. For a sound named
     * Drums the target is the external storage root plus /everybodys_sound/Drums.mp3.
     */
    private void confirmSaveAs()
    {
        int currentAudioRawId;
        File saveToFile;
        String filePath;

        filePath = "/everybodys_sound/" + PlayerSettings.soundConfigs.get(PlayerSettings.currentMode).get("name")
                + ".mp3";

        saveToFile = new File(android.os.Environment
                .getExternalStorageDirectory().getAbsolutePath(), filePath);

        currentAudioRawId = MyApplication.soundList.getRawResourceId(PlayerSettings.currentMode);

        // The message shows only the folder, not the file name.
        String dialogMessage = getResources().getString(
                R.string.drawer_textview_setting_save_as_message)
                + "\n"
                + "/everybodys_sound/" + " ?";

        new AlertDialog.Builder(MainActivity.this)
                .setTitle(
                        getResources().getString(
                                R.string.drawer_textview_setting_save_as_name))
                .setIcon(R.drawable.icon_ready4)
                .setMessage(dialogMessage)
                .setPositiveButton(getResources().getString(R.string.dialog_confirm_yes),
                        new SaveAsConfirmListener(
                                this, currentAudioRawId, saveToFile))
                .setNegativeButton(getResources().getString(R.string.dialog_confirm_no), null)
                .show();
    }

    /**
     * Mirrors confirmSetRingtone for the alarm target, with SetAlarmConfirmListener.
     */
    private void confirmSetAlarm()
    {
        String currentSoundName = PlayerSettings.soundConfigs.get(PlayerSettings.currentMode).get("name");
        String setAlarmGoalText = getResources()
                .getString(R.string.drawer_textview_setting_set_as_alarm_name);
        String dialogTitle = currentSoundName + " " + setAlarmGoalText;
        String dialogMessage = dialogTitle + " ?";

        new AlertDialog.Builder(MainActivity.this)
                .setTitle(getResources().getString(R.string.drawer_textview_setting_set_as_alarm_name))
                .setIcon(R.drawable.icon_ready5)
                .setMessage(dialogMessage)
                .setPositiveButton(getResources().getString(R.string.dialog_confirm_yes),
                        new SetAlarmConfirmListener(
                                this))
                .setNegativeButton(getResources().getString(R.string.dialog_confirm_no), null)
                .show();
    }

    private void initSoundSettings()
    {
        // Creates the shared PlayerSettings from modeConfig, then loads stored values, refreshes
        // the sound info and pushes it into the views, in that order.
        MyApplication.soundList = new PlayerSettings(this, PlayerSettings.modeConfig);
        MyApplication.soundList.loadSettings();
        MyApplication.soundList.updateSoundInfo();
        MyApplication.soundList.updateViews();
    }

    private void confirmStartRecording()
    {
        // Recording begins only after Yes triggers StartRecordingConfirmListener;
        // RecordClickListener opens this dialog only when no recording is running.
        String recordingDialogTitle = getResources().getString(R.string.recording_sound_dialog_title);
        String recordingDialogMessage = getResources().getString(R.string.recording_sound_dialog_message);

        new AlertDialog.Builder(this)
                .setTitle(recordingDialogTitle)
                .setIcon(R.drawable.icon_ready2)
                .setMessage(recordingDialogMessage)
                .setPositiveButton(getResources().getString(R.string.dialog_confirm_yes),
                        new StartRecordingConfirmListener(
                                MainActivity.this))
                .setNegativeButton(getResources().getString(R.string.dialog_confirm_no), null)
                .show();
    }

    /**
     * Sets up a new MediaRecorder that writes microphone input to a 3GPP file with AAC at 44100 Hz
     * and 320000 bits per second, then prepares and starts it. On success it flags recording in
     * MyApplication, resets the elapsed time, schedules the tick, disables the drawer rows and
     * posts the notification. Any exception during prepare or start goes to stopRecording, which
     * releases the recorder and re-enables the rows.
     */
    final void startRecording()
    {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder expects the source, then the output format, before the output file and
        // encoder are set; calling these setters out of that order makes them throw
        // IllegalStateException.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        String recordPath = MyApplication.getRecordPath();

        // Removes the previous recording at the same path and makes sure its folder exists.
        deleteExistingFile(recordPath);

        mediaRecorder.setOutputFile(recordPath);

        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(320000);
        // A limit of zero turns off both the duration and the file-size limit, so recording runs
        // until stopRecording.
        mediaRecorder.setMaxDuration(0);
        mediaRecorder.setMaxFileSize(0);

        mediaRecorder.setOnErrorListener(new RecorderErrorListener());

        try
        {
            mediaRecorder.prepare();
            mediaRecorder.start();

            // The state is set only after start() succeeds, so a failed prepare or start never
            // leaves isRecordEnabled true.
            MyApplication.isRecordEnabled = true;
            // recordMode remembers which mode was selected when recording started; stopRecording
            // sets it back to -1.
            MyApplication.recordMode = PlayerSettings.currentMode;

            MyApplication.updateRecordIcon();
            MyApplication.recordPosition = 0;
            MyApplication.updateRecordTime();

            // The first tick comes one second after start, which matches recordPosition being
            // reset to 0.
            uiHandler.postDelayed(recordTickRunnable, 1000L);

            Toast.makeText(this, getResources().getString(R.string.recording_sound_dialog_start_recording), Toast.LENGTH_LONG).show();

            MyApplication.setAllRowsEnabled(false);

            showRecordingNotification();
        }
        catch (Exception recorderException)
        {
            stopRecording();
        }

    }

    /**
     * Works when no recorder exists: the recorder part is skipped, and the shared flags, icon,
     * time, tick, rows and notification are still reset. The catch in startRecording relies on
     * this.
     */
    final void stopRecording()
    {

        if (mediaRecorder != null)
        {
            // stop() 在未成功录音时会抛出例外
            try
            {
                mediaRecorder.stop();
            }
            catch (RuntimeException eStopRecording)
            {
            }
            // release runs whether or not stop threw, and the field is then nulled for the check
            // in onDestroy.
            mediaRecorder.release();
            mediaRecorder = null;
        }

        MyApplication.isRecordEnabled = false;
        MyApplication.recordMode = -1;
        MyApplication.updateRecordIcon();
        MyApplication.updateRecordTime();

        // Removing the callback ends the per-second updates, including a tick that is already
        // queued.
        uiHandler.removeCallbacks(recordTickRunnable);

        Toast.makeText(this, getResources().getString(R.string.recording_sound_dialog_stop_recording), Toast.LENGTH_LONG).show();

        MyApplication.setAllRowsEnabled(true);

        cancelRecordingNotification();
    }

    private void showRecordingNotification()
    {

        // Tapping the notification opens MainActivity and, with auto-cancel set, removes the
        // notification. The id 7777 is shared with cancelRecordingNotification.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.image_app_icon).setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.drawer_textview_setting_record_value_recording))
                .setContentIntent(contentIntent).build();

        if (mNM != null)
        {
            mNM.notify(7777, notification);
        }

    }

    final void cancelRecordingNotification()
    {
        // Called from stopRecording and again after super.onDestroy.
        if (mNM != null)
        {
            mNM.cancel(7777);
        }

    }

    /**
     * Builds the smart banner, makes it the only child of the banner container and starts loading
     * it, then replaces the interstitial through initInterstitialAd. SettingDrawerListener calls
     * this only while bannerAdView is null, which is the first drawer opening.
     */
    final void initBannerAd()
    {
        bannerAdView = new AdView(this);
        bannerAdView.setAdSize(AdSize.SMART_BANNER);
        bannerAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
        bannerAdView.setAdListener(new BannerAdListener());
        bannerContainer = (LinearLayout) findViewById(R.id.linearlayout_banner_ad);
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerAdView);

        AdRequest bannerAdRequest = buildAdRequest();
        bannerAdView.loadAd(bannerAdRequest);

        initInterstitialAd();

    }

    private void initInterstitialAdWithReload()
    {

        // Used from onCreate. Its listener starts the first countdown when the load finishes and
        // starts an AdReloadTimer after the ad is closed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new InterstitialReloadAdListener());
        AdRequest interstitialAdRequest = buildAdRequest();
        interstitialAd.loadAd(interstitialAdRequest);

    }

    public void selectTab(int targetFragmentIndex)
    {
        // An unknown index clears both highlights and leaves the fragment as it was.
        resetTabColors();

        switch (targetFragmentIndex)
        {
        case 0:
            favoritesTab.setTextColor(getResources()
                    .getColor(R.color.text_tab_selected));
            favoritesBackground.setVisibility(View.VISIBLE);
            switchFragment(0);
            break;
        case 1:
            allSoundsTab.setTextColor(getResources()
                    .getColor(R.color.text_tab_selected));
            allSoundsBackground.setVisibility(View.VISIBLE);
            switchFragment(1);

            break;

        default:
            break;

        }

    }

    public AdRequest buildAdRequest()
    {
        // Both the banner and the interstitials use this same default request, with no extra
        // targeting.
        return new AdRequest.Builder().build();
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the chooser started by SelectFileClickListener uses this request code; a cancelled
        // pick changes nothing.
        if (requestCode == MyApplication.selectFileRequestCode)
        {
            if (resultCode == RESULT_OK)
            {
                Uri originalSoundUri = null;
                originalSoundUri = data.getData();

                String originalSoundPath = "";

                // Resolves the content Uri to a file path through the DATA column; getPathFromUri
                // returns "" when the lookup fails, and then the file selected before is kept.
                originalSoundPath = getPathFromUri(this, originalSoundUri);
                // cursor.getString returns null when the row's DATA value is null, so both null
                // and empty end here without touching the stored paths.
                if (originalSoundPath == null || originalSoundPath.length() == 0)
                {
                    return;
                }

                // The file name is shown for any mode, but only modes 5 and 6 store the path;
                // saveFilePaths then persists the stored paths.
                MyApplication.showSelectedFile(MyApplication.getFileName(originalSoundPath));

                if (PlayerSettings.currentMode == 5)
                {
                    PlayerSettings.soundPath5 = originalSoundPath;
                }
                else if (PlayerSettings.currentMode == 6)
                {
                    PlayerSettings.soundPath6 = originalSoundPath;
                }

                MyApplication.soundList.saveFilePaths();
            }

        }

    }

    @Override
    public void onBackPressed()
    {
        // isDrawerOpen, closeDrawers and openDrawer are used in the same way in ToggleDrawerListener,
        // testing and changing the right-hand drawer; Back first closes it if it is open.
        if (MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT))
        {
            MyApplication.drawerLayout.closeDrawers();
        }
        else
        {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View v)
    {
        // When an interstitial may be shown and the primary delay applies, the countdown starts
        // and the method returns, so that click does not switch tabs. With the secondary delay,
        // the countdown starts and the switch still happens.
        if (MyApplication.canShowInterstitial(1))
        {
            if (MyApplication.usePrimaryAdDelay())
            {
                startAdCountdown(MyApplication.primaryAdDelay, MyApplication.primaryAdDelay);
                return;
            }

            startAdCountdown(MyApplication.secondaryAdDelay, MyApplication.secondaryAdDelay);

        }

        switch (v.getId())
        {
        case R.id.textview_favorites_tab:
            selectTab(0);
            break;
        case R.id.textview_all_sounds_tab:
            selectTab(1);
            break;
        default:
            break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order is fixed: settings load before views exist, so updateViews runs before
     * initViews sets the view fields in MyApplication; fragmentManager must be set before
     * selectTab(0); connectivityManager must be set before anyone calls isNetworkAvailable.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initSoundSettings();

        fragmentManager = getSupportFragmentManager();

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        initViews();

        selectTab(0);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Loading starts now; when it completes, InterstitialReloadAdListener.onAdLoaded starts
        // the first countdown with the initial delay range.
        initInterstitialAdWithReload();

    }

    /**
     * An active recorder is stopped and released, and the notification is cancelled.
     */
    @Override
    protected void onDestroy()
    {
        // bannerAdView exists only after the drawer has been opened once, hence the null check.
        if (bannerAdView != null)
        {
            bannerAdView.destroy();
        }

        if (mediaRecorder != null)
        {
            stopRecording();
        }

        super.onDestroy();

        cancelRecordingNotification();
    }

    @Override
    protected void onPause()
    {
        // The banner is paused before the superclass call here and resumed after it in onResume,
        // following the activity's own pause and resume.
        if (bannerAdView != null)
        {
            bannerAdView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (bannerAdView != null)
        {
            bannerAdView.resume();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Ties the drawer's lock mode to its state. The drawer is unlocked while open so it can be
     * swiped shut, and locked closed again once closed. Settings are saved at every close, which
     * is how edits made in the drawer are persisted.
     */
    class SettingDrawerListener implements DrawerLayout.DrawerListener
    {

        @Override
        public void onDrawerStateChanged(int arg0)
        {
        }

        @Override
        public void onDrawerOpened(View arg0)
        {
            MyApplication.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            // Built at the first opening; later openings find bannerAdView already set and skip
            // this.
            if (bannerAdView == null)
            {
                initBannerAd();
            }
        }

        @Override
        public void onDrawerSlide(View arg0, float arg1)
        {
        }

        @Override
        public void onDrawerClosed(View arg0)
        {
            MyApplication.soundList.saveSettings();
            MyApplication.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

    }

    /**
     * Opens the right-hand drawer when it is closed and closes all drawers otherwise. openDrawer
     * works even while the drawer is locked closed, because the lock mode only blocks gestures.
     */
    class ToggleDrawerListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            if (MyApplication.drawerLayout.isDrawerOpen(Gravity.RIGHT))
            {
                MyApplication.drawerLayout.closeDrawers();
            }
            else
            {
                MyApplication.drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }

    }

    class ContactUsListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // Asks for apps that handle email messages, with the subject made of the about text
            // and the quoted app name. If startActivity throws because no app can take the intent,
            // a MyToast with the failure text is shown instead.
            Intent send = new Intent(Intent.ACTION_SEND);
            String emailMessageSubject = getResources()
                    .getString(R.string.email_subjcet_about)
                    + "'"
                    + getResources().getString(R.string.app_name)
                    + "'";

            String emailMessageRecipient = "contact@mail.example";

            send.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]
                    {
                        emailMessageRecipient
                    });
            send.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    emailMessageSubject);
            send.setType("message/rfc822");

            try
            {
                startActivity(send);
            }
            catch (Exception eSendMessage)
            {
                MyToast failedToast = new MyToast(MainActivity.this);
                failedToast.show(getString(R.string.link_failed), R.drawable.icon_cry1);
            }
        }

    }

    class ResetDefaultsListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // Unlike the picker rows, this row still resets the settings after starting a
            // countdown, whichever delay applies.
            if (MyApplication.canShowInterstitial(1))
            {
                if (MyApplication.usePrimaryAdDelay())
                {
                    MainActivity.startAdCountdown(MyApplication.primaryAdDelay, MyApplication.primaryAdDelay);
                }
                else
                {
                    MainActivity.startAdCountdown(MyApplication.secondaryAdDelay, MyApplication.secondaryAdDelay);
                }

            }

            MyApplication.soundList.resetToDefault();
        }

    }

    class RateListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            showFiveStarsDialog();
        }

    }

    class IdleTimeClickListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            if (MyApplication.canShowInterstitial(1))
            {
                if (MyApplication.usePrimaryAdDelay())
                {
                    MainActivity.startAdCountdown(MyApplication.primaryAdDelay, MyApplication.primaryAdDelay);
                    return;
                }

                MainActivity.startAdCountdown(MyApplication.secondaryAdDelay, MyApplication.secondaryAdDelay);

            }

            showIdleTimePicker();
        }

    }

    class MoreAppsListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // Opens the store's developer page. startActivity throws when nothing handles the
            // link, and the catch shows the failure toast.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse("https://play.google.com/store/apps/developer?id=Example%20Developer"));

            try
            {
                startActivity(intent);
            }
            catch (Exception eMoreApps)
            {
                MyToast failedToast = new MyToast(MainActivity.this);
                failedToast.show(getString(R.string.link_failed), R.drawable.icon_cry1);
            }
        }

    }

    class RecordClickListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // Toggles recording: a running recording stops at once, otherwise the confirm dialog
            // comes first. Neither path waits for the countdown.
            if (MyApplication.canShowInterstitial(1))
            {
                if (MyApplication.usePrimaryAdDelay())
                {
                    MainActivity.startAdCountdown(MyApplication.primaryAdDelay, MyApplication.primaryAdDelay);
                }
                else
                {
                    MainActivity.startAdCountdown(MyApplication.secondaryAdDelay, MyApplication.secondaryAdDelay);
                }

            }

            if (MyApplication.isRecordEnabled)
            {
                stopRecording();
            }
            else
            {
                confirmStartRecording();
            }

        }

    }

    class RepeatClickListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // With the primary delay the click only starts the countdown and returns. The dialog
            // opens on a click where no interstitial is due or where the secondary delay applies.
            if (MyApplication.canShowInterstitial(1))
            {
                if (MyApplication.usePrimaryAdDelay())
                {
                    MainActivity.startAdCountdown(MyApplication.primaryAdDelay, MyApplication.primaryAdDelay);
                    return;
                }

                MainActivity.startAdCountdown(MyApplication.secondaryAdDelay, MyApplication.secondaryAdDelay);

            }

            showRepeatDialog();
        }

    }

    class SaveAsClickListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // Same gating as the repeat row: on the primary delay the click ends after starting
            // the countdown.
            if (MyApplication.canShowInterstitial(1))
            {
                if (MyApplication.usePrimaryAdDelay())
                {
                    MainActivity.startAdCountdown(MyApplication.primaryAdDelay, MyApplication.primaryAdDelay);
                    return;
                }

                MainActivity.startAdCountdown(MyApplication.secondaryAdDelay, MyApplication.secondaryAdDelay);

            }

            confirmSaveAs();
        }

    }

    class SelectFileClickListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // Same gating as the other picker rows. Past it, a chooser asks for a pick from the
            // external audio table, and the result comes back in onActivityResult under
            // selectFileRequestCode.
            if (MyApplication.canShowInterstitial(1))
            {
                if (MyApplication.usePrimaryAdDelay())
                {
                    MainActivity.startAdCountdown(MyApplication.primaryAdDelay, MyApplication.primaryAdDelay);
                    return;
                }

                MainActivity.startAdCountdown(MyApplication.secondaryAdDelay, MyApplication.secondaryAdDelay);

            }

            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            Intent chooser = Intent
                    .createChooser(
                            intent,
                            getText(R.string.drawer_setting_select_file_chooser_title));

            startActivityForResult(chooser, MyApplication.selectFileRequestCode);

        }

    }

    class SetAlarmClickListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // The confirm dialog opens whichever delay applies.
            if (MyApplication.canShowInterstitial(1))
            {
                if (MyApplication.usePrimaryAdDelay())
                {
                    MainActivity.startAdCountdown(MyApplication.primaryAdDelay, MyApplication.primaryAdDelay);
                }
                else
                {
                    MainActivity.startAdCountdown(MyApplication.secondaryAdDelay, MyApplication.secondaryAdDelay);
                }

            }

            confirmSetAlarm();
        }

    }

    class SetNotificationClickListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // The confirm dialog opens whichever delay applies.
            if (MyApplication.canShowInterstitial(1))
            {
                if (MyApplication.usePrimaryAdDelay())
                {
                    MainActivity.startAdCountdown(MyApplication.primaryAdDelay, MyApplication.primaryAdDelay);
                }
                else
                {
                    MainActivity.startAdCountdown(MyApplication.secondaryAdDelay, MyApplication.secondaryAdDelay);
                }

            }

            confirmSetNotification();
        }

    }

    class SetRingtoneClickListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // The confirm dialog opens whichever delay applies.
            if (MyApplication.canShowInterstitial(1))
            {
                if (MyApplication.usePrimaryAdDelay())
                {
                    MainActivity.startAdCountdown(MyApplication.primaryAdDelay, MyApplication.primaryAdDelay);
                }
                else
                {
                    MainActivity.startAdCountdown(MyApplication.secondaryAdDelay, MyApplication.secondaryAdDelay);
                }

            }

            confirmSetRingtone();
        }

    }

    class TimeClickListener implements OnClickListener
    {

        @Override
        public void onClick(View arg0)
        {
            // Same gating as the other picker rows: on the primary delay the time picker does not
            // open on this click.
            if (MyApplication.canShowInterstitial(1))
            {
                if (MyApplication.usePrimaryAdDelay())
                {
                    MainActivity.startAdCountdown(MyApplication.primaryAdDelay, MyApplication.primaryAdDelay);
                    return;
                }

                MainActivity.startAdCountdown(MyApplication.secondaryAdDelay, MyApplication.secondaryAdDelay);

            }

            showTimePicker();
        }

    }

    /**
     * Stores each new volume. When the mode being adjusted is the one now counting down or
     * playing, it also applies the volume right away.
     */
    class VolumeChangeListener implements OnSeekBarChangeListener
    {

        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)
        {
            // Zero is raised to 1, so this bar never stores a volume of 0.
            if (progress == 0)
            {
                progress = 1;
            }

            MyApplication.soundList.setVolume(progress);

            if (MyApplication.isCountingDown || MyApplication.isPlaying)
            {
                if (MyApplication.selectedMode == PlayerSettings.currentMode)
                {
                    // The progress is divided by 100 to get the player's scale; a progress of 50
                    // gives 0.5.
                    float floatProgress = progress / 100.0f;

                    // The live player gets the new level only while playing; volumeScale in the
                    // service is updated in both the counting-down and playing cases.
                    if (Mp3PlayerService.mediaPlayer != null && MyApplication.isPlaying)
                    {
                        Mp3PlayerService.mediaPlayer
                                .setVolume(floatProgress, floatProgress);
                    }

                    Mp3PlayerService.volumeScale = floatProgress;

                }

            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0)
        {
        }

    }

    /**
     * Keeps the drawer from taking over drags on the volume bar. From finger down until finger up
     * the parent may not intercept, and each event is passed to the bar itself and reported as
     * consumed.
     */
    class VolumeTouchListener implements OnTouchListener
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {

            switch (event.getAction())
            {

            case MotionEvent.ACTION_DOWN:
                // disallow parent to intercept touch events
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // allow parent to intercept touch events again
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;

            }

            // handle seekbar touch events
            v.onTouchEvent(event);
            return true;

        }

    }

    /**
     * Load failures lead to no action whatever the error code. Leaving the app through the banner
     * sets the ad credit to its maximum.
     */
    class BannerAdListener extends AdListener
    {

        @Override
        public void onAdClosed()
        {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            super.onAdFailedToLoad(errorCode);

            switch (errorCode)
            {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                break;
            default:
                break;
            }
        }

        @Override
        public void onAdLeftApplication()
        {
            super.onAdLeftApplication();

            MyApplication.adCredit = MyApplication.adCreditMax;

        }

        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();

        }

        @Override
        public void onAdOpened()
        {
            super.onAdOpened();
        }
    }

    /**
     * Listener for the interstitial created in onCreate. Each finished load starts a countdown
     * with the initial delay range, and closing the ad starts an AdReloadTimer with adReloadDelay.
     */
    class InterstitialReloadAdListener extends AdListener
    {

        @Override
        public void onAdClosed()
        {
            super.onAdClosed();

            // The listener itself is handed to AdReloadTimer together with
            // MyApplication.adReloadDelay and 1000L.
            AdReloadTimer interstitialAdReloadTimer = new AdReloadTimer(this, MyApplication.adReloadDelay, 1000L);
            interstitialAdReloadTimer.start();

        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            super.onAdFailedToLoad(errorCode);

            switch (errorCode)
            {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                break;
            default:
                break;
            }
        }

        @Override
        public void onAdLeftApplication()
        {
            super.onAdLeftApplication();

            MyApplication.adCredit = MyApplication.adCreditMax;

        }

        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();

            MainActivity.startAdCountdown(MyApplication.initialAdDelayMin, MyApplication.initialAdDelayMax);

        }

        @Override
        public void onAdOpened()
        {
            super.onAdOpened();
        }

    }

    /**
     * Listener for the interstitial made by initInterstitialAd. A finished load starts nothing;
     * opening the ad adds one step of credit through addAdCredit, and leaving the app sets the
     * credit to its maximum.
     */
    class InterstitialAdListener extends AdListener
    {

        @Override
        public void onAdClosed()
        {
            super.onAdClosed();

            AdReloadTimer interstitialRetryTimer = new AdReloadTimer(this, MyApplication.adReloadDelay, 1000L);
            interstitialRetryTimer.start();

        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            super.onAdFailedToLoad(errorCode);

            switch (errorCode)
            {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                break;
            default:
                break;
            }
        }

        @Override
        public void onAdLeftApplication()
        {
            super.onAdLeftApplication();

            MyApplication.adCredit = MyApplication.adCreditMax;

        }

        @Override
        public void onAdLoaded()
        {
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened()
        {
            super.onAdOpened();

            addAdCredit();

        }

    }

    /**
     * Any recorder error ends the recording through stopRecording, which releases the recorder and
     * resets the shared recording state.
     */
    class RecorderErrorListener implements OnErrorListener
    {

        @Override
        public void onError(MediaRecorder arg0, int arg1, int arg2)
        {
            stopRecording();
        }

    }

}
