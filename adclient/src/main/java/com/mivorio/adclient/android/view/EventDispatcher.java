/*
 * Forwards ad events to an AdEventsListener and passes the stored Activity as the context
 * argument. When runOnUIThread is set, each call is posted through the activity's runOnUiThread;
 * otherwise it runs on the caller's thread. The constructor and every setter keep the flag false
 * unless an activity is present. Events that carry an ad are dropped when the ad is null, and all
 * events are dropped when there is no listener.
 */
package com.mivorio.adclient.android.view;

import android.app.Activity;

import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.data.Status;
import com.mivorio.adclient.android.requestparams.AdRequestParams;

public class EventDispatcher {

	private Activity activity;
	private AdEventsListener eventListener;
	/**
	 * False whenever activity is null, so the posting branches never call through a null activity.
	 */
	private boolean runOnUIThread;
	
	public EventDispatcher(Activity activity, AdEventsListener eventListener,
			boolean runOnUIThread) {
		super();
		this.activity = activity;
		this.eventListener = eventListener;		
		this.runOnUIThread = (activity != null) && runOnUIThread;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public AdEventsListener getEventListener() {
		return eventListener;
	}
	
	public boolean isRunOnUIThread() {
		return runOnUIThread;
	}
	
	void onAdClick(final Ad ad) {
		// Copied to a local so a posted Runnable calls the listener that was set at dispatch time,
		// even if setEventListener runs before the Runnable executes.
		final AdEventsListener eventListener = this.eventListener;
		if(eventListener != null && ad != null) {
			if(runOnUIThread) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						eventListener.onAdClick(activity, ad);
					}
				});
			} else {
				// Runs on the calling thread; activity may be null here and is passed through as
				// the context.
				eventListener.onAdClick(activity, ad);
			}
		}
	}
	
	void onAdRequest(final AdRequestParams params) {
		final AdEventsListener eventListener = this.eventListener;
		if(eventListener != null) {
			if(runOnUIThread) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						eventListener.onAdRequest(activity, params);
					}
				});
			} else {
				eventListener.onAdRequest(activity, params);
			}
		}
	}
	
	void onAdRequestFailed(final AdRequestParams params, final Status status) {
		final AdEventsListener eventListener = this.eventListener;
		if(eventListener != null) {
			if(runOnUIThread) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						eventListener.onAdRequestFailed(activity, params, status);
					}
				});
			} else {
				eventListener.onAdRequestFailed(activity, params, status);
			}
		}
	}
	
	void onAdRequestSuccessful(final AdRequestParams params, final Ad ad) {
		final AdEventsListener eventListener = this.eventListener;
		if(eventListener != null && ad != null) {
			if(runOnUIThread) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						eventListener.onAdRequestSuccessful(activity, params, ad);
					}
				});
			} else {
				eventListener.onAdRequestSuccessful(activity, params, ad);
			}
		}
	}
	
	void onDisplayAd(final Ad ad) {
		final AdEventsListener eventListener = this.eventListener;
		if(eventListener != null && ad != null) {
			if(runOnUIThread) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						eventListener.onDisplayAd(activity, ad);
					}
				});
			} else {
				eventListener.onDisplayAd(activity, ad);
			}
		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
		// Clearing the activity also clears the flag, and setting a new activity does not bring
		// the flag back; call setRunOnUIThread(true) again afterwards.
		this.runOnUIThread = (activity != null) && runOnUIThread;
	}
	
	public void setEventListener(AdEventsListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setRunOnUIThread(boolean runOnUIThread) {
		this.runOnUIThread = (activity != null) && runOnUIThread;
	} 
	
}
