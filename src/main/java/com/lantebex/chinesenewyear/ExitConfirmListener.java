package com.lantebex.chinesenewyear;

import android.content.DialogInterface;
import android.content.Intent;

import com.lantebex.myapp.MyApplication;
import com.lantebex.myservice.Mp3PlayerService;

/**
 * Quit: tells the service to stop (action 3), removes the recording notification, saves and finishes.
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
        Intent intent = new Intent(activity, Mp3PlayerService.class);
        intent.putExtra("action", 3);
        activity.startService(intent);

        activity.cancelRecordingNotification();
        MyApplication.soundList.saveAll();
        activity.finish();
    }

}
