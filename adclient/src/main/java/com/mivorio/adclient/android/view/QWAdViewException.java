/*
 * Checked exception for ad view errors, offering the four standard Exception constructors.
 */
package com.mivorio.adclient.android.view;

public class QWAdViewException extends Exception {

	private static final long serialVersionUID = -1L;

	public QWAdViewException() {
		super();
	}

	public QWAdViewException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public QWAdViewException(String detailMessage) {
		super(detailMessage);
	}

	public QWAdViewException(Throwable throwable) {
		super(throwable);
	}
}
