package com.mivorio.adclient.android.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mivorio.adclient.android.data.Ad;

/**
 * Expandable banner: shown at the banner's own height while collapsed, a touch expands it to
 * fill its parent; once expanded its links work as in any ad web view.
 */
public class AdExpandableView extends AdWebView {

	private boolean collapsed;

	public AdExpandableView(Context context, Ad ad, EventDispatcher dispatcher,
			QWAdView adView, boolean collapsed) {
		super(context, ad, dispatcher, adView);
		setCollapsed(collapsed);
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				collapsed ? FrameLayout.LayoutParams.WRAP_CONTENT : FrameLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (collapsed) {
			if (event.getAction() == MotionEvent.ACTION_UP)
				setCollapsed(false);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
