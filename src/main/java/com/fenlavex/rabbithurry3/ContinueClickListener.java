/*
 * Dialog button that resumes a saved game: it marks the view as playing (state 1) and starts the
 * unstarted thread that surfaceChanged built.
 */
package com.fenlavex.rabbithurry3;

import android.content.DialogInterface;

final class ContinueClickListener implements DialogInterface.OnClickListener {

	final RabbitHurryView view;
	
	ContinueClickListener(final RabbitHurryView view) {
		this.view = view;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		view.gameState = 1;
		view.gameThread.start();
	}
}
