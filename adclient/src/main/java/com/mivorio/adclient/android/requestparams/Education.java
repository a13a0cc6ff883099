package com.mivorio.adclient.android.requestparams;

/**
 * Used as a possible value for the education part of demographics data
 * sent in a request for an ad.
 */
public enum Education {
	no_college,
	college_graduate,
	graduate_school;

	/**
	 * Sends the position: no_college is "0" and graduate_school is "2".
	 */
	@Override
	public String toString() {
		return "" + ordinal();
	}
}
