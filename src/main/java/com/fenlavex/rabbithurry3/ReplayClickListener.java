/*
 * Cancel button of the continue dialog: it starts a fresh game through startGame instead of
 * running the unstarted thread that surfaceChanged built.
 */
package com.fenlavex.rabbithurry3;

import android.content.DialogInterface;

final class ReplayClickListener implements DialogInterface.OnClickListener {

	final RabbitHurryView view;
	
	ReplayClickListener(final RabbitHurryView view) {
		this.view = view;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		view.startGame();
	}
}
