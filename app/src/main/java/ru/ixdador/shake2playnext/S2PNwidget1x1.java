package ru.ixdador.shake2playnext;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The 1x1 widget. Every update broadcast, the system's, AccelService's or the widget's own
 * click, starts UpdateService with that broadcast's extras.
 */
public class S2PNwidget1x1 extends AppWidgetProvider {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
			Intent i = new Intent(context, UpdateService.class);
			i.putExtras(intent);
			context.startService(i);
		} else
			super.onReceive(context, intent);
	}
}
