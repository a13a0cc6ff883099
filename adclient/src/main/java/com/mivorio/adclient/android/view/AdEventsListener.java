package com.mivorio.adclient.android.view;

import android.content.Context;

import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.data.Status;
import com.mivorio.adclient.android.requestparams.AdRequestParams;

/**
 * Interface for all the events from the {@link QWAdView}.
 *
 */
public interface AdEventsListener {
	
	/**
	 * This listener method is invoked when user clicks on an ad.
	 * @param context - {@link Context} on which the click of an Ad occurred. 
	 * @param ad - Ad which was clicked.
	 */
	public void onAdClick(Context context, Ad ad);

	/**
	 * This listener method is invoked when the {@link QWAdView} wishes to fetch an Ad.
	 * @param context - {@link Context} of the request.
	 * @param requestParams - {@link AdRequestParams} for the request.
	 */
	public void onAdRequest(Context context, AdRequestParams requestParams);

	/**
	 * This listener method is invoked if the {@link QWAdView} was unable to fetch an Ad.
	 * @param context - {@link Context} of the request.
	 * @param requestParams - {@link AdRequestParams} for the failed request.
	 * @param status - {@link Status} object for the failed request.
	 */
	public void onAdRequestFailed(Context context, AdRequestParams requestParams, Status status);

	/**
	 * This listener method is invoked if the {@link QWAdView} was able to fetch an Ad.
	 * @param context - {@link Context} of the request.
	 * @param requestParams - {@link AdRequestParams} for the successfully requested ad.
	 * @param ad - {@link Ad} for the successfully fetched Ad.
	 */
	public void onAdRequestSuccessful(Context context, AdRequestParams requestParams, Ad ad);

	/**
	 * This listener method is invoked when a successfully fetched Ad is displayed by the 
	 * {@link QWAdView}
	 * @param context - {@link Context} on which the Ad is displayed.
	 * @param ad - {@link Ad} that is displayed.
	 */
	public void onDisplayAd(Context context, Ad ad);

}
