package com.mivorio.adclient.android;

/**
 * Global settings of the ad API: the server the SDK talks to and the ids it sends.
 */
public class AdApiConfig {

	/**
	 * Which ad API server the requests go to
	 */
	public enum ExecutionMode {
		STAGING,
		QA,
		LIVE
	}

	private static final String STAGING_URL = "http://staging.ads.example/adapi/";
	private static final String QA_URL = "http://qa.ads.example/adapi/";
	private static final String LIVE_URL = "http://ads.example/adapi/";

	private static ExecutionMode executionMode = ExecutionMode.LIVE;
	private static String publisherId;
	private static String defaultSiteId;

	public static void setExecutionMode(ExecutionMode mode) {
		executionMode = mode;
	}

	/**
	 * @return the base URL of the ad API for the current execution mode, ending in '/'
	 */
	public static String getAPIUrl() {
		switch (executionMode) {
			case STAGING: return STAGING_URL;
			case QA: return QA_URL;
		}
		return LIVE_URL;
	}

	public static void setPublisherid(String id) {
		publisherId = id;
	}

	public static String getPublihserId() {
		return publisherId;
	}

	public static void setDefaultSiteId(String siteId) {
		defaultSiteId = siteId;
	}

	public static String getDefaultSiteId() {
		return defaultSiteId;
	}
}
