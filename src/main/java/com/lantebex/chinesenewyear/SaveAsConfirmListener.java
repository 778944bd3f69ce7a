/*
 * Holds a raw resource id and a target file until a dialog button is pressed, then passes both to
 * the activity's copy method.
 */
package com.lantebex.chinesenewyear;

import android.content.DialogInterface;

import java.io.File;

/**
 * Copies the bundled sound to the chosen file once the user confirms.
 */
class SaveAsConfirmListener implements DialogInterface.OnClickListener
{

    private final MainActivity activity;
    private final int rawResourceId;
    private final File outputFile;

    SaveAsConfirmListener(MainActivity activity, int rawResourceId, File outputFile)
    {
        this.activity = activity;
        this.rawResourceId = rawResourceId;
        this.outputFile = outputFile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The pressed button is not checked, so any button wired to this listener starts the copy.
        activity.copyRawResourceWithToast(rawResourceId, outputFile);
    }

}
