/*
 * Picks the ad view class from the ad's type string: interstitial, expandable banner, or a plain
 * web view for any other type; a null ad yields null.
 */
package com.mivorio.adclient.android.view;

import android.content.Context;
import android.view.View;

import com.mivorio.adclient.android.data.Ad;

public class AdViewFactory {

	public static View getAdView(Context context, Ad ad,
			EventDispatcher dispatcher, QWAdView adView) {

		View rv = null;
		if (ad != null) {
			if(ad.getAdType().equals("interstitial"))
				rv = new AdInterstitialView(context, ad, dispatcher, adView);
			else if(ad.getAdType().equals("expandablebanner"))
				rv = new AdExpandableView(context, ad, dispatcher, adView, true);
			else
				rv = new AdWebView(context, ad, dispatcher, adView);
		}
		return rv;
	}

}
