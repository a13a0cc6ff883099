/*
 * Text view for a text ad with a fixed light-theme text color and 3px padding. A tap calls
 * testParent on the parent, which must be a QWAdView, logs the click and opens clickUrl in an
 * external activity.
 */
package com.mivorio.adclient.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mivorio.adclient.android.utils.Utils;

public class AdTextView extends TextView {
	
	private String clickUrl;

	public AdTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdTextView(Context context) {
		super(context);
		init();
	}

	private void init(){
		setTextColor(getResources().getColorStateList(android.R.color.primary_text_light));
		setPadding(3, 3, 3, 3);
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QWAdView) AdTextView.this.getParent()).testParent(); 
				Log.d("AdTextView", "I got a click");
				// With a null or empty clickUrl the tap opens nothing, because invokeLandingPage
				// ignores it.
				Utils.invokeLandingPage(v, clickUrl);
			}
		});
	}
	
	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
	}
}
