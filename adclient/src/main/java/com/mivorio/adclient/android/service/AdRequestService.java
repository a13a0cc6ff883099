package com.mivorio.adclient.android.service;

import com.mivorio.adclient.android.data.AdResponse;
import com.mivorio.adclient.android.requestparams.AdRequestParams;

/**
 * Implementations return a parsed response; count() reports how many ads the last one holds.
 */
public interface AdRequestService {

	/**
	 * 
	 * @return the number of ads currently cached
	 */
	int count();

	/**
	 * 
	 * @param params ad request parameters
	 * @return a new ad
	 */
	AdResponse getAd(AdRequestParams params);
}
