package com.lantebex.chinesenewyear;

import android.os.CountDownTimer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * After a closed interstitial, waits the given time and loads this screen's interstitial again
 * (it keeps the listener that started the timer).
 */
class AdReloadTimer extends CountDownTimer
{

    AdReloadTimer(AdListener listener, long millis, long tick)
    {
        super(millis, tick);
    }

    /**
     * Only the end of the wait matters, so ticks do nothing.
     */
    @Override
    public void onTick(long millisUntilFinished)
    {
    }

    @Override
    public void onFinish()
    {
        // Each reload builds a fresh request; interstitialAd reports the result to the listener it
        // already has.
        MainActivity.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

}
