/*
 * Runs on the looper of the thread that built the view whenever the game thread reports game over.
 * It sets gameState to 3, stores a possible new best, and shows a dialog with this score and the
 * best score. The dialog's icon and title show a new record if there is one, otherwise a tier
 * chosen from RankLevels thresholds. Its Retry and Go back buttons each get their own listener.
 */
package com.fenlavex.rabbithurry3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlavex.rabbithurry3.rank.RankLevels;

final class ScoreHandler extends Handler {
	
	final RabbitHurryView view;
	
	ScoreHandler(final RabbitHurryView rabbitView) {
		view = rabbitView;
	}
	
	public final void handleMessage(Message msg) {
		boolean newRecord;
		
		// Set first, so that a surface teardown while the dialog is open skips saveGame.
		view.gameState = 3;
		
		// Key "1" carries the score; a message without that key yields 0.
		int result = msg.getData().getInt("1");
		
		// Saved before the text below reads the best score, so on a new record both lines show the
		// same number.
		newRecord = view.saveScore(result);
		
		LayoutInflater factory = LayoutInflater.from(view.context);  
		final View scoreLayout = factory.inflate(R.layout.score_post_panel, null);
		
		scoreLayout.setFocusableInTouchMode(true);
		scoreLayout.requestFocus();
		
		TextView resultInfoView = scoreLayout.findViewById(R.id.resultinfo);

		SharedPreferences prefs = view.context.getSharedPreferences("RANKING_INFOS", Context.MODE_PRIVATE);
		resultInfoView.setText("\t本次战绩：" + result+"\n" +
				"\t历史最高战绩：" + prefs.getInt("com.fenlavex.rabbithurry.ranking.score", 0));
		
		AlertDialog dialog = new AlertDialog.Builder(view.context)
									   .setView(scoreLayout)
									   .create();
		
		if(newRecord) {
			dialog.setIcon(R.drawable.tip_new_record);
			dialog.setTitle(R.string.gameover_dialog_text_newrecord);
		} else {
			// Tiers: a score below thresholds[5] gets the lowest, one below thresholds[12] the
			// middle, and anything else the top; the table needs at least 13 entries.
			if(result < RankLevels.thresholds[5]) {
				dialog.setIcon(R.drawable.tip_pool_guy);
				dialog.setTitle(R.string.gameover_dialog_text_poolguy);
			} else if (result < RankLevels.thresholds[12]) {
				dialog.setIcon(R.drawable.tip_not_bad);
				dialog.setTitle(R.string.gameover_dialog_text_notbad);
			} else {
				dialog.setIcon(R.drawable.tip_awesome);
				dialog.setTitle(R.string.gameover_dialog_text_awesome);
			}
		}
		
		dialog.show();
		
		scoreLayout.findViewById(R.id.retry).setOnClickListener(new RetryClickListener(this, dialog));
		scoreLayout.findViewById(R.id.goback).setOnClickListener(new GoBackClickListener(this, dialog));
	}
}
