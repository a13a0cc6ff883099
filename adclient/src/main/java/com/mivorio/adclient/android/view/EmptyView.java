/*
 * View that always measures to zero width and height, whatever specs it gets, so it takes no space
 * in a layout.
 */
package com.mivorio.adclient.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class EmptyView extends View {

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyView(Context context) {
		super(context);
	}

	private int measureHeight(int measureSpec) {
		return 0;
	}

	private int measureWidth(int measureSpec) {
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both helpers ignore the spec and return 0.
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
}
