/*
 * Callback that AdInterstitialView invokes after its skip button hides the ad.
 */
package com.mivorio.adclient.android.view;

public interface SkipListener {
	public void onSkip();
}
