package com.mivorio.adclient.android.requestparams;

/**
 * Used as a possible value for the ethnicity part of demographics data
 * sent in a request for an ad.
 */
public enum Ethnicity {
	african_american,
	asian,
	hispanic,
	white,
	other;

	/**
	 * Sends the position, e.g. white becomes "3", so constant order is part of the request.
	 */
	@Override
	public String toString() {
		return "" + ordinal();
	}
}
