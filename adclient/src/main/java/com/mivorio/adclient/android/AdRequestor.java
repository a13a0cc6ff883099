/*
 * Demonstration activity that sets up a screen around a QWAdView, configures that view from the
 * default shared preferences and shows an ad. onCreate writes the preference defaults, sets the
 * execution mode to STAGING, and wires buttons for the next ad, the preferences screen, a table of
 * cached batch ads and a signal to the app's own process. It ends by calling updatePreferences.
 * The preferences button starts another activity with request code 1, and onActivityResult reruns
 * updatePreferences for that code. Every change is therefore applied to the same QWAdView, looked
 * up by id, before a new ad is displayed.
 */
package com.mivorio.adclient.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.mivorio.adclient.android.data.AdResponse;
import com.mivorio.adclient.android.requestparams.AnimationType;
import com.mivorio.adclient.android.requestparams.DisplayMode;
import com.mivorio.adclient.android.requestparams.MediaType;
import com.mivorio.adclient.android.requestparams.Placement;
import com.mivorio.adclient.android.requestparams.RequestMode;
import com.mivorio.adclient.android.view.QWAdView;

import java.util.List;

/**
 * An example of an Android Activity requesting and displaying an ad.
 * This class illustrates how to use the QWAdView class
 *
 */
public class AdRequestor extends Activity{

	/**
	 * Reads each setting from the default shared preferences, applies it to the layout's QWAdView
	 * and then requests an ad. It must run after setContentView, because the ad view and the
	 * next-ad button are looked up by id.
	 */
	private void updatePreferences() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    QWAdView adView = (QWAdView) this.findViewById(R.id.QWAd);
	    
	    Boolean batch = preferences.getBoolean("batch", false);
	    if(batch) {
	    	adView.setRequestMode(RequestMode.batch);
	    }
	    else {
	    	adView.setRequestMode(RequestMode.single);
	    }
	    // Media types are cleared first, so each call replaces the previous selection instead of
	    // adding to it.
	    adView.getMediaTypes().clear();
	    
	    // Each enabled media type is requested once unless batch mode is on. In batch mode the
	    // count comes from its string preference, defaulting to 5; for example, batch on with
	    // bannercount "3" adds banner with count 3.
	    int numBanners = 1, numInterstitials = 1, numText = 1, numExpandable = 1;

	    
	    Boolean banners = preferences.getBoolean("banner", true);
	    Boolean interstitials = preferences.getBoolean("interstitial", false);
	    Boolean text = preferences.getBoolean("text", false);
	    Boolean expandable = preferences.getBoolean("expandable", false);
	    
	    if(batch) {
		    numBanners = Integer.valueOf(preferences.getString("bannercount", "5"));
		    numInterstitials = Integer.valueOf(preferences.getString("interstitialcount", "5"));
		    numText = Integer.valueOf(preferences.getString("textcount", "5"));
		    numExpandable = Integer.valueOf(preferences.getString("expandablecount", "5"));
	    }
	    
	    if(banners)
	    	adView.addMediaType(MediaType.banner, numBanners);
	    if(interstitials)
	    	adView.addMediaType(MediaType.interstitial, numInterstitials);
	    if(text)
	    	adView.addMediaType(MediaType.text, numText);
	    if(expandable)
	    	adView.addMediaType(MediaType.expandable, numExpandable);
	    
	    // A missing placement clears it. A string matching none of the four cases, such as "Left",
	    // leaves whatever placement the view already had.
	    String placement = preferences.getString("placement", null);
	    if(placement!=null) {
		    if(placement.equals("None"))
		    	adView.setPlacement(null);
		    else
		    if(placement.equals("Top"))
		    	adView.setPlacement(Placement.top);
		    else
		    if(placement.equals("Middle"))
		    	adView.setPlacement(Placement.middle);
		    else
		    if(placement.equals("Bottom"))
		    	adView.setPlacement(Placement.bottom);
	    } else {
	    	adView.setPlacement(null);
	    }

	    // An empty section string is treated like a missing one and clears the section.
	    String section = preferences.getString("section", null);
	    if (section != null && section.length() > 0) {
	    	adView.setSection (section);
	   	}
	    else {
	    	adView.setSection (null);
	    }
	    
	    // The stored string is compared with each AnimationType's toString, and a value matching
	    // none of the five falls back to slide.
	    String animation = preferences.getString("animation", "Slide");
	    if (AnimationType.slide.toString().equals(animation)) {
	    	adView.setAnimationType(this, AnimationType.slide);
	    }
	    else if (AnimationType.fade.toString().equals(animation)) {
	    	adView.setAnimationType(this, AnimationType.fade);
	    }
	    else if (AnimationType.pushLeft.toString().equals(animation)) {
	    	adView.setAnimationType(this, AnimationType.pushLeft);
	    }
	    else if (AnimationType.pushUp.toString().equals(animation)) {
	    	adView.setAnimationType(this, AnimationType.pushUp);
	    }
	    else if (AnimationType.hyperspace.toString().equals(animation)) {
	    	adView.setAnimationType(this, AnimationType.hyperspace);
	    }
	    else 
	    	adView.setAnimationType(this, AnimationType.slide);

