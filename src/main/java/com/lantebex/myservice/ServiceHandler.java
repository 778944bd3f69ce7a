/*
 * Runs service work that arrives as messages on the handler's thread, with the display text in
 * message.obj. Message 1 cancels the countdown, shows the text and starts playback. Message 2 only
 * shows the text, and message 0 cancels the countdown and shows the stop text.
 */
package com.lantebex.myservice;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {

    private final Mp3PlayerService service;

    ServiceHandler(Mp3PlayerService mp3PlayerService) {
        service = mp3PlayerService;
	}

	@Override
    public void handleMessage(Message message) {
    	super.handleMessage(message);
		switch (message.what) {
		case 1: //回调startPlayByType()播放
			service.stopCountdown();
			service.updateCounterDisplay((String) message.obj);
			service.startPlayByType();
			break;
		case 2: 
			service.updateCounterDisplay((String) message.obj);
			break;
		case 0:
			service.stopCountdown();
			service.updateCounterDisplay((String) message.obj);
			break;
		default:
			break;
		}	
	
	}
}
