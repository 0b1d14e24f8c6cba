/*
 * Game-over dialog button that closes the dialog and then finishes the activity that owns the game
 * view.
 */
package com.fenlavex.rabbithurry3;

import android.app.AlertDialog;
import android.view.View;

final class GoBackClickListener implements View.OnClickListener {
	final ScoreHandler scoreHandler;
	private final AlertDialog dialog;
	
	GoBackClickListener(ScoreHandler handler, AlertDialog dialog) {
		this.scoreHandler = handler;
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		// The cast below requires the view's context to be a RabbitHurryActivity.
		dialog.dismiss();
		((RabbitHurryActivity)scoreHandler.view.context).finish();
	}
}
