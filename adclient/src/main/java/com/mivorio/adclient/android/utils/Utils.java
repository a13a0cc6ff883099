/*
 * Static helpers for the ad client: URL encoding and decoding, parsing query strings into
 * multi-valued maps, opening a URL in an external activity, and a blocking HTTP GET that returns
 * an HttpResponse. The string helpers share one rule through isGoodString: null, empty or
 * whitespace-only input counts as absent, so decode and parse return empty results instead of
 * failing. parse relies on decode and addNameValuePair. After the blank-URL check, processUrl runs
 * on the calling thread and catches every throwable, logs it and returns null.
 */
package com.mivorio.adclient.android.utils;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Utils {

	public static final String EMPTY_STRING = "";

	public static final String UTF8 = "utf-8";

	/**
	 * Charset used when none is given or found; the ad web views also use it when they load ad
	 * HTML.
	 */
	public static final String defaultEncoding = UTF8;

	// Appends the value to the values already stored under the name.
	private static void addNameValuePair(Map<String, String[]> map,
			String name, String value) {
		// The array grows by one on each call, so a repeated name keeps every value in arrival
		// order, e.g. x=1 then x=2 gives [1, 2].
		String[] oldValues = map.get(name);
		String[] newValues;
		if (oldValues == null) {
			newValues = new String[1];
			newValues[0] = value;
		} else {
			newValues = new String[1 + oldValues.length];
			System.arraycopy(oldValues, 0, newValues, 0,
					oldValues.length);
			newValues[oldValues.length] = value;
		}
		map.put(name, newValues);
	}

	/**
	 * The maps are equal only if they have the same size and every value in map1 equals map2's
	 * value for the same key; a null value in map1 makes them unequal even when map2 also holds
	 * null there.
	 */
	public static boolean compareMaps(Map<String, Object> map1,
			Map<String, Object> map2) {
		if (map1.size() != map2.size())
			return false;
		for (Map.Entry<String, Object> entry : map1.entrySet()) {
			Object value = entry.getValue();
			if (value == null || !value.equals(map2.get(entry.getKey())))
				return false;
		}
		return true;
	}

	/**
	 * Blank input (null, empty or spaces only) gives an empty string; if decoding throws, the
	 * input comes back unchanged and no exception is raised.
	 */
	public static String decode(String value) {
		String str = EMPTY_STRING;
		if (isGoodString(value)) {
			try {
				str = URLDecoder.decode(value, defaultEncoding);
			} catch (Exception e) {
				str = value;
			}
		}
		return str;
	}

	public static String encode(String value) {
		return encode(value, null);
	}

	/**
	 * A blank encoding falls back to utf-8. Null or empty values give an empty string, but
	 * whitespace-only values are still encoded, e.g. two spaces become "++". An unsupported
	 * charset is logged and the raw value is returned.
	 */
	public static String encode(String value, String encoding) {
		String str = EMPTY_STRING;
		if ((value != null) && (value.length() > 0)) {
			String charset = isGoodString(encoding) ? encoding : defaultEncoding;
			try {
				str = URLEncoder.encode(value, charset);
			} catch (Exception e) {
				Log.e("Utils.encode", e.getMessage(), e);
				str = value;
			}
		}
		return str;
	}

	/**
	 * Always empty, so a processUrl call given this value sends no User-Agent header.
	 */
	public static String getUserAgent() {
		return EMPTY_STRING;
	}

	public static void invokeLandingPage(View view, String url) {
		// Null or empty URLs do nothing.
		if ((url != null) && (url.length() > 0)) {
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse(url));
			// The flag lets startActivity work when the view's context is not an Activity;
			// failures are logged, not thrown, so an unusable URL simply opens nothing.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				view.getContext().startActivity(intent);
				return;
			} catch (Exception e) {
				Log.e("Problem", e.getMessage());
			}
		}
	}

	/**
	 * True only for non-null text with at least one non-whitespace character, e.g. "  " gives
	 * false.
	 */
	public static boolean isGoodString(String value) {
		return (value != null) && (value.length() > 0)
				&& (value.trim().length() > 0);
	}

	/**
	 * Splits the query on '&' and maps each name to every value seen for it. Names are always
	 * decoded, values only when decodeValues is true. A part with no '=' before the next '&' gets
	 * an empty value, and blank names such as in "=5" are dropped. Example: "a=1&b&c=%20" with
	 * decoding gives a=[1], b=[""], c=[" "].
	 */
	public static Map<String, String[]> parse(String query,
			boolean decodeValues) {
		HashMap<String, String[]> map = new HashMap<String, String[]>();
		if (isGoodString(query)) {
			// HTML-escaped separators become plain '&' before splitting.
			query = query.replaceAll("&amp;", "&");
			int ampIndex = query.indexOf('&');
			int start = 0;
			for (;;) {
				int eqIndex = query.indexOf('=', start);
				String name;
				String value;
				// An '=' past the next '&' belongs to a later pair, so this part has no value; in
				// "b&c=1" the '=' at index 3 lies past the '&' at index 1.
				if ((ampIndex >= 0) && (eqIndex > ampIndex)) {
					// name without a value
					name = decode(query.substring(start, ampIndex));
					value = EMPTY_STRING;
				} else if (eqIndex != -1) {
					name = decode(query.substring(start, eqIndex));
					String rawValue = ampIndex > 0
							? query.substring(eqIndex + 1, ampIndex)
							: query.substring(eqIndex + 1);
					value = decodeValues ? decode(rawValue) : rawValue;
				} else {
					name = decode(ampIndex > 0 ? query.substring(start, ampIndex)
							: query.substring(start));
					value = EMPTY_STRING;
				}
				if (isGoodString(name))
					addNameValuePair(map, name, value);
				// The last part has been handled once no further '&' exists.
				if (ampIndex == -1)
					break;
				start = ampIndex + 1;
				ampIndex = query.indexOf('&', start);
			}
		}
		return map;
	}

	/**
	 * Fetches the URL with a blocking GET and reads the whole body into memory. Returns null for a
	 * blank URL or on any error, which is logged together with the URL.
	 */
	public static HttpResponse processUrl(String url, String userAgent) {
		try {
			if (!isGoodString(url)) {
				return null;
			}
			URLConnection connection = new URL(url).openConnection();
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setDoOutput(false);
			// Each read may stall for up to 15 seconds; no connect timeout is set.
			connection.setReadTimeout(15000);
			if (isGoodString(userAgent))
				connection.setRequestProperty("User-Agent", userAgent);
			if ((connection instanceof HttpURLConnection)) {
				((HttpURLConnection) connection).setInstanceFollowRedirects(true);
			}
			if (0 != 0) {
				connection
						.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
				connection.setRequestProperty("Content-Length", String
						.valueOf("".length()));
				OutputStream requestStream = connection
						.getOutputStream();
				requestStream.write("".getBytes("utf-8"));
				requestStream.close();
			}
			// The charset is the one the Content-Type names; Content-Encoding names a compression.
			String encoding = connection.getContentType();
			// Takes everything after "charset=", e.g. "text/html; charset=ISO-8859-1" gives
			// "ISO-8859-1"; without it the body is decoded as utf-8.
			encoding = encoding != null && encoding.indexOf("charset=") >= 0 ? encoding.substring(encoding.indexOf("charset=") + 8) : null;
			if (encoding == null) {
				encoding = defaultEncoding;
			}
			InputStream inputStream = null;
			ByteArrayOutputStream outputStream = null;
			try {
				inputStream = connection.getInputStream();
				outputStream = new ByteArrayOutputStream();
				int read;
				// The body is copied in 2048-byte chunks until end of stream.
				byte[] buffer = new byte[2048];

				while ((read = inputStream.read(buffer, 0,
						buffer.length)) != -1) {
					outputStream.write(buffer, 0, read);
				}
			} catch (MalformedURLException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} catch (Throwable e) {
				// Other throwables are wrapped as IOException, so every failure leaves through the
				// outer catch.
				throw new IOException(e.getMessage());
			} finally {
				// Both streams are closed even when reading fails.
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
			}
			String body = null;
			if (outputStream != null) {
				byte[] bytes = outputStream.toByteArray();
				body = new String(bytes, encoding);
			}
			// Non-HTTP connections report code 0.
			int responseCode = 0;
			if ((connection instanceof HttpURLConnection))
				responseCode = ((HttpURLConnection) connection)
						.getResponseCode();
			return new HttpResponse(body, responseCode);
		} catch (Throwable e) {
			Log.e("Problem in ProcessUrl,url:" + url,
					e.getMessage(), e);
		}

		return null;
	}
	
}
