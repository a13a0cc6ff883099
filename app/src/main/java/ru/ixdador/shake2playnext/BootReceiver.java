/*
 * Starts AccelService, with an explicit component and action, on any broadcast it receives, but
 * only when AUTOSTART_ENABLED and support_wide_screen are both true in the default preferences. A
 * missing preference counts as false.
 */
package ru.ixdador.shake2playnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Starts AccelService at boot when autostart is on; autostart needs a donation.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean("AUTOSTART_ENABLED", false) && prefs.getBoolean("support_wide_screen", false)) {
			Intent i = new Intent(context, AccelService.class);
			i.setAction("ru.ixdador.shake2playnext.AccelService");
			context.startService(i);
		}
	}
}
