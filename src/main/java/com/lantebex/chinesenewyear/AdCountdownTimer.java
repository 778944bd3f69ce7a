package com.lantebex.chinesenewyear;

import android.os.CountDownTimer;

/**
 * Waits the given seconds, then shows this screen's interstitial if it has loaded.
 */
class AdCountdownTimer extends CountDownTimer
{

    AdCountdownTimer(int seconds, long tick)
    {
        // Seconds become milliseconds as a long, so 30 gives 30000 with no int overflow.
        super(seconds * 1000L, tick);
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
    }

    @Override
    public void onFinish()
    {
        // An ad still loading when the wait ends is skipped, not waited for.
        if (MainActivity.interstitialAd.isLoaded())
        {
            MainActivity.interstitialAd.show();
        }
    }

}
