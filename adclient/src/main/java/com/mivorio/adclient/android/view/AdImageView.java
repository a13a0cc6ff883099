/*
 * Image view for an ad that opens its click URL in an external activity when tapped. All four
 * constructors go through init, which applies a given Drawable and installs the click handler only
 * when the URL is non-blank.
 */
package com.mivorio.adclient.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mivorio.adclient.android.utils.Utils;

public class AdImageView extends ImageView {

	private String clickUrl;

	public AdImageView(Context context, AttributeSet attrs, Drawable d, String clickUrl) {
		super(context, attrs);

		init(context, d, null, clickUrl);
	}

	public AdImageView(Context context, AttributeSet attrs, String image, String clickUrl) {
		super(context, attrs);

		init(context, null, image, clickUrl);
	}

	public AdImageView(Context context, Drawable d, String clickUrl) {
		super(context);
		
		init(context, d, null, clickUrl);
	}

	public AdImageView(Context context, String image, String clickUrl) {
		super(context);

		init(context, null, image, clickUrl);
	}

	private void init(Context context, Drawable d, String image, final String clickUrl){
		this.clickUrl = clickUrl;
		if(d != null) {
			setImageDrawable(d);
		}

		if(Utils.isGoodString(clickUrl)) {
			super.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.invokeLandingPage(v, clickUrl);
				}
			});
		}

	}
	
	public String getClickUrl() {
		return clickUrl;
	}
	
	/**
	 * Clicks keep using the URL captured in init; this changes only what getClickUrl returns.
	 */
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	
}
