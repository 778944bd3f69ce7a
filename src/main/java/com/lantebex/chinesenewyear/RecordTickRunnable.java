package com.lantebex.chinesenewyear;

import com.lantebex.myapp.MyApplication;

/**
 * Recording timer: adds a second each second and shows it; stopRecording removes it from uiHandler.
 */
class RecordTickRunnable implements Runnable
{

    private final MainActivity activity;

    RecordTickRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // The counter is in milliseconds: each tick adds 1000, so five ticks read 5000.
        MyApplication.recordPosition += 1000;
        MyApplication.updateRecordTime();
        // This reposts through activity.recordTickRunnable, the reference stopRecording removes,
        // which is what ends the loop.
        activity.uiHandler.postDelayed(activity.recordTickRunnable, 1000L);
    }

}
