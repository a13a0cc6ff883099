package com.mivorio.adclient.android.requestparams;

/**
 * Used as a possible value for the income part of demographics data
 * sent in a request for an ad.
 */
public enum Income {
	income_lt_35000,
	income_35000_to_49999,
	income_50000_to_74499,
	income_75000_to_99999,
	income_100000_to_149999,
	income_gt_150000;

	/**
	 * Sends the position, e.g. income_gt_150000 becomes "5".
	 */
	@Override
	public String toString() {
		return "" + ordinal();
	}
}
