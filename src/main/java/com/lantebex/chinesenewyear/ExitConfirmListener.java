package com.lantebex.chinesenewyear;

import android.content.DialogInterface;
import android.content.Intent;

import com.lantebex.myapp.MyApplication;
import com.lantebex.myservice.Mp3PlayerService;

/**
 * Quit: stops the recorder and playback, tells the service to quit (action 3), removes the recording
 * notification, saves and finishes.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener
{

    private final MainActivity activity;

    ExitConfirmListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // stopRecording is called only while recording is on.
        if (MyApplication.isRecordEnabled)
        {
            activity.stopRecording();
        }
        MyApplication.isPlaying = false;
        MyApplication.isStopped = true;
        MyApplication.selectedMode = -1;

        // stop (action 0) ends the countdown and the player before the quit (action 3)
        for (int action : new int[] { 0, 3 })
        {
            // Each action gets its own intent, so the service receives stop (0) and then quit (3)
            // as two separate starts.
            Intent intent = new Intent(activity, Mp3PlayerService.class);
            intent.putExtra("action", action);
            activity.startService(intent);
        }

        // The recording notification is removed while the activity still exists.
        activity.cancelRecordingNotification();
        // Settings are saved before finish, so nothing is left to save after the activity closes.
        MyApplication.soundList.saveAll();
        activity.finish();
    }

}
