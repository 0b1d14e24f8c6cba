/*
 * Game-over Retry button: it closes the dialog, then has the view build and start a new game
 * thread.
 */
package com.fenlavex.rabbithurry3;

import android.app.AlertDialog;
import android.view.View;

final class RetryClickListener implements View.OnClickListener {
	
	final ScoreHandler scoreHandler;
	private final AlertDialog dialog;
	
	RetryClickListener(ScoreHandler handler, AlertDialog dialog) {
		this.scoreHandler = handler;
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		dialog.dismiss();
		scoreHandler.view.startGame();
	}
}
