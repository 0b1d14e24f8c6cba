/*
 * Touch listener that passes each ACTION_DOWN to whichever game thread the view holds at that
 * moment, and consumes every event, including moves and releases.
 */
package com.fenlavex.rabbithurry3;

import android.view.MotionEvent;
import android.view.View;

final class RabbitTouchListener implements View.OnTouchListener {

	final RabbitHurryActivity activity;
    
	RabbitTouchListener(RabbitHurryActivity activity) {
		this.activity = activity;
	}
	
	public final boolean onTouch(View view, MotionEvent event) {
		if(MotionEvent.ACTION_DOWN == event.getAction()) {
			activity.gameView.gameThread.onTouchDown();
		}
		return true;
	}
}
