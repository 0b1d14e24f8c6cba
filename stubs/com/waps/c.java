/*
 * Keeps one lazily created shared instance and ignores the Context; the other methods only log.
 */
package com.waps;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for the ad and offer-wall SDK's entry point (com.waps.c), which no registry serves.
 * It is not the SDK: each call only leaves a log line, and the offer wall a toast.
 */
public class c {

	private static c instance;

	public static c a(Context context) {
		Log.i("com.waps", "c.a(Context)");
		if (instance == null) instance = new c();
		return instance;
	}

	public void a() {
		Log.i("com.waps", "c.a()");
	}

	public void b() {
		Log.i("com.waps", "c.b()");
	}

	public void c() {
		Log.i("com.waps", "c.c()");
	}

	/** The offer wall. */
	public void c(Context context) {
		Log.i("com.waps", "c.c(Context): offer wall");
		Toast.makeText(context, "更多（广告墙的替身）", Toast.LENGTH_SHORT).show();
	}

	public void finalize() {
		Log.i("com.waps", "c.finalize()");
	}
}
