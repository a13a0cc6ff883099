/*
 * Sample AdEventsListener that only logs each ad lifecycle callback at debug level under the SDK
 * tag. Ads are described by type and id, and request parameters by their toString. No callback
 * changes state or uses the Context. Each method dereferences its ad or params argument directly,
 * so callers must pass non-null values.
 */
package com.mivorio.adclient.android;

import android.content.Context;
import android.util.Log;

import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.data.Status;
import com.mivorio.adclient.android.requestparams.AdRequestParams;
import com.mivorio.adclient.android.view.AdEventsListener;

public class AdRequestorEventsListener implements AdEventsListener {

	/**
	 * See {@link AdEventsListener#onAdClick(Context, Ad)}
	 */
	@Override
	public void onAdClick(Context context, Ad ad) {
		Log.d (AdApiConstants.SDK, "onAdClick for Ad: " + ad.getAdType() + " : " + ad.getId());
	}

	/**
	 * See {@link AdEventsListener#onAdRequest(Context, AdRequestParams)}
	 */
	@Override
	public void onAdRequest(Context context, AdRequestParams params) {
		Log.d (AdApiConstants.SDK, "onAdRequest for RequestParams: " + params.toString());
	}

	/**
	 * See {@link AdEventsListener#onAdRequestFailed(Context, AdRequestParams, Status)}
	 */
	@Override
	public void onAdRequestFailed(Context context, AdRequestParams params, Status status) {
		// The status is joined through string concatenation, so a null status prints as "null"
		// rather than failing.
		Log.d (AdApiConstants.SDK, "onAdRequestFailed for RequestParams: " + params.toString() + " : " + status);
	}

	/**
	 * See {@link AdEventsListener#onAdRequestSuccessful(Context, AdRequestParams, Ad)} 
	 */
	@Override
	public void onAdRequestSuccessful(Context context, AdRequestParams params, Ad ad) {
		Log.d (AdApiConstants.SDK, "onAdRequestSuccessful for RequestParams: " + params.toString() + " : Ad: " + ad.getAdType() + " : " + ad.getId());
	}

	/**
	 * See {@link AdEventsListener#onDisplayAd(Context, Ad)}
	 */
	@Override
	public void onDisplayAd(Context context, Ad ad) {
		Log.d (AdApiConstants.SDK, "onDisplayAd for Ad: " + ad.getAdType() + " : " + ad.getId());
	}
}
