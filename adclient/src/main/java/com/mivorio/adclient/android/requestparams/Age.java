package com.mivorio.adclient.android.requestparams;

/**
 * Used as a possible value for the age part of demographics data
 * sent in a request for an ad.
 */
public enum Age {
	age_12_to_17,
	age_18_24,
	age_25_34,
	age_35_49,
	age_50_54,
	ageE_55_over;

	/**
	 * Sends the zero-based position, e.g. age_25_34 becomes "2", so constant order is part of the
	 * request.
	 */
	@Override
	public String toString() {
		return "" + ordinal();
	}
}
