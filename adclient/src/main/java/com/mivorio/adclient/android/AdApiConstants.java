package com.mivorio.adclient.android;

/**
 * Holder of global QuattroWireless constants 
 */
public class AdApiConstants {

    /**
     * Default String user agent
     */
    public static final String DEFAULT_USERAGENT = "Android QuattroWirelessSDK/2.1";
	/**
	 * SDK
	 */
	public static final String SDK = "QuattroWirelessSDK/2.1";
}
