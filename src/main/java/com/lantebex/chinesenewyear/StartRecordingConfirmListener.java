/*
 * Dialog handler that starts the activity's recording on any button it is attached to, since the
 * pressed button is not checked.
 */
package com.lantebex.chinesenewyear;

import android.content.DialogInterface;

/**
 * Starts recording once the user confirms.
 */
class StartRecordingConfirmListener implements DialogInterface.OnClickListener
{

    private final MainActivity activity;

    StartRecordingConfirmListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.startRecording();
    }

}
