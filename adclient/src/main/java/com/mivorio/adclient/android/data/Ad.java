package com.mivorio.adclient.android.data;

import android.text.TextUtils;

import com.mivorio.adclient.android.utils.Utils;

/**
 * Model object for one ad of the ad API response: its type, the impressions it has left, when
 * it expires, its image and text, the click URL and the status of the response it came in.
 */
public class Ad {

	private String id;
	/**
	 * the media type's named string, e.g. "banner" or "expandablebanner"
	 */
	private String adType = Utils.EMPTY_STRING;
	private int impressions;
	/**
	 * expiry time in milliseconds since the epoch
	 */
	private long expiry;
	private Image image;
	private Text text;
	private String clickUrl;
	private Status status;

	/**
	 * An empty ad: no content, no impressions left, already expired.
	 */
	public Ad() {
	}

	public Ad(String id, String adType, int impressions, long expiry, Image image, Text text, String clickUrl) {
		this.id = id;
		this.adType = adType;
		this.impressions = impressions;
		this.expiry = expiry;
		this.image = image;
		this.text = text;
		this.clickUrl = clickUrl;
	}

	/**
	 * counts one impression of this ad
	 */
	public void served() {
		impressions--;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() > expiry;
	}

	public String getXhtmlAdContent(String textColor) {
		return getXhtmlAdContent(textColor, false);
	}

	/**
	 * Builds the markup shown in the ad's web view: the image and the text, each a link to the
	 * click URL.
	 * @param textColor colour of the text
	 * @param textBelow true puts the text under the image, false beside it
	 */
	public String getXhtmlAdContent(String textColor, boolean textBelow) {
		String link = "<a href=\"" + TextUtils.htmlEncode(clickUrl == null ? "" : clickUrl) + "\"";
		StringBuffer sb = new StringBuffer("<div align=\"center\">");
		if (image != null) {
			sb.append(link).append("><img src=\"").append(TextUtils.htmlEncode(Image.encodeUrl(image.getUrl())))
				.append("\" width=\"").append(image.getWidth())
				.append("\" height=\"").append(image.getHeight())
				.append("\" alt=\"").append(TextUtils.htmlEncode(image.getAltText() == null ? "" : image.getAltText()))
				.append("\"/></a>");
		}
		if (text != null) {
			if (image != null)
				sb.append(textBelow ? "<br/>" : " ");
			sb.append(link).append(" style=\"color:").append(textColor).append(";\">");
			if (text.getHeadline() != null)
				sb.append("<b>").append(TextUtils.htmlEncode(text.getHeadline())).append("</b> ");
			if (text.getBodyText() != null)
				sb.append(TextUtils.htmlEncode(text.getBodyText()));
			sb.append("</a>");
		}
		return sb.append("</div>").toString();
	}

	public String getId() {
		return id;
	}

	public String getAdType() {
		return adType;
	}

	public int getImpressions() {
		return impressions;
	}

	public long getExpiry() {
		return expiry;
	}

	public Image getImage() {
		return image;
	}

	public Text getText() {
		return text;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
