/*
 * On every broadcast it obtains the instance from com.waps.c.a(context) and calls that instance's
 * a, b and c methods, in that order.
 */
package com.fenlavex.rabbithurry3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		com.waps.c.a(context);
		com.waps.c.a(context).a();
		com.waps.c.a(context).b();
		com.waps.c.a(context).c();
	}
}
