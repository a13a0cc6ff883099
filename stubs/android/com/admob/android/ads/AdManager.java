// Stand-in for the AdMob SDK's AdManager (an ad service): it only keeps the test devices it is given.
package com.admob.android.ads;

public class AdManager {

	private static String[] testDevices = new String[0];

	public static void setTestDevices(String[] devices) {
		testDevices = devices;
	}
}
