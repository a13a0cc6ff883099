/*
 * Lists requested ad media types and maps each one to request values: toString gives a short code,
 * toNamedString a full name and batchValue the code used in batch requests.
 */
package com.mivorio.adclient.android.requestparams;

/**
 * Media type of the ad requested.
 */
public enum MediaType {
	banner,
	text,
	interstitial,
	expandable,
	animated;

	@Override
	public String toString() {
		String returnValue = null;
		switch(ordinal()) {
			case 0: returnValue = "b"; break;
			case 1: returnValue = "t"; break;
			case 2: returnValue = "i"; break;
			case 3: returnValue = "sa"; break;
			case 4: returnValue = "b"; break;
		}
		return returnValue;
	}

	public String toNamedString() {
		switch(ordinal()) {
			case 0: return "banner";
			case 1: return "text";
			case 2: return "interstitial"; 
			case 3: return "expandablebanner";
			case 4: return "animatedbanner";
		}
		return null;
	}

	public String batchValue() {
		switch(ordinal()) {
			// Only banner has its own batch code; every other type falls back to its toString
			// code.
			case 0: return "bs";
		}
		return toString();
	}
}
