/*
 * Ignores both constructor arguments; a() only logs.
 */
package com.waps;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad SDK's ad bar (com.waps.a), which no registry serves. It shows no ad: it
 * only leaves a log line.
 */
public class a {

	public a(Context context, LinearLayout container) {
	}

	public void a() {
		Log.i("com.waps", "a.a(): ad bar");
	}
}
