/*
 * Fetches one ad per call over HTTP: getAd builds the request through getResponse, parses the body
 * with AdXmlResponseConverter and keeps the result in _response, which count reads. Subclasses
 * reuse getResponse with batch mode turned on.
 */
package com.mivorio.adclient.android.service;

import android.util.Log;

import com.mivorio.adclient.android.AdApiConfig;
import com.mivorio.adclient.android.data.AdResponse;
import com.mivorio.adclient.android.requestparams.AdRequestParams;
import com.mivorio.adclient.android.utils.HttpResponse;
import com.mivorio.adclient.android.utils.Utils;

public class SingleAdRequestService implements AdRequestService {

    /*
     * AdResponse object
     */
    protected AdResponse _response = null;

    @Override
    public int count() {
        return _response == null ? 0 : _response.count();
    }

    @Override
    public AdResponse getAd(AdRequestParams requestParams) {
        if (requestParams != null) {
            HttpResponse httpResponse= getResponse(requestParams, false, 0);
            if (httpResponse != null) {
                String response = httpResponse.getResponse();
                Log.d("QuattroWirelessSDK/2.1", "response:" + response);
                // A null or empty body leaves _response unchanged, so getAd returns the previous
                // response, or null before any successful parse.
                if(response != null && response.length() > 0) {
                    long currentTime = System.currentTimeMillis();
                    _response = AdXmlResponseConverter.getAdResponse(response);
                    Log.d("QuattroWirelessSDK/2.1", "ad returned in " + Long.toString(System.currentTimeMillis()- currentTime));
                }
            }
        }

        return _response;
    }

    protected HttpResponse getResponse(AdRequestParams requestParams, boolean batchMode, int batchSize) {
        // The query string follows "render?" on the configured API base; batchMode and batchSize
        // are passed into the query.
        String requestUrl = AdApiConfig.getAPIUrl() + "render?" + requestParams.getQueryString(batchMode, batchSize);
        Log.d("QuattroWirelessSDK/2.1", "Url:"+ requestUrl);

        return Utils.processUrl(requestUrl, requestParams.getUserAgent());
    }
}
