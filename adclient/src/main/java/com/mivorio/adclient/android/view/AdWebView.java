/*
 * Web view that renders an ad's XHTML with JavaScript on and caching off. init stores a weak
 * reference to the owning QWAdView and installs a client that turns every link navigation into a
 * click event plus an external activity launch. It then calls load, which subclasses override. The
 * view destroys itself when detached, and the back key walks its page history first.
 */
package com.mivorio.adclient.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivorio.adclient.android.DeviceContext;
import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.utils.Utils;

import java.lang.ref.WeakReference;

public class AdWebView extends WebView {

	/**
	 * Weak, so this view does not keep its QWAdView alive; load reads the text color through it.
	 */
	protected WeakReference<QWAdView> wAdView = null;

	private class AdWebViewClient extends WebViewClient {
		/**
		 * If the dispatcher or ad has been collected, the click report fails and is logged, but
		 * the landing page still opens.
		 */
		WeakReference<EventDispatcher> wDispatacher;
		WeakReference<Ad> ad;

		public AdWebViewClient(EventDispatcher dispatcher, Ad ad) {
			this.wDispatacher = new WeakReference<EventDispatcher>(dispatcher);
			this.ad = new WeakReference<Ad>(ad);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				wDispatacher.get().onAdClick(ad.get());
			} catch (Exception ex) {
				Log.e("QuattroWirelessSDK/2.1", "Problem during onlick:"
						+ ex.getMessage());
			}
			String udid = DeviceContext.getDeviceId(view.getContext());			
			if(Utils.isGoodString(udid))
				Utils.invokeLandingPage(view, url+(url.indexOf('?') < 0 ? "?" : "&")+"udid="+udid);
			else
				Utils.invokeLandingPage(view, url);
			return true;
		}
	}

	public AdWebView(Context context, AttributeSet attrs, Ad ad,
			EventDispatcher dispatcher, QWAdView adView) {
		super(context, attrs);
		this.setBackgroundColor(Color.TRANSPARENT);
		init(ad, dispatcher, adView);
	}

	public AdWebView(Context context, Ad ad, EventDispatcher dispatcher,
			QWAdView adView) {
		super(context);
		init(ad, dispatcher, adView);
	}

	private void init(Ad ad, EventDispatcher dispatcher, QWAdView adView) {
		// Must be set before load, since load and its overrides dereference it.
		wAdView = new WeakReference<QWAdView>(adView);

		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new AdWebViewClient(dispatcher, ad));
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setDefaultFontSize(12);

		load(ad);		
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	protected void load(Ad ad) {
		String adContent = null;
		if (ad == null)
			adContent = "<div align=\"center\"><div>";
		else {
			adContent = ad.getXhtmlAdContent(wAdView.get().getTextColor());
			Log.d("QuattroWirelessSDK/2.1 webview:", adContent);
		}

		loadDataWithBaseURL(null, adContent, "text/html", Utils.defaultEncoding,
				null);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.removeAllViews();
		// A destroyed WebView cannot be reused, so a detached ad needs a new view.
		this.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the ad's own pages first; only when there is no history does the key
		// reach default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
