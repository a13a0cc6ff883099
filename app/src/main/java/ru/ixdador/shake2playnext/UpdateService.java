/*
 * Refreshes the home-screen widget for each queued intent: onHandleIntent reads the donation flag
 * and checks for a press marker, then buildUpdate builds the widget views. buildUpdate checks
 * whether AccelService is running. On a press by a donor it toggles that service, stores the new
 * state in preferences and may launch a chosen player, while non-donors get MainActivity opened
 * instead. The status icon shows the running state, and the button is wired to a broadcast to
 * S2PNwidget1x1 that carries the same press marker.
 */
package ru.ixdador.shake2playnext;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

public class UpdateService extends IntentService {
	/**
	 * onHandleIntent reassigns this before it calls buildUpdate, so buildUpdate always reads the
	 * current preference value.
	 */
	boolean mAppDonated = false;
	
    public UpdateService() {
        super("S2PNWidget$UpdateService");
    }

    @Override
    public void onCreate() {
            super.onCreate();
    }

    @Override
	protected void onHandleIntent(Intent intent) {
        Log.d("Shake2PlayNext", "onHandleIntent()");
        
        // The donation state is stored under the "support_wide_screen" preference key
        mAppDonated = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("support_wide_screen", false);
        
        AppWidgetManager mgr = AppWidgetManager.getInstance(this);

        boolean pressed = false;
        Bundle bundle = intent.getExtras();
        // Only the key's presence counts, so an extra whose value is false still marks a press,
        // and an intent without extras gives a plain refresh.
        if (bundle != null) {
        	if (bundle.containsKey("widget_pressed"))
        		pressed = true;
        }
                
        // Passing a ComponentName updates every placed instance of this provider at once, so all
        // copies show the same state.
        ComponentName me = new ComponentName(this, S2PNwidget1x1.class);

        mgr.updateAppWidget(me, buildUpdate(this, pressed));
        
        // Only the donor path reaches stopSelf; the other path just returns.
        if (mAppDonated)
        	stopSelf();
    }

    private RemoteViews buildUpdate(Context context, boolean pressed) {
    	String service_name = AccelService.class.getName();
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget1x1);
        
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // At most 100 running services are returned, and if AccelService is not among them it
        // counts as stopped. The match is a case-insensitive comparison with the fully qualified
        // class name.
        List<ActivityManager.RunningServiceInfo> procInfos = manager.getRunningServices(100);
        boolean proc_found = false;
        for (int i = 0; i < procInfos.size(); i++) {
        	if (procInfos.get(i).service.getClassName().equalsIgnoreCase(service_name)) {
        		proc_found = true;
        		break;
        	}
        }
        
        if (pressed) {
	        if (mAppDonated) {
		        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	            SharedPreferences.Editor spe = prefs.edit();
	            
	            // Toggle the accelerometer service
	            Intent i = new Intent(this, AccelService.class);
	        	i.setAction(service_name);
	        	// The toggle follows the observed running state, not the stored service_enabled
	        	// value.
	        	if (proc_found) {
	        		stopService(i);
	        		spe.putBoolean("service_enabled", false);
	        	} else {
	        		startService(i);
	        		spe.putBoolean("service_enabled", true);
	        		
	        		// Optionally launch the selected music player
	        		if (prefs.getInt("WIDGET_LAUNCH", 0) != 0) {
	        			switch (prefs.getInt("WIDGET_LAUNCH", 0)) {
	        			case 1:
	        				LaunchApp(this, "com.android.music", "com.android.music.MusicBrowserActivity");
	        				break;
	        			case 2:
	        				LaunchApp(this, "com.htc.music", "com.htc.music.HtcMusic");
	        				break;
	        			case 3:
	        				LaunchApp(this, "de.stohelit.folderplayer", "de.stohelit.folderplayer.MainPlayer");
	        				break;
	        			case 4:
	        				LaunchApp(this, "com.rendador.basic", "com.rendador.music.MusicBrowserActivity");
	        				break;
	        			case 5:
	        				LaunchApp(this, "org.iii.romulus.meridian", "org.iii.romulus.meridian.StartupActivity");
	        				break;
	        			case 6:
	        				LaunchApp(this, "net.avs234", "net.avs234.AndLess");
	        				break;
	        			case 7:
	        				LaunchApp(this, "com.variamobile.soundwave", "com.variamobile.soundwave.MainMenuActivity");
	        				break;
	        			case 8:
	        				LaunchApp(this, "fm.last.android", "fm.last.android.LastFm");
	        				break;
	        			case 9:
	        				LaunchApp(this, "com.doubleTwist.androidPlayer", "com.doubleTwist.androidPlayer.CategoryBrowserActivity");
	        				break;
	        			case 10:
	        				LaunchApp(this, "com.astroplayerbeta", "com.astroplayerbeta.MainActivity");
	        				break;
	        			case 11:
	        				LaunchApp(this, "org.abrantix.rockon.rockonnggl", "org.abrantix.rockon.rockonnggl.RockOnNextGenGL");
	        				break;
	        			}
	        		}
	        	}
	        	// Both branches write service_enabled synchronously before the views are built.
	        	spe.commit();
	        	// the service runs now if it did not before the press
	        	proc_found = !proc_found;
	        } else {
	        	// Without donation, a press only opens MainActivity with the verify flag, leaving
	        	// the service and its icon unchanged. NEW_TASK is required because the activity is
	        	// started from a service context rather than an activity.
	        	Intent i = new Intent(this, MainActivity.class);
	        	i.putExtra("popup_for_donation_verify", true);
	        	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	startActivity(i); 
	        }
        }
        // Every update, a press's too, sets the status icon, or the widget shows the layout's.
        if (proc_found) {
        	remoteView.setImageViewResource(R.id.status_button, R.drawable.icon_green);
        } else {
        	remoteView.setImageViewResource(R.id.status_button, R.drawable.icon_gray);
        }
        
        Intent pintent = new Intent(this, S2PNwidget1x1.class);
        pintent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // With this fixed data URI and flags of 0, getBroadcast returns the existing matching
        // PendingIntent on later updates instead of creating another one.
        Uri data = Uri.withAppendedPath(Uri.parse("s2pn_update_widget://widget/id/"), String.valueOf(777));
        pintent.setData(data);
        pintent.putExtra("widget_pressed", true);
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, pintent, 0);
        remoteView.setOnClickPendingIntent(R.id.status_button, pendingIntent);
        
        return remoteView;
    }
    
    /**
     * Starts the named activity as an explicit launcher entry in a new task, resetting that task
     * if needed when it comes to the front. If the package or activity is not installed, the
     * ActivityNotFoundException is swallowed and nothing happens.
     */
    public static void LaunchApp(Context ctxt, String package_name, String activity_name)
    {	
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        i.setComponent(new ComponentName(package_name, activity_name));
        try
        {
        	ctxt.startActivity(i);
        }
        catch (ActivityNotFoundException e){}
    }
}
