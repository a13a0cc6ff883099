package com.mivorio.adclient.android.data;

/**
 * Model object for the ad API response data.
 * Contains the ad body text and headline data.
 */
public class Text {

	private String bodyText;
	private String headline;

	/**
	 * Both values are stored as given and may be null; nothing is checked.
	 */
	public Text(String bodyText, String headline) {
		this.bodyText = bodyText;
		this.headline = headline;
	}

	public String getBodyText() {
		return bodyText;
	}

	public String getHeadline() {
		return headline;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}
}
