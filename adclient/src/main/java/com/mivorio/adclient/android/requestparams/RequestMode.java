package com.mivorio.adclient.android.requestparams;

/**
 * Ad request mode: a single ad or a batch of ads.
 */
public enum RequestMode {
	single,
	batch;

	/**
	 * Same text as the constant name. An unmatched position would give null.
	 */
	@Override
	public String toString() {
		String returnValue = null;
		switch(ordinal()) {
			case 0: returnValue = "single"; break;
			case 1: returnValue = "batch"; break;
		}
		return returnValue;
	}
}
