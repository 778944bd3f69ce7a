/*
 * Dialog handler that calls applySystemRingtone with type 1 whichever button is pressed; the
 * ringtone and alarm listeners pass 0 and 2.
 */
package com.lantebex.chinesenewyear;

import android.content.DialogInterface;

/**
 * Sets the current sound as the notification sound.
 */
class SetNotificationConfirmListener implements DialogInterface.OnClickListener
{

    private final MainActivity activity;

    SetNotificationConfirmListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.applySystemRingtone(1);
    }

}
