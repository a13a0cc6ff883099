package com.mivorio.adclient.android.requestparams;

import static org.junit.Assert.assertEquals;

import com.mivorio.adclient.android.DeviceContext;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		p.setBirthDate(new GregorianCalendar(1980, 1, 3).getTime());
		p.setSection("");
		assertEquals("advid=pub+1&sid=site&udid=ANDROID_SIMULATOR_0&mt=b%2Csa&placement=bottom&age=2&gender=f&dob=19800203",
				p.getQueryString(false, 0));
		p.setTestMode(true);
		p.removeMediaType(MediaType.expandable);
		assertEquals("advid=pub+1&sid=site&udid=ANDROID_SIMULATOR_0&mt=bs%3A3&batch=1&size=5&test=1&placement=bottom&age=2&gender=f&dob=19800203",
				p.getQueryString(true, 5));
		p.setTextColor(0xFF00FF00);
		assertEquals("#00FF00", p.getTextColor());
	}
}
