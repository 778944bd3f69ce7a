/*
 * Dialog handler that calls applySystemRingtone with type 2 whichever button is pressed; the
 * ringtone and notification listeners pass 0 and 1.
 */
package com.lantebex.chinesenewyear;

import android.content.DialogInterface;

/**
 * Sets the current sound as the alarm sound.
 */
class SetAlarmConfirmListener implements DialogInterface.OnClickListener
{

    private final MainActivity activity;

    SetAlarmConfirmListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.applySystemRingtone(2);
    }

}
