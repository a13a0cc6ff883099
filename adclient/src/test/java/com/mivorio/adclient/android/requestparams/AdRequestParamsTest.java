/*
 * Checks the query string built from request parameters, and that building a DeviceContext puts
 * none of the device's phone number, id or position into the log.
 */
package com.mivorio.adclient.android.requestparams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mivorio.adclient.android.DeviceContext;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdRequestParamsTest {

	@Test
	public void queryNamesTypesByCodeAndBatchesWithCounts() {
		AdRequestParams p = new AdRequestParams(new DeviceContext(RuntimeEnvironment.getApplication()));
		p.setPubId("pub 1");
		p.setSiteId("site");
		p.addMediaType(MediaType.banner, 3);
		p.addMediaType(MediaType.expandable, 2);
		p.setPlacement(Placement.bottom);
		p.setGender(Gender.female);
		p.setAge(Age.age_25_34);
		// Month index 1 is February, so dob is 19800203.
		p.setBirthDate(new GregorianCalendar(1980, 1, 3).getTime());
		// An empty section is left out of the query.
		p.setSection("");
		// Age comes before gender although gender was set first, because getQueryString writes
		// parameters in its own fixed order.
		assertEquals("advid=pub+1&sid=site&udid=ANDROID_SIMULATOR_0&mt=b%2Csa&placement=bottom&age=2&gender=f&dob=19800203",
				p.getQueryString(false, 0));
		p.setTestMode(true);
		p.removeMediaType(MediaType.expandable);
		// Batch mode turns banner's count 3 into bs:3 and adds batch and size; expandable is gone
		// after removeMediaType.
		assertEquals("advid=pub+1&sid=site&udid=ANDROID_SIMULATOR_0&mt=bs%3A3&batch=1&size=5&test=1&placement=bottom&age=2&gender=f&dob=19800203",
				p.getQueryString(true, 5));
		// Alpha FF is dropped, leaving #00FF00.
		p.setTextColor(0xFF00FF00);
		assertEquals("#00FF00", p.getTextColor());
	}

	@Test
	public void theDeviceContextWritesNoNumberIdOrPlaceToTheLog() {
		Application app = RuntimeEnvironment.getApplication();
		// Granting phone-state and fine-location permissions lets DeviceContext read the number
		// and the last known position set below.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5551234567");
		Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "udid42");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(59.9375);
		location.setLongitude(30.3086);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		DeviceContext context = new DeviceContext(app);
		assertEquals("5551234567", context.getPhoneNumber());
		assertEquals(30.3086, context.getLongitude(), 0);
		// Every logged message is checked for the number, the id and both coordinates as text.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			for (String secret : new String[] { "5551234567", "udid42", "59.9375", "30.3086" })
				assertFalse(item.msg, item.msg.contains(secret));
	}
}
