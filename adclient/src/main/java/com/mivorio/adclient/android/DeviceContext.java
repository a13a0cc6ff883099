/*
 * Takes a one-time snapshot of device, network and location details at construction and serves
 * them through getters. The constructor reads the telephony fields only when READ_PHONE_STATE is
 * granted and the last GPS fix only when ACCESS_FINE_LOCATION is granted. Without those
 * permissions the fields stay null, 0 or 0.0. The Android ID is read unconditionally. getUserAgent
 * builds its string fresh on each call, and the cell-location callback only logs, firing once the
 * object is registered through TelephonyManager.listen, which the constructor does not do.
 */
package com.mivorio.adclient.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.mivorio.adclient.android.utils.Utils;

import java.util.Locale;

/**
 * A class for managing the current Android device context.
 * 
 */
public class DeviceContext extends PhoneStateListener {
    private CellLocation cellLocation;
    /**
     * The coordinates stay 0 when permission is missing or no GPS fix is cached; only the
     * constructor writes them.
     */
    private double lat = 0;
    private double lng = 0;
    private String deviceId;
    private String phoneNumber;
    private String countryCode;
    private String networkOperator;
    private int networkType;
    private int phoneType;
    private String networkOperatorName;
    private boolean wifiEnabled;
    private String androidId;

    /**
     * Each check passes Binder's calling pid and uid, which outside a binder call are this
     * process's own, so the checks test the app's own grants.
     */
    public DeviceContext(Context context) {

    	//Get telephony probs if permission has been given.
		if (context.checkPermission(android.Manifest.permission.READ_PHONE_STATE, Binder
				.getCallingPid(), Binder.getCallingUid()) == PackageManager.PERMISSION_GRANTED) {
			
	        // Attempt to get device id (aka IMEI)
	        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (telephonyManager != null) {
	        	deviceId = telephonyManager.getDeviceId();
	        	phoneNumber = telephonyManager.getLine1Number();
	        	countryCode = telephonyManager.getNetworkCountryIso();
	        	networkOperator = telephonyManager.getNetworkOperator();
	        	networkOperatorName = telephonyManager.getNetworkOperatorName();
	        	networkType = telephonyManager.getNetworkType();
	        	phoneType = telephonyManager.getPhoneType();
	        	Log.d("QuattroWirelessSDK/2.1","country code:"+countryCode);
	        	Log.d("QuattroWirelessSDK/2.1","Network Operator:"+networkOperator);
	        	Log.d("QuattroWirelessSDK/2.1","Network Type:"+networkType);
	        	Log.d("QuattroWirelessSDK/2.1","Phone type:"+phoneType);
	        	if (context.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, Binder
	        			.getCallingPid(), Binder.getCallingUid()) == PackageManager.PERMISSION_GRANTED) {
	        	}
	        }
		}

        // Read without any permission check; it may be null, which the instance getters replace
        // with a fixed string.
        androidId = Settings.System.getString(context.getContentResolver(),
				Settings.System.ANDROID_ID);
		
      //Get Gps probs if permission has been given.
		if (context.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, Binder
				.getCallingPid(), Binder.getCallingUid()) == PackageManager.PERMISSION_GRANTED) {
		
	        // Get current lat long. Does not currently get accuracy or speed
	        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	        // Uses only the fix the GPS provider has cached and requests no new one; a null result
	        // leaves both coordinates at 0.
	        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        if (location != null) {
	            lat = location.getLatitude();
	            lng = location.getLongitude();
	        }
		}
    }

    // Returns the Android ID of the device
    public static String getDeviceId(Context context) {
		// Reads the setting fresh on each call and, unlike the instance getters, returns null
		// unchanged.
		return Settings.System.getString(context.getContentResolver(),        
		Settings.System.ANDROID_ID);
    }
    
    public String getAndroidId() {
        return androidId == null ? "ANDROID_SIMULATOR_0" : androidId;
    }
    
    /**
     * @return the countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }
   
    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        // Returns the Android ID rather than the telephony deviceId field, with the same null
        // fallback as getAndroidId.
        return androidId == null ? "ANDROID_SIMULATOR_0" : androidId;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }
    
    /**
     * @return the networkOperator
     */
    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getNetworkOperatorName(){
        return networkOperatorName;
    }
    
    /**
     * @return the networkType 
     */ 
    public int getNetworkType() {
        return networkType;
    }
    
    /**
     * @return the phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }	
    
    /**
     * @return the phoneType
     */
    public  int getPhoneType() {
        return phoneType;
    }	

    // Builds the encoded user agent from locale and build information
    public String getUserAgent() {
        Locale locale = Locale.getDefault();
        // For a US locale the string is "Android_US_" followed by brand, model, product and SDK
        // level joined by underscores, ending with the SDK tag used in the logs.
        String useragent = "Android" + "_" + locale.getCountry() + "_"
                + Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT + "_"
                +Build.VERSION.SDK + "_"
                + "QuattroWirelessSDK/2.1";

        return Utils.encode(useragent,null);
    }

	/**
	 * @return the isWifiEnabled
	 */
	public boolean isWifiEnabled() {
		return wifiEnabled;
	}
	
	/**
	 * Called when the cell location changed. Implementation of method from <code>PhoneStateListener</code>
	 */
	@Override
	public void onCellLocationChanged (CellLocation location) {
		super.onCellLocationChanged(location);
		this.cellLocation = location;
		if (this.cellLocation != null)
		{
			try
			{
				// A non-GSM location fails the cast and is caught below, so only GSM cells get
				// their cell ID and area code logged.
				GsmCellLocation gsmLocation=(GsmCellLocation) cellLocation;
				if (gsmLocation != null)
				{
		        	Log.d("QuattroWirelessSDK/2.1","CellId:"+gsmLocation.getCid());
		        	Log.d("QuattroWirelessSDK/2.1","cell Location Area Code:"+gsmLocation.getLac());
				}
			}
			catch (ClassCastException e)
			{
			Log.e("QuattroWirelessSDK/2.1",e.getMessage());	
			}
		}
	}
}
