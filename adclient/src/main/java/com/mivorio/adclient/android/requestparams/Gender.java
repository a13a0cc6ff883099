package com.mivorio.adclient.android.requestparams;

/**
 * Gender used as part of the demographics data sent in a request for an ad.
 */
public enum Gender {
	male,
	female;

	/**
	 * male gives "m"; every other position gives "f".
	 */
	@Override
	public String toString() {
		return (ordinal() == 0) ? "m" : "f";
	}
}
