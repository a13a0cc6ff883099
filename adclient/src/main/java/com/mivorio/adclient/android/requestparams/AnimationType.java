/*
 * Defines the ad transition animations; toString maps each constant by ordinal to a display label,
 * so reordering or inserting constants changes the labels.
 */
package com.mivorio.adclient.android.requestparams;

/**
 * Used in ad transition animation between ads
 */
public enum AnimationType {
	fade,
	slide,
	hyperspace,
	pushUp,
	pushLeft;

    @Override
    public String toString() {
        String returnValue = null;
        switch(ordinal()) {
            case 0: returnValue = "Fade"; break;
            case 1: returnValue = "Slide"; break;
            case 2: returnValue = "Hyperspace"; break;
            case 3: returnValue = "Push Up"; break;
            case 4: returnValue = "Push Left"; break;
        }
        return returnValue;
    }

}
