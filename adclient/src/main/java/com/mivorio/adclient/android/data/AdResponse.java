package com.mivorio.adclient.android.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Model object for the ad API response data.
 * Contains an array of Ad objects and a Status object.
 */
public class AdResponse {

	private List<Ad> ads = new ArrayList<Ad>();
	private Status status;
	private String batchId;

	/**
	 * Default, parameterless constructor.
	 */
	public AdResponse() {
	}
	
	/**
	 * Constructor that sets an initial ad and the status
	 * @param ad initial ad
	 * @param status
	 */
	public AdResponse(Ad ad, Status status) {
		init(ad, status);
	}

	/**
	 * Batch Ad Response constructor
	 * @param ad initial ad
	 * @param status
	 * @param batchId
	 */
	public AdResponse(Ad ad, Status status, String batchId) {
		init(ad, status);
		this.batchId = batchId;
	}

	//returns a new AdResponse object for parse error
	public static AdResponse createParseErrorAdReseponse(String defaultMsg) {
		List<ErrorMessage> em = new ArrayList<ErrorMessage>();
		em.add(new ErrorMessage(ErrorMessage.PARSE_ERROR,
				defaultMsg, defaultMsg));
		Ad ad = new Ad();
		Status status = new Status(Status.FAILURE, em);

		return new AdResponse(ad, status);
	}

	/**
	 * The status is stored before addAd so that the initial ad receives it.
	 */
	private void init(Ad ad, Status status) {
		ads = new ArrayList<Ad>();
		this.status = status;
		addAd(ad);
	}

	/**
	 * adds an ad and sets its status
	 * @param ad as an Ad.
	 */
	public synchronized void addAd(Ad ad) {
		// Null ads are ignored. Every added ad is given this response's current status.
		if(ad != null) {
			ads.add(ad);
			ad.setStatus(status);
		}
	}

	/**
	 * Returns count of ads in list
	 * @return int size of the ad list.
	 */
	public final int count() {
		return ads.size();
	}

	/**
	 * get an ad based on index
	 * @param index value of ad.
	 * @return Ad.
	 */
	public Ad getAd(int index) {
		Ad ad = null;
		// An empty list returns null without logging. An out-of-range index is logged and also
		// yields null.
		if(count() < 1)
			return null;
		try {
			ad = ads.get(index);
		} catch (Exception ex) {
			Log.e("ad list error", ex.getMessage());
		}

		return ad;
	}

	/**
	 * retrieve all ads
	 * @return all ads.
	 */
	public List<Ad> getAds() {
		return this.ads;
	}

	public String getBatchId() {
		return this.batchId;
	}

	/**
	 * Returns the status
	 * @return status as Status
	 */
	public Status getStatus() {
		return this.status;
	}

	/**
	 * boolean representing the Ad is successfully set
	 * the status/ads flags are used to decide this
	 * @return
	 */
	public boolean isSuccessful() {
		// Needs both a success code and at least one ad.
		return status.isSuccessful() && count() != 0;
	}

	/**
	 * replaces an existing ad by index
	 * @param index int value.
	 * @param ad Ad.
	 */
	public synchronized void setAd(int index, Ad ad) {
		if(ad != null) {
			ads.set(index, ad);
			ad.setStatus(status);
		}
	}

	/**
	 * sets an ad as default to index 0
	 * @param ad
	 */
	public void setAd(Ad ad) {
		setAd(0, ad);
	}

	/**
	 * helper method to set the status
	 * @param status as Status
	 */
	public void setStatus(Status status) {
		// Only this field changes. Ads added earlier keep the status they were given.
		this.status = status;
	}

	/**
	 * marks the first ad as served and checks whether it is still usable.
	 * @return success flag
	 */
	public boolean updateAd() {
		Ad ad = getAd(0);
		if(ad == null)
			return false;

		// served() runs before the checks, so it happens even when false is returned.
		ad.served();
		// An ad is usable only if its own status is success, it has not expired and
		// getImpressions() is at least 1.
		return ad.getStatus().isSuccessful() && !ad.isExpired() && ad.getImpressions() >= 1;
	}
}
