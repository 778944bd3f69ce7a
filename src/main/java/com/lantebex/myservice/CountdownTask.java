/*
 * Runs the once-per-second countdown for Mp3PlayerService. Each run takes 1000 ms off the shared
 * static remainingTime, sends the formatted text to the service handler as message 2, and reposts
 * itself one second later. At zero, pending mode stops playback and finishes the track. Otherwise
 * it sends message 1, and the handler starts playback.
 */
package com.lantebex.myservice;

import android.media.MediaPlayer;

import com.lantebex.chinesenewyear.R;
import com.lantebex.myapp.MyApplication;


class CountdownTask implements Runnable {

    private final Mp3PlayerService service;

    CountdownTask(Mp3PlayerService mp3PlayerService) {
        service = mp3PlayerService;
	}

	@Override
    public void run() {
        MyApplication.isCountingDown = true;

        //Idle 中
        if (Mp3PlayerService.remainingTime > 0) {
            Mp3PlayerService.remainingTime = Mp3PlayerService.remainingTime - 1000;
            Mp3PlayerService.currentTimeText = MyApplication.formatDuration(Mp3PlayerService.remainingTime);

            service.handler.obtainMessage(2, Mp3PlayerService.currentTimeText).sendToTarget();
            // Reposting happens before the checks below, so the tick continues until stopCountdown
            // removes it or the zero branch runs, which does not repost.
            service.handler.postDelayed(service.countdownRunnable, 1000);

            if (Mp3PlayerService.playType == 9999 && MyApplication.isBombTicking) {

                Mp3PlayerService.mediaPlayer.release();
                Mp3PlayerService.mediaPlayer = MediaPlayer.create(service.getApplicationContext(), R.raw.bomb_tick);
                Mp3PlayerService.mediaPlayer.start();
            }
            if (MyApplication.pendingMode == 1) {
                if (Mp3PlayerService.remainingTime < 10 * 1000){
                    // Halves the scale on every tick under ten seconds for a fade-out, e.g. 1.0
                    // becomes 0.5, then 0.25.
                    Mp3PlayerService.volumeScale = Mp3PlayerService.volumeScale / 2;
                    if (Mp3PlayerService.mediaPlayer != null) Mp3PlayerService.mediaPlayer.setVolume(Mp3PlayerService.volumeScale, Mp3PlayerService.volumeScale);
                }
            }

        } else {
            if (MyApplication.pendingMode == 1) {
                //当闹钟时间过了，停止闹钟
                service.stopPlayback();
                service.onTrackFinished();
            } else {
                //常规点击时
                Mp3PlayerService.currentTimeText = service.getResources().getText(R.string.listview_item_counter_time_playing).toString();
                service.handler.obtainMessage(1, Mp3PlayerService.currentTimeText).sendToTarget();//回调startPlayByType()
            }
        }
    }
}
