package com.mivorio.adclient.android.data;

import android.util.Log;

import com.mivorio.adclient.android.utils.Utils;

import java.io.Serializable;
import java.util.Map;

/**
 * Model object for the ad API response data.
 * Response contains the ad image, width, height and alternative text data.
 */
public class Image implements Serializable {

	private String url;
	private int width;
	private int height;
	private String altText;

	/**
	 * constructor
	 * @param url the image tag of the URL
	 * @param width the width of the requested image
	 * @param height the height of the requested image
	 * @param altText the alternative text if manually specified in the ad creative
	 */
	public Image(String url, int width, int height, String altText) {
		this.url = url;
		this.width = width;
		this.height = height;
		this.altText = altText;
	}

	/**
	 * Rewrites an ad image URL. If a query is present and "location" appears anywhere in the URL,
	 * the query is rebuilt with the location value passed through Utils.encode.
	 */
	public static String encodeUrl(String url) {
		// "&amp;" is unescaped first so that the query splits on real '&' separators.
		url = url.replace("&amp;", "&");

		if(url.indexOf('?') != -1 && url.indexOf("location") != -1) {
			Map<String, String[]> params = Utils.parse(url.substring(url.indexOf('?') + 1), false);
			String encodedUrl = url.substring(0, url.indexOf('?') + 1);
			StringBuffer sbuffer = new StringBuffer(encodedUrl);
			// Keeps only the first value of each parameter. Parameter order follows the map
			// Utils.parse returns.
			for(Map.Entry<String, String[]> entry : params.entrySet()) {
				if(entry.getKey().equals("location"))					
					sbuffer.append(entry.getKey())
						.append('=')
						.append(Utils.encode(entry.getValue()[0]));
				else
					sbuffer.append(entry.getKey())
					.append('=')
					.append(entry.getValue()[0]);
				sbuffer.append('&');
			}

			// the result keeps a trailing '&'
			url = sbuffer.toString();
		}
		Log.d("QuattroWirelessSDK/2.1 image url:", url);
		return url;
	}

	/**
	 * returns the alternative text in case the image fails to load
	 * @return String altText
	 */
	public String getAltText() {
		return altText;
	}

	/**
	 * returns the requested image height
	 * @return int height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * retuns the constructed image url 
	 * @return String url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Returns the requested image width
	 * @return int width
	 */
	public int getWidth() {
		return width;
	}
}
