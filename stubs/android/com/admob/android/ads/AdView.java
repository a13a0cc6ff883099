// Stand-in for the AdMob SDK's AdView (an ad service): a plain view that requests and shows no ads.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private int requestInterval;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param seconds seconds between ad requests, 0 for none
	 */
	public void setRequestInterval(int seconds) {
		requestInterval = seconds;
	}
}
