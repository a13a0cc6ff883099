package com.mivorio.adclient.android.requestparams;

/**
 * Used as a possible value for the placement of the ad to be displayed.
 */
public enum Placement {
	top,
	middle,
	bottom;

	/**
	 * Matches the constant names. A new constant needs a case here, or it yields null.
	 */
	@Override
	public String toString() {
		String returnValue = null;
		switch(ordinal()) {
			case 0: returnValue = "top"; break;
			case 1: returnValue = "middle"; break;
			case 2: returnValue = "bottom"; break;
		}
		return returnValue;
	}
}
