package com.mivorio.adclient.android.service;

import android.content.Context;
import android.util.Log;

import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.data.AdResponse;
import com.mivorio.adclient.android.db.DBHelper;
import com.mivorio.adclient.android.requestparams.AdRequestParams;
import com.mivorio.adclient.android.requestparams.MediaType;
import com.mivorio.adclient.android.requestparams.Placement;
import com.mivorio.adclient.android.utils.HttpResponse;

import java.util.Collection;
import java.util.List;

/**
 * Serves ads from a local database cache. A batch of _size ads is fetched from the server only
 * when no cached ad matches the media types, placement and section.
 */
public class BatchAdRequestService extends SingleAdRequestService {

    private DBHelper dbHelper;
    /**
     * Sent as the batch size on each fetch. setBatchSize keeps it within 2..15.
     */
    private int _size = 10; // batch size

    public BatchAdRequestService(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * delete one ad in the AdResponse
     * @param adResponse
     */
    private synchronized void deleteAd(AdResponse adResponse) {
        // Only the first ad is deleted; an empty response is ignored.
        if (adResponse.getAds()!= null && adResponse.getAds().size()>0)
            dbHelper.deleteAd(adResponse.getAd(0));
    }

    /**
     * Delete all expired ads in a background thread
     */
    private synchronized void deleteExpiredAds() {
        // Runs on a new thread, so this method returns before expired rows are gone. synchronized
        // covers only starting the thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dbHelper.deleteExpiredAds();
            }
        };

        new Thread(runnable).start();
    }

    /**
     * get an ad with the matching media type if a cached ad
     * is available, otherwise return null.
     */
    private synchronized AdResponse readAd(Collection<MediaType> mediaTypes, Placement place, String section) {
        return dbHelper.getAd(mediaTypes, place, section);
    }

    /**
     * update an ad with impression count
     */
    private synchronized void updateAd(AdResponse adResponse, AdRequestParams requestParams) {
        dbHelper.updateAd(adResponse.getAd(0), adResponse.getBatchId(),
                          requestParams.getPlacement(), requestParams.getSection());
    }

    /**
     * writes the given adResponse to the database
     * @param adResponse
     */
    private synchronized void writeAds(AdResponse adResponse, AdRequestParams requestParams) {
        // A null argument is logged and nothing is written.
        if (adResponse==null || requestParams==null)
            Log.e("QuattroWirelessSDK/2.1", "Unable to write Ads");
        else {
            for (Ad ad : adResponse.getAds())
                dbHelper.insertAd(ad, adResponse.getBatchId(), requestParams.getPlacement(), requestParams.getSection());
        }
    }

    /**
     * close the database
     */
    public synchronized void closeDatabase() {
        dbHelper.cleanup();
    }

    /**
     * Returns a cached ad, fetching and caching a new batch when none is available.
     */
    @Override
    public AdResponse getAd(AdRequestParams requestParams) {
        // check cached ads first
        AdResponse adResponse = readAd(requestParams.getMediaTypes().keySet(), requestParams.getPlacement(), requestParams.getSection());
        // The network is used only on a cache miss.
        if (adResponse == null && requestParams != null) {
            // true plus _size asks the server for a batch, 10 by default.
            HttpResponse httpResponse= getResponse(requestParams, true, _size);
            if (httpResponse != null) {
                String response = httpResponse.getResponse();
                if(response != null) {
                    long currentTime = System.currentTimeMillis();
                    adResponse = AdXmlResponseConverter.getAdResponse(response);

                    // Only successful responses with ads are cached. A failure response is
                    // returned uncached, but it still passes through the step below.
                    if(adResponse.getStatus().isSuccessful() && adResponse.getAds()!= null && adResponse.getAds().size()>0) {
                        writeAds(adResponse, requestParams);
                        // read ad back out with current breakdown
                        adResponse = readAd(requestParams.getMediaTypes().keySet(), requestParams.getPlacement(), requestParams.getSection());
                        // Expired rows are pruned in the background after each fetch.
                        deleteExpiredAds();

                        Log.d("QuattroWirelessSDK/2.1", "batch ads returned : " + (adResponse!=null ? adResponse.count() : "null adResponse")
                              + " in " + Long.toString(System.currentTimeMillis()- currentTime));
                    }
                }
            }
        }

        // updateAd() marks the first ad served. A still-usable ad has its record updated; any
        // other ad is removed from the database.
        if (adResponse != null)
            if (adResponse.updateAd())
                updateAd(adResponse, requestParams);
            else
                deleteAd(adResponse);

        return adResponse;
    }

    public synchronized List<AdResponse> getAllAds() {
        return dbHelper.getAllAds();
    }

    public void setBatchSize(int size) {
        // sizes outside 2..15 fall back to the default of 10
        _size = ((size >= 2) && (size <= 15)) ? size : 10;
    }
}