	   	// Test mode stays on unless the preference is explicitly false.
	   	adView.setTestMode(preferences.getBoolean("testflag", true));

	    // The placeholder defaults are passed to the view unchanged when no ids have been stored.
	    String publisId = preferences.getString("pubilsherid", "YOUR_PUBLISHER_ID");
	    adView.setPublisherId(publisId);
	    String siteId =  preferences.getString("siteid", "YOUR_SITE_ID");
	    adView.setSiteId(siteId);

		// Auto-Refresh
		String displayMode = preferences.getString("display_mode", "normal");
		// The interval is raised to at least 30: "10" becomes 30 and "45" stays 45. A non-numeric
		// string keeps the initial 30 because the parse exception is swallowed.
		String refreshInterval = preferences.getString("refreshinterval", "30");
		int interval = 30;
		if (refreshInterval != null) {
			try {
				interval = Integer.parseInt(refreshInterval);
				if (interval < 30) {
					interval = 30;
				}
			} catch (Exception e) {
				// invalid format just ignore and use defaults
			}
		}
		
		// The next-ad button is shown only in normal mode and hidden for autoRotate and aged,
		// which are given a nonzero interval.
		Button nextAdButton = (Button) this.findViewById(R.id.nextAd);
		
		// apply preferences to adView instance
		if (DisplayMode.autoRotate.toString().equals(displayMode)) {
			// autoRotate and aged both use the clamped interval, while normal passes 0. In every
			// branch resetAutoRefresh is called after the mode and interval are set.
			adView.setDisplayMode(DisplayMode.autoRotate);
			adView.setAdInterval(interval);
			adView.resetAutoRefresh();			
			nextAdButton.setVisibility(View.GONE);

		} else if (DisplayMode.normal.toString().equals(displayMode)) {
			adView.setDisplayMode(DisplayMode.normal);
			adView.setAdInterval(0);
			adView.resetAutoRefresh();			
			nextAdButton.setVisibility(View.VISIBLE);

		} else if (DisplayMode.aged.toString().equals(displayMode)) {
			adView.setDisplayMode(DisplayMode.aged);
			adView.setAdInterval(interval);
			adView.resetAutoRefresh();			
			nextAdButton.setVisibility(View.GONE);
			
		} else { // unknown mode: only reset auto refresh
			// An unrecognised mode leaves the display mode, interval and button visibility as they
			// were.
			adView.resetAutoRefresh();
		}
	    
		// The default, and any value other than QA or LIVE, selects STAGING.
		String executionMode = preferences.getString("executionMode", "STAGING");
        if ("STAGING".equals(executionMode)) {
        	AdApiConfig.setExecutionMode (AdApiConfig.ExecutionMode.STAGING);
        }
        else if ("QA".equals(executionMode)) {
        	AdApiConfig.setExecutionMode (AdApiConfig.ExecutionMode.QA);
        }
        else if ("LIVE".equals(executionMode)) {
        	AdApiConfig.setExecutionMode (AdApiConfig.ExecutionMode.LIVE);
        }   
        else {
        	AdApiConfig.setExecutionMode (AdApiConfig.ExecutionMode.STAGING);
        }
	    
        // Color.parseColor accepts forms like "#RRGGBB" or a colour name such as "black". A value
        // it rejects is logged and replaced by black here, and by blue for the text colour below.
        String bgColor = preferences.getString("bgColor", "black");
        if (bgColor != null) {
        	try {
        		adView.setBackgroundColor(Color.parseColor(bgColor));        		
        	}
        	catch (IllegalArgumentException iae) {
        		Log.e(AdApiConstants.SDK, "Invalid color format in preferences for background color defaulting to black");
        		adView.setBackgroundColor (Color.BLACK);
        	}
        }
        String textColor = preferences.getString("textColor", "blue");
        if (textColor != null) {
        	try {
        		adView.setTextColor(Color.parseColor(textColor));        		
        	}
        	catch (IllegalArgumentException iae) {
        		Log.e(AdApiConstants.SDK, "Invalid color format in preferences for textColor defaulting to blue");
        		adView.setTextColor (Color.BLUE);
        	}
        }
       
