package com.mivorio.adclient.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mivorio.adclient.android.utils.HttpResponse;
import com.mivorio.adclient.android.utils.Utils;

import java.text.MessageFormat;

/**
 * Provides registration methods for calling QuattroWireless adlog api to
 * register Android app
 *
 */
public class AdApiRegistration {

	public static final String PREFS_FILE_NAME = "QWAdApiPrefsFile";
	public static final String PREF_NAME = "userRegistered";
	
	public static final String REGISTER_APP_URL = "{0}logAction?advid={1}&udid={2}&sid={3}";

	/**
	 * Checks if application have already been registered
	 * @param context Application context
	 * @return TRUE is application has been registered, FALSE otherwise
	 */
    public static boolean isRegistered (Context context) {
        // restore preferences
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // The flag defaults to false, so a fresh install or cleared preferences counts as
        // unregistered.
        return settings.getBoolean(PREF_NAME, false);
	}

	/**
	 * Performs asynchronous registration process of an application, should be called ones after instal
	 * @param context Context of application provided by reference		
	 */
	public static void registerApplication (final Context context)
	{
		// This quick check runs on the caller's thread. Several calls can pass it before any
		// commit, so the worker checks again under the lock.
		if (isRegistered(context) == false) {
            // restore preferences
            final SharedPreferences settings = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
	
	        // initialize all available device context related fields
	        final DeviceContext dc = new DeviceContext(context);
	        
	        // prepare adLogAPI URL
	        final String url = MessageFormat.format(REGISTER_APP_URL 
	        		, AdApiConfig.getAPIUrl()
					, AdApiConfig.getPublihserId()
					, dc.getDeviceId()
					, AdApiConfig.getDefaultSiteId());
	
	        Runnable task = new Runnable () {
				@Override
				public void run() {
					try {
						// The class lock lets only one worker request at a time. A later worker
						// sees the flag once an earlier one has committed it.
						synchronized (AdApiRegistration.class) {
						
							// check again if this was already done
							boolean userRegistered = settings.getBoolean(PREF_NAME, false);
							
							if (userRegistered == false) {
								HttpResponse res = Utils.processUrl(url, dc.getUserAgent());
								// Only HTTP 200 marks the app registered. A null response or any
								// other code leaves the flag false, so the next call tries again.
								if (res!= null && res.getReturnCode() == 200) {
	                                // write to prefs
	                                SharedPreferences.Editor editor = settings.edit();
	                                editor.putBoolean(PREF_NAME, true);
	
	                                // Commit the edits!
	                                editor.commit();
								}
							}
						}
					} catch (Throwable t) {
						// Throwable is caught so that any failure on the background thread is only
						// logged.
						Log.e(AdApiConstants.SDK, "Problem during registration:" + url, t);
					}
				} // end-of-run
	        };	// end-of-task
			
	        // register in a different thread
	        new Thread(task).start();
		}
	}
	


}
