package ru.ixdador.shake2playnext;

import android.content.Context;

import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.data.Status;
import com.mivorio.adclient.android.requestparams.AdRequestParams;
import com.mivorio.adclient.android.view.AdEventsListener;

/**
 * Listens to the QW ad view of MainActivity: a click on its ad counts as a click on the AdMob
 * view does.
 */
public class AdListener implements AdEventsListener {
	private MainActivity mMainActivity_handler;

	public AdListener(MainActivity main_activity) {
		this.mMainActivity_handler = main_activity;
	}

	public void onAdClick(Context context, Ad ad) {
		mMainActivity_handler.onClick(mMainActivity_handler.findViewById(R.id.adMob));
	}

	public void onAdRequest(Context context, AdRequestParams requestParams) {}

	public void onAdRequestFailed(Context context, AdRequestParams requestParams, Status status) {}

	public void onAdRequestSuccessful(Context context, AdRequestParams requestParams, Ad ad) {}

	public void onDisplayAd(Context context, Ad ad) {}
}
