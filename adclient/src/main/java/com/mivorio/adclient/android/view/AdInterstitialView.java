/*
 * Full-screen interstitial: a vertical layout holding the ad's web view, a skip button and, in
 * portrait, a padded text view. Tapping skip hides these children, asks the parent to redraw the
 * area and then notifies the SkipListener. cleanup runs when the view is detached; it removes the
 * children, destroys the web view and drops every reference. The nested AdInterstitialWebView
 * changes only how the ad HTML is built, pushing it down in portrait.
 */
package com.mivorio.adclient.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivorio.adclient.android.R;
import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.utils.Utils;

public class AdInterstitialView extends LinearLayout {
	
	private AdInterstitialWebView webView;
	private ImageView imgSkip;
	private TextView textView;
	private SkipListener skipListener;
	
	/**
	 * Unlike the context-only constructor, this one leaves layout params, orientation and
	 * background as the inflater and attrs set them.
	 */
	public AdInterstitialView(Context context, AttributeSet attrs,
			Ad ad, EventDispatcher dispatcher, QWAdView adView) {
		super(context, attrs);
		init(context, attrs, ad, dispatcher, adView);
	}

	public AdInterstitialView(Context context,
			Ad ad, EventDispatcher dispatcher, QWAdView adView) {
		
		super(context);
		
		// Fills the parent and stacks the children vertically.
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));	

		this.setOrientation(LinearLayout.VERTICAL);	
	
		init(context, null, ad, dispatcher, adView);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	
	private void init(Context context, AttributeSet attrs, Ad ad,
			EventDispatcher dispatcher, QWAdView adView) {

		webView = new AdInterstitialWebView(context, attrs, ad, dispatcher, adView);
		webView.setPadding(0, 0, 0, 0);
		// LOAD_NORMAL replaces the LOAD_NO_CACHE that AdWebView.init already set during
		// construction.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		imgSkip = new ImageView(context);
		imgSkip.setImageResource(R.drawable.skip_button);
		
		imgSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdInterstitialView.this.webView.setVisibility(View.GONE);
				AdInterstitialView.this.imgSkip.setVisibility(View.GONE);
				AdInterstitialView.this.textView.setVisibility(View.GONE);
				AdInterstitialView.this.invalidate();
					// The parent redraws the whole rectangle this view occupies, because its
					// hidden children no longer paint it.
					AdInterstitialView.this.getParent().invalidateChild(
							AdInterstitialView.this,
							new Rect(AdInterstitialView.this.getLeft(),
									AdInterstitialView.this.getTop(),
									AdInterstitialView.this.getRight(),
									AdInterstitialView.this.getBottom()));
				
				// The listener runs after hiding, so it sees the children already gone.
				if(AdInterstitialView.this.getSkipListener() != null)
					AdInterstitialView.this.getSkipListener().onSkip();
			}
		});
		webView.setBackgroundColor(Color.TRANSPARENT);
		textView = new TextView(context);
		textView.setPadding(5, 50, 5, 70);
		textView.setBackgroundColor(Color.TRANSPARENT);		
		this.addView(webView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		this.addView(imgSkip, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// In landscape the text view is created but never added, and no padding is applied.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
			this.addView(textView, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			this.setPadding(5,10,5,10);
		}
		this.setGravity(Gravity.CENTER);

		this.invalidate();
	}

	/**
	 * Each reference is null-checked, so a second call does nothing beyond removeAllViews.
	 */
	public void cleanup()
	{
		AdInterstitialView.this.removeAllViews();
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.destroy();
			webView = null;
		}
		if (imgSkip != null) {		
			imgSkip.setVisibility(View.GONE);	
			imgSkip = null;
		}

		if (textView != null) {
			textView.setVisibility(View.GONE);
			textView = null;
		}
		
		if (skipListener != null)
			skipListener = null;

	}
	public SkipListener getSkipListener() {
		return skipListener;
	}
	
	/**
	 * Releases the web view as soon as the interstitial leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cleanup();
	}

	
	public void setSkipListener(SkipListener skipListener) {
		this.skipListener = skipListener;
	}
	
	/**
	 * Builds interstitial HTML; all other web view behavior comes from AdWebView.
	 */
	public static class AdInterstitialWebView extends AdWebView {
		
		public AdInterstitialWebView(Context context, AttributeSet attrs,
				Ad ad, EventDispatcher dispatcher, QWAdView adView) {
			
			super(context, attrs, ad, dispatcher, adView);
		}
		public AdInterstitialWebView(Context context, Ad ad,
				EventDispatcher dispatcher, QWAdView adView) {

			super(context, ad, dispatcher, adView);
		}
		
		@Override
		protected void load(Ad ad) {
			String adContent = null;
			if (ad == null)
				adContent = "<div align=\"center\"><div>";
			else {
				String textColor = wAdView.get().getTextColor();
				int orientation = getResources().getConfiguration().orientation;
				if (orientation != Configuration.ORIENTATION_LANDSCAPE)
					adContent = "<div><br/> <br/><br/><br/><br/><br/></div>"
							+ ad.getXhtmlAdContent(textColor, true);
				else
					adContent = ad.getXhtmlAdContent(textColor, false);
				Log.d("QuattroWirelessSDK/2.1 interstitial:", adContent);
			}

			loadDataWithBaseURL(null, adContent, "text/html",
					Utils.defaultEncoding, null);
			
		}
	}
	
}