		// finally - display an ad :)
	    adView.displayNextAd();
	}
	
	
	/**
	 * Only the preferences screen is started with request code 1, so only its return reapplies
	 * settings. The result code is not checked, so a cancelled preferences screen also reloads
	 * settings and shows a new ad.
	 */
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// requestCode == 1 when preferences activity starts
		if (requestCode == 1)
		{
			updatePreferences();
		}
	}
	
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);

	    // With readAgain false, the defaults from R.xml.preferences are written only on the first
	    // run, so later user choices are not overwritten.
	    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

	    // updatePreferences at the end of onCreate replaces this with the stored executionMode.
	    AdApiConfig.setExecutionMode(AdApiConfig.ExecutionMode.STAGING);
	    
	    this.setContentView(R.layout.main);
	    
	    // application name
	    TextView appName = (TextView) this.findViewById(R.id.testAppView);
	    appName.setBackgroundColor(Color.LTGRAY);
	    appName.setTextColor(Color.BLACK);
	    
	    appName.setVerticalFadingEdgeEnabled(true);
	    appName.setGravity(Gravity.CENTER);
	    
	    
	    QWAdView adView = (QWAdView) this.findViewById(R.id.QWAd);
	    
        Button b = (Button) this.findViewById(R.id.nextAd);
	    b.setGravity(Gravity.CENTER_HORIZONTAL);
	    b.setGravity(Gravity.CENTER);
        b.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
        	    // The view is looked up again on each click rather than captured from onCreate.
        	    QWAdView adView = (QWAdView) AdRequestor.this.findViewById(R.id.QWAd);
        	    
        	    adView.displayNextAd();
            }
        });

	    
        Button pref = (Button) this.findViewById(R.id.qwPreferences);
	    pref.setGravity(Gravity.CENTER_HORIZONTAL);
	    pref.setGravity(Gravity.CENTER);
        pref.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                // Targets the preferences activity by explicit package and class name. Request
                // code 1 is the value onActivityResult checks for.
                i.setClassName("com.mivorio.adclient.android", "com.mivorio.adclient.android.AdRequestorPreferences");
                startActivityForResult(i, 1); // pass 1 to specify activity started from main
            }
        });
        
        Button cachedBatch = (Button) this.findViewById(R.id.qwShowCachedAds);
        cachedBatch.setGravity(Gravity.CENTER_HORIZONTAL);
        cachedBatch.setGravity(Gravity.CENTER);
        cachedBatch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
        	    QWAdView adView = (QWAdView) AdRequestor.this.findViewById(R.id.QWAd);
        	    List<AdResponse> ads = adView.getCachedBatchAds();
        	    // A null list is shown as batch mode not being enabled. Otherwise each cached
        	    // response becomes one table row.
        	    if (ads == null) {
                    WebView dv = (WebView) AdRequestor.this.findViewById(R.id.cachedAdsView);
                    dv.clearView();
                    
                    String htmlResponse = "<div style='font-size : 10px;'>Batch Mode Not Enabled</div>";
                    dv.loadData(htmlResponse, "text/html", "UTF-8");        	    	
        	    }
        	    else {
                    WebView dv = (WebView) AdRequestor.this.findViewById(R.id.cachedAdsView);
                    dv.clearView();
                    
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("<table style='font-size:10px;' border='1'><tr><td><b>AdId</b></td><td><b>AdType</b></td><td><b>Impression Count</b></td></tr>"); 
                    for (AdResponse currentAd : ads) {
                    	// Only the first ad of each response, getAd(0), is listed. Its id and type
                    	// are HTML-escaped before insertion, and the impression count is appended
                    	// directly.
                    	stringBuffer.append ("<tr><td>").append(TextUtils.htmlEncode(String.valueOf(currentAd.getAd(0).getId())));
                    	// shorten the long ad type names for display
                    	String adType = currentAd.getAd(0).getAdType();
                    	// Two long type names are shortened for display: "expandablebanner" shows
                    	// as "expandable" and "animatedbanner" as "animated". Any other type is
                    	// shown as it is.
                    	if (adType.equals("expandablebanner")) {
                    		adType = "expandable";
                    	} else if (adType.equals("animatedbanner")) {
                    		adType = "animated";
                    	}
                    	stringBuffer.append("</td><td>").append(TextUtils.htmlEncode(adType));
                    	stringBuffer.append("</td><td>").append(currentAd.getAd(0).getImpressions());
                    	stringBuffer.append("</td></tr>");
                    }
                    stringBuffer.append("</table>");
                    // The table is rendered from the built string with a null base URL.
                    dv.loadDataWithBaseURL(null, stringBuffer.toString(), "text/html", "utf-8", null);
           	    }    
            }
        });
        
        final Button showMemoryDump	= (Button) this.findViewById(R.id.qwMemDump);
        showMemoryDump.setText(new String ("generate memory dump"));
        	    
        showMemoryDump.setGravity(Gravity.CENTER_HORIZONTAL);
        showMemoryDump.setGravity(Gravity.CENTER);
        showMemoryDump.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
           	 // Sends SIGNAL_USR1 to this app's own process id; the button's text labels the action
           	 // as generating a memory dump.
           	 android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_USR1);
            }
        });
            
        // Applies the stored settings and displays the first ad once all views and listeners are
        // in place.
        updatePreferences();
	}

}
