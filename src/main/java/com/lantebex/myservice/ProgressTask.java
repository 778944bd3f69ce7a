/*
 * Polls the shared player every 200 ms through the service handler, copying its position into
 * MyApplication.elapsedMillis. The loop ends once the player is null or either flag is cleared.
 */
package com.lantebex.myservice;

import com.lantebex.myapp.MyApplication;

class ProgressTask implements Runnable {

    private final Mp3PlayerService service;

    ProgressTask(Mp3PlayerService mp3PlayerService) {
        service = mp3PlayerService;
	}

	@Override
    public void run() {
        if (Mp3PlayerService.mediaPlayer != null && MyApplication.isTrackPlaying && MyApplication.isPrepared) {  
            MyApplication.elapsedMillis = Mp3PlayerService.mediaPlayer.getCurrentPosition();
            MyApplication.updateProgressText();          	
            //Now let's run this thread again after a brief interval (200 ms)
            service.handler.postDelayed(service.progressRunnable, 200);
        }
    }
}
