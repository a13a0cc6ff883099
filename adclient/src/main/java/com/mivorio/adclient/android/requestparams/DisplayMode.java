package com.mivorio.adclient.android.requestparams;

/**
 * Used to automatic rotation of the ads based on a timer value.
 * Alternatively, you can set the ads to rotate manually.
 */
public enum DisplayMode {
	normal,
	aged,
	autoRotate;

    /**
     * Labels are chosen by position, so reordering the constants changes each one's label. An
     * unmatched position gives null.
     */
    @Override
    public String toString() {
        String returnValue = null;
        switch(ordinal()) {
            case 0: returnValue = "Normal"; break;
            case 1: returnValue = "Aged"; break;
            case 2: returnValue = "Auto Rotate"; break;
        }
        return returnValue;
    }
	
}
