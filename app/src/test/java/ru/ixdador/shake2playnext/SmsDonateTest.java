/*
 * Tests SmsDonate against the test server, whose data fills the country, operator and price
 * spinners in turn, and the donation check that MainActivity opens when started with
 * popup_for_donation_verify. Spinner contents and dialog messages are read through items and
 * alert, and Host.until polls until the background downloads have shown their results. Two tests
 * stop and restart the server to follow the failure paths.
 */
package ru.ixdador.shake2playnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmsDonateTest extends Host {

	private static List<Object> items(Activity activity, int spinner) {
		Spinner s = (Spinner) activity.findViewById(spinner);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < s.getCount(); i++)
			items.add(s.getItemAtPosition(i));
		return items;
	}

	/**
	 * Null when no dialog has been shown yet, so the polls below can call it before the first one
	 * appears; String.valueOf turns the CharSequence message into a String.
	 */
	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Runs with Russian resources, matching the country and operator names and rouble prices
	 * expected below.
	 */
	@Test
	@Config(qualifiers = "ru-rRU")
	public void eachSelectionLoadsTheNextListUpToTheSms() throws Exception {
		Activity activity = Robolectric.buildActivity(SmsDonate.class).setup().get();
		assertEquals("Copy IMEI:" + Host.IMEI, ((Button) activity.findViewById(R.id.copy_imei_button)).getText());
		// The cost text appears only at the end of the chain of loads: countries, then operators
		// for the selected country, then prices for the operator.
		Host.until(() -> activity.findViewById(R.id.sms_cost_textview).getVisibility() == View.VISIBLE);
		assertEquals(List.of("Россия", "Украина", "United States"), items(activity, R.id.country_spinner));
		assertEquals(List.of("МТС", "Билайн"), items(activity, R.id.operator_spinner));
		// the last three prices, those below 1.99 dropped
		assertEquals(List.of("2 $ (60 руб.)", "3 $ (90 руб.)"), items(activity, R.id.price_spinner));
		// The cost shows the rouble part of the first, selected price.
		assertEquals("SMS cost: 60 руб.", ((TextView) activity.findViewById(R.id.sms_cost_textview)).getText().toString());

		activity.findViewById(R.id.create_sms_button).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("sms:1121", sms.getDataString());
		// The body ends with the device IMEI, the same value that the verify request in the third
		// test sends.
		assertEquals("s2pn2 Shake2PlayNext IMEI:" + Host.IMEI, sms.getStringExtra("sms_body"));

		activity.findViewById(R.id.webmoney_button).performClick();
		assertEquals("To donate with WebMoney, write to donate@mail.example.", alert());
	}

	@Test
	public void withTheServerDownTheListsHideAndReloadFetchesAgain() throws Exception {
		// Stopped before the activity starts, so the first download fails.
		server.stop();
		Activity activity = Robolectric.buildActivity(SmsDonate.class).setup().get();
		Host.until(() -> activity.findViewById(R.id.reload_countries_button).getVisibility() == View.VISIBLE);
		assertEquals("Could not download the data. Check the connection and try again.", alert());
		assertEquals(View.GONE, activity.findViewById(R.id.country_layout).getVisibility());
		// A failed load hides the country lists and the WebMoney button and leaves only the reload
		// button.
		assertEquals(View.GONE, activity.findViewById(R.id.webmoney_button).getVisibility());

		// Reassigned, so the inherited field refers to the running server.
		server = StandInServer.start();
		activity.findViewById(R.id.reload_countries_button).performClick();
		// The click hides the button at once, before the download ends.
		assertEquals(View.GONE, activity.findViewById(R.id.reload_countries_button).getVisibility());
		Host.until(() -> items(activity, R.id.country_spinner).size() == 3);
		// Without the ru-RU qualifier, the third country is preselected.
		assertEquals(2, ((Spinner) activity.findViewById(R.id.country_spinner)).getSelectedItemPosition());

		activity.findViewById(R.id.email_button).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the mail intent, so the subject is read from EXTRA_INTENT.
		assertEquals("Shake2PlayNext version 1.0 donation", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void theLicenceServerRefusesAndWithoutItTheCheckCanBeTriedAgain() throws Exception {
		Intent verify = new Intent(Host.app(), MainActivity.class).putExtra("popup_for_donation_verify", true);
		Robolectric.buildActivity(MainActivity.class, verify).setup();
		Host.until(() -> "No donation was found for this phone.".equals(alert()));
		// The negative button of the refusal dialog leads to SmsDonate being started.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertEquals(SmsDonate.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

		server.stop();
		// Clears the dialog record, so alert() and getLatestAlertDialog see only the dialogs of
		// the second launch.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class, verify).setup();
		Host.until(() -> "Could not reach the licence server.".equals(alert()));
		server = StandInServer.start();
		// The server is back before the positive button retries, so the retry reaches it and gets
		// the refusal.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> "No donation was found for this phone.".equals(alert()));
		// The exact URL is matched: sign is the MD5 of the IMEI followed by the app name, and the
		// parameters come in the order sign, imei, name.
		assertTrue(server.requests.contains("http://license.example/android/sms_donate/verify.py?&sign="
				+ SmsDonate.md5(Host.IMEI + "shake2playnext") + "&imei=" + Host.IMEI + "&name=shake2playnext"));
	}
}
