/*
 * Lets the user pick a country, mobile operator and price from lists fetched over HTTP, then opens
 * a messaging app with a prefilled SMS that carries a code and the device IMEI; it also checks a
 * license for that IMEI against a server. Each spinner selection stores a code in a field and
 * starts a DownloadItemsTask for the next step, so the steps run as countries, operators, prices
 * and SMS data, each URL built from the codes chosen so far. Replies are plain text whose entries
 * are separated by "||" and whose fields are separated by "|"; DownloadItems fetches them and
 * onPostExecute parses them on the UI thread. verifyLicense and VerifyLicenseTask reuse the same
 * download helper with MD5 hashes of IMEI plus the lowercased app name, and record a confirmed
 * license in the default shared preferences.
 */
package ru.ixdador.shake2playnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

/**
 * A single onClick serves every button and dispatches on the view id.
 */
public class SmsDonate extends Activity implements View.OnClickListener {
	/**
	 * Codes chosen so far in the country, operator and price spinners; each one is appended to the
	 * request URLs of the later download steps.
	 */
	private String mCountry = "";
	private String mOperator = "";
	private String mCost = "";
		
	/**
	 * Short number and message code from the last SMS data reply; both stay empty until that step
	 * succeeds, and onClick puts them into the SMS intent.
	 */
	private String mNumber = "";
	private String mCode = "";
	
	/**
	 * Codes parallel to the names shown in each spinner, indexed by the selected item id; they
	 * stay null until that list first downloads, so the listeners ignore the placeholder item set
	 * in onCreate.
	 */
	private String[] mCountryCodes = null;
	private String[] mOperatorsCodes = null;	
	private String[] mPricesCosts = null;

	private Button mbCheckDetails = null;
	private Button mbOpenSMSeditor = null;
	private Button mbCopyIMEI = null;
	private Button mbReloadCountries = null;
	private LinearLayout mLIcountries = null;
	private LinearLayout mLIoperators = null;
	private LinearLayout mLIcost = null;
	private TextView mPriceComments = null;

	// constants
	public static final String APP_NAME = "Shake2PlayNext";
	/**
	 * Results of verifyLicense: ERROR for an empty reply, OK when the reply matches the expected
	 * hash, NO otherwise.
	 */
	public static final int LICENSE_OK = 0;
	public static final int LICENSE_NO = 1;
	public static final int LICENSE_ERROR = 2;

	/**
	 * Stores the chosen country code, reveals the operator row and downloads that country's
	 * operators into the operator spinner.
	 */
	private class CountryItemClickListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (mCountryCodes != null) {
				// ArrayAdapter reports an item's position as its id, so the id indexes the codes
				// array directly.
				mCountry = mCountryCodes[(int) id];
				mLIoperators.setVisibility(View.VISIBLE);
				DownloadItemsTask dit = new DownloadItemsTask();
				dit.setTypeAndSpinner(DownloadItemsTask.DOWNLOAD_OPERATORS,
						(Spinner) findViewById(R.id.operator_spinner));
				dit.execute(SmsDonate.this);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Same pattern one level down: an operator choice reveals the price row and fetches prices for
	 * the stored country and operator.
	 */
	private class OperatorItemClickListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (mOperatorsCodes != null) {
				mOperator = mOperatorsCodes[(int) id];
				mLIcost.setVisibility(View.VISIBLE);
				DownloadItemsTask dit = new DownloadItemsTask();
				dit.setTypeAndSpinner(DownloadItemsTask.DOWNLOAD_PRICES, 
						(Spinner) findViewById(R.id.price_spinner));
				dit.execute(SmsDonate.this);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * A price choice needs no further list, so its task gets a null spinner and only fetches the
	 * SMS number, code and price text.
	 */
	private class PriceItemClickListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (mPricesCosts != null) {
				mCost = mPricesCosts[(int) id];
				DownloadItemsTask dit = new DownloadItemsTask();
				dit.setTypeAndSpinner(DownloadItemsTask.DOWNLOAD_SMS_DATA, null);
				dit.execute(SmsDonate.this);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Runs one of four download steps chosen by setTypeAndSpinner, which must be called before
	 * execute; doInBackground keeps the raw reply in mRes, and onPostExecute parses it on the UI
	 * thread, updating the outer activity's fields and the given spinner.
	 */
	private class DownloadItemsTask extends AsyncTask<Context, Integer, Long> {

		public static final int DOWNLOAD_COUNTRIES = 0;
		public static final int DOWNLOAD_OPERATORS = 1;
		public static final int DOWNLOAD_PRICES = 2;
		public static final int DOWNLOAD_SMS_DATA = 3;

		private ProgressDialog pbarDialog;
		/**
		 * Captured when the task is created; only the ru and ua languages keep the server's
		 * default language, and all others request English.
		 */
		private String mLoc = Locale.getDefault().getLanguage();
		private Resources mR = getResources();
		private int mRunType = 0;
		private String mRes = "";
		/**
		 * Spinner filled with the result; it is null for DOWNLOAD_SMS_DATA, whose branch does not
		 * touch it.
		 */
		private Spinner mS = null;

		public void setTypeAndSpinner(int task_type, Spinner s) {
			this.mRunType = task_type;
			this.mS = s;
		}

		@Override
		protected Long doInBackground(Context... contexts) {
			Random r = new Random();
			// A random number is added to every request, so repeated requests for the same step
			// differ in their query string.
			String root_url = "http://pay.smsdeluxe.ru/ajax.html?uid=YOUR_UID&rand=" + 
					String.valueOf(r.nextInt()) + "&";
			if (!(mLoc.equalsIgnoreCase("ru") || mLoc.equalsIgnoreCase("ua"))) {
				root_url += "lang=en&";
			}
			String url = "";
			// Each step adds the codes from all earlier steps; for example, DOWNLOAD_PRICES with
			// country X and operator Y ends in country=X&operator=Y.
			switch (mRunType) {
			case DOWNLOAD_COUNTRIES:
				url = root_url;
				break;
			case DOWNLOAD_OPERATORS:
				url = root_url + "country=" + mCountry;
				break;
			case DOWNLOAD_PRICES:
				url = root_url + "country=" + mCountry + "&operator=" + mOperator;
				break;
			case DOWNLOAD_SMS_DATA:
				url = root_url + "country=" + mCountry + "&operator=" + mOperator + "&amount=" + mCost;
				break;
			}
			
			// Empty on any network or read failure; onPostExecute treats that as an error.
			mRes = DownloadItems(url);
			
			Log.d(APP_NAME, "SMSdeluxe request: " + url);
			Log.d(APP_NAME, "SMSdeluxe response: " + mRes);
			
			return 0L;
		}

		/**
		 * Shows a progress dialog whose message names the current step; both branches of
		 * onPostExecute dismiss it.
		 */
		protected void onPreExecute() {
			pbarDialog = new ProgressDialog(SmsDonate.this);
			String mes = "";
			switch (mRunType) {
			case DOWNLOAD_COUNTRIES:
				mes = mR.getString(R.string.download_countries);
				break;
			case DOWNLOAD_OPERATORS:
				mes = mR.getString(R.string.download_operators);
				break;
			case DOWNLOAD_PRICES:
				mes = mR.getString(R.string.download_prices);
				break;
			case DOWNLOAD_SMS_DATA:
				mes = mR.getString(R.string.download_sms_data);
				break;
			}
			pbarDialog.setMessage(mes);
			pbarDialog.show();
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Long result) {
			// Any reply without a "|" counts as a failure: all selection rows are hidden, the
			// reload button is shown, and SMS creation stays disabled until countries are
			// downloaded again.
			if (mRes.length() == 0 || mRes.indexOf("|") == -1) {
				AlertDialog.Builder adb = new AlertDialog.Builder(SmsDonate.this);
				adb.setTitle(R.string.alert_dialog_caption);
				adb.setMessage(R.string.alert_dialog_text);
				adb.setNeutralButton("OK", null);
				adb.show();
				
				mLIoperators.setVisibility(View.GONE);
				mLIcost.setVisibility(View.GONE);
				mLIcountries.setVisibility(View.GONE);
				mPriceComments.setVisibility(View.GONE);
				mbReloadCountries.setVisibility(View.VISIBLE);
				
				mbOpenSMSeditor.setEnabled(false);
				pbarDialog.dismiss();
				pbarDialog.hide();
			} else {
				// Entries split on "||", and each entry splits on "|" into display name and code;
				// for example, "Name|A||Other|B" gives names Name and Other with codes A and B.
				String[] array_spinner = mRes.split("\\|\\|");
				switch (mRunType) {
				case DOWNLOAD_COUNTRIES:
					String[] country_names = new String[array_spinner.length];
					String[] country_codes = new String[array_spinner.length];
					int country_pos = 0;
					// Preselects the entry whose code matches the device locale's country,
					// ignoring case; with no match the first entry stays selected, and with
					// several matches the last one wins.
					String country_code = Locale.getDefault().getCountry();
					for (int i = 0; i < array_spinner.length; i++) {
						country_names[i] = array_spinner[i].split("\\|")[0];
						country_codes[i] = array_spinner[i].split("\\|")[1];
						if (country_codes[i].equalsIgnoreCase(country_code)) {
							country_pos = i;
						}
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(SmsDonate.this,
							android.R.layout.simple_spinner_dropdown_item, country_names);
					mS.setAdapter(adapter);
					mS.setSelection(country_pos);
					// The listener reads these codes by item id once the user or the spinner
					// selects an entry.
					SmsDonate.this.mCountryCodes = country_codes;
					break;
				case DOWNLOAD_OPERATORS:
					String[] operators_names = new String[array_spinner.length];
					String[] operators_codes = new String[array_spinner.length];
					for (int i = 0; i < array_spinner.length; i++) {
						operators_names[i] = array_spinner[i].split("\\|")[0];
						operators_codes[i] = array_spinner[i].split("\\|")[1];
					}
					adapter = new ArrayAdapter<String>(SmsDonate.this,
							android.R.layout.simple_spinner_dropdown_item, operators_names);
					mS.setAdapter(adapter);
					SmsDonate.this.mOperatorsCodes = operators_codes;
					break;
				case DOWNLOAD_PRICES:
					// showing only the last 3 cost items, skipping all other
					final int cost_items_count_in_spinner = 3;
					// With 5 entries, m is 2, so entries 2 to 4 fill slots 0 to 2; with 2 entries,
					// m is 0 and both arrays have length 2.
					int m = Math.max(0, array_spinner.length - cost_items_count_in_spinner);
					String[] cost_labels = new String[Math.min(array_spinner.length,
							cost_items_count_in_spinner)];
					String[] cost_amounts = new String[Math.min(array_spinner.length,
							cost_items_count_in_spinner)];
					for (int i = m; i < array_spinner.length; i++) {
						cost_labels[i - m] = array_spinner[i].split("\\|")[0];
						cost_amounts[i - m] = array_spinner[i].split("\\|")[1];
					}
					// filtering costs below 1.99
					// ASSUMING costs are sorted
					int rl = cost_amounts.length;
					// Counts the amounts below 1.99 among all but the last kept entry and drops
					// that many from the front; for example, 0.99, 1.50 and 2.99 give rl 1, so
					// only 2.99 is offered. With two or more options, at least one remains.
					if (rl > 1) { // if got more than 1 cost option
						for (int i = 0; i < cost_amounts.length - 1; i++) {
							if (Float.valueOf(cost_amounts[i]) < 1.99f) {
								rl--;
							}
						}
					}
					String[] res_cost_amounts = new String[rl];
					String[] res_cost_labels = new String[rl];
					// Copies the last rl entries, so labels and amounts stay aligned by index.
					for (int i = 0; i < rl; i++) {
						res_cost_amounts[i] = cost_amounts[cost_amounts.length - rl + i];
						res_cost_labels[i] = cost_labels[cost_labels.length - rl + i];
					}
					adapter = new ArrayAdapter<String>(SmsDonate.this,
							android.R.layout.simple_spinner_dropdown_item, res_cost_labels);
					mS.setAdapter(adapter);
					SmsDonate.this.mPricesCosts = res_cost_amounts;
					break;
				case DOWNLOAD_SMS_DATA:
					// This reply has no name/code pairs: after splitting on "||", its first three
					// parts are the SMS number, the message code and the price text.
					SmsDonate.this.mNumber = array_spinner[0];
					SmsDonate.this.mCode = array_spinner[1];
					String price = array_spinner[2];
					mPriceComments.setText(mR.getString(R.string.sms_cost_is) + ": " + price);
					mPriceComments.setVisibility(View.VISIBLE);
					
					// The buttons are enabled only here, once mNumber and mCode hold real values.
					mbCopyIMEI.setEnabled(true);
					mbOpenSMSeditor.setEnabled(true);
					mbCheckDetails.setEnabled(true);
					break;
				}

				pbarDialog.dismiss();
				pbarDialog.hide();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.smsdonate);

		// All three spinners start with the same one-item placeholder adapter; their listeners
		// ignore it because the code arrays are still null.
		String[] array_spinner = new String[1];
		array_spinner[0] = this.getResources().getString(R.string.wait_for_download);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, array_spinner);
		Spinner mySpinner = (Spinner) findViewById(R.id.country_spinner);
		mySpinner.setAdapter(adapter);
		mySpinner.setOnItemSelectedListener(new CountryItemClickListener());
		mySpinner = (Spinner) findViewById(R.id.operator_spinner);
		mySpinner.setAdapter(adapter);
		mySpinner.setOnItemSelectedListener(new OperatorItemClickListener());
		mySpinner = (Spinner) findViewById(R.id.price_spinner);
		mySpinner.setAdapter(adapter);
		mySpinner.setOnItemSelectedListener(new PriceItemClickListener());

		mbCheckDetails = ((Button) findViewById(R.id.details_button));
		mbOpenSMSeditor = ((Button) findViewById(R.id.create_sms_button)); 
		mbCopyIMEI = ((Button) findViewById(R.id.copy_imei_button));
		mbReloadCountries = ((Button) findViewById(R.id.reload_countries_button));
		
		// getting and setting copy IMEI button caption
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The "%s" in the caption string is replaced with text of the form IMEI: followed by the
		// device id.
		String imei = "IMEI:" + tm.getDeviceId();
		mbCopyIMEI.setText(this.getResources().getString(R.string.copy_imei_button_label).replace("%s", imei));
		
		mbCheckDetails.setOnClickListener(this);
		mbOpenSMSeditor.setOnClickListener(this);
		mbCopyIMEI.setOnClickListener(this);
		mbReloadCountries.setOnClickListener(this);
		
		((Button) findViewById(R.id.email_button)).setOnClickListener(this);
		
		mLIcountries = (LinearLayout) findViewById(R.id.country_layout);
		mLIoperators = (LinearLayout) findViewById(R.id.operator_layout);
		mLIcost = (LinearLayout) findViewById(R.id.price_layout);
		mPriceComments = (TextView) findViewById(R.id.sms_cost_textview);
		
		// The extra payment button is shown only for the ru and ua languages, the same rule the
		// download requests use.
		final String loc = Locale.getDefault().getLanguage();
		if (loc.equalsIgnoreCase("ru") || loc.equalsIgnoreCase("ua")) {
			Button b = (Button) findViewById(R.id.webmoney_button);
			b.setVisibility(View.VISIBLE);
			b.setOnClickListener(this);
		}
		// Starts the chain; each later step begins from a spinner selection.
		downloadCountries();
	}

	/**
	 * Resets the UI to the first step and fetches countries; the reload button also calls it after
	 * a failed download.
	 */
	private void downloadCountries() {
		mbReloadCountries.setVisibility(View.GONE);
		mbOpenSMSeditor.setEnabled(false);
		mLIcountries.setVisibility(View.VISIBLE);
		DownloadItemsTask dit = new DownloadItemsTask();
		dit.setTypeAndSpinner(DownloadItemsTask.DOWNLOAD_COUNTRIES, (Spinner) findViewById(R.id.country_spinner));
		dit.execute(this);	
	}
	
	@Override
	public void onClick(View v) {
		Intent i = null;

		// Ids without a case fall through to the empty default and do nothing.
		switch (v.getId()) {
		case R.id.reload_countries_button:
			downloadCountries();
			break;
		case R.id.create_sms_button:
			// The message is the code from the SMS data step, the app name and the IMEI, separated
			// by spaces; if pressed before that step, code and number are empty.
			final String sms_body = mCode + " " + SmsDonate.APP_NAME + " " + 
					"IMEI:" + ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
			i = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", mNumber, null));
			// The same body and number are put under several extra keys, so a messaging app that
			// reads any of these keys receives them.
			i.putExtra("sms_body", sms_body);
			i.putExtra("body_text", sms_body);
			i.putExtra("address", mNumber);
			startActivity(i);
			break;
		case R.id.webmoney_button:
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.webmoney_dialog_caption);
			adb.setMessage(R.string.webmoney_dialog_text);
			adb.setNeutralButton("OK", null);
			adb.show();	
			break;
		case R.id.email_button:
			// The installed version name goes into the email subject.
			PackageManager pm = getPackageManager();
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "donate@mail.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Shake2PlayNext version " + pi.versionName + " donation");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(emailIntent, 
					this.getResources().getString(R.string.bugreport_send_intent_title)));
			break;
		default:
		}
	}

	/**
	 * Returns the response stream only for status 200 and null for any other status; a URL that
	 * does not give an HTTP connection, or any failure while connecting, becomes an IOException.
	 * Redirects are followed.
	 */
	public static InputStream OpenHttpConnection(String urlString) throws IOException {
		InputStream in = null;
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		if (!(conn instanceof HttpURLConnection)) {
			throw new IOException("Not an HTTP connection");
		}
		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (Exception e) {
			throw new IOException("Error connecting");
		}
		return in;
	}

	/**
	 * Returns the whole body decoded as Cp1251 (Windows-1251), or an empty string when the
	 * connection fails, the status is not 200, the charset is missing or reading fails; callers
	 * treat the empty string as the error signal.
	 */
	public static String DownloadItems(String URL) {
		int BUFFER_SIZE = 2000;
		String result = "";
		InputStream in;
		try {
			in = OpenHttpConnection(URL);
			if (in == null) {
				return "";
			}
		} catch (IOException e) {
			return result;
		}
		InputStreamReader isr;
		try {
			isr = new InputStreamReader(in, "Cp1251");
		} catch (UnsupportedEncodingException e) {
			return result;
		}
		result = "";
		int charRead;
		char[] inputBuffer = new char[BUFFER_SIZE];
		try {
			// read returns -1 at end of stream, which ends the loop; each chunk of up to 2000
			// chars is appended.
			while ((charRead = isr.read(inputBuffer)) > 0) {
				String readString = String.copyValueOf(inputBuffer, 0, charRead);
				result += readString;
				inputBuffer = new char[BUFFER_SIZE];
			}
				in.close();
		} catch (IOException e) {
				// A read error also discards any text already read.
				result = "";
		}
		return result;
	}
	
	/**
	 * Sends the IMEI, the lowercased app name and the MD5 of their concatenation, and counts only
	 * a reply equal to the MD5 of IMEI, name and "licensed" as OK; this is a blocking network
	 * call, and VerifyLicenseTask runs it on its background thread.
	 */
	public static int verifyLicense(Context ctxt) {
		String imei = ((TelephonyManager) ctxt.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		String name = APP_NAME.toLowerCase();
		
		String sign = md5(imei + name);
		String url = "http://license.example/android/sms_donate/verify.py?&sign=" + 
					sign + "&imei=" + imei + 
					"&name=" + name;
		String result = DownloadItems(url);
		if (result.length() == 0) {
			return LICENSE_ERROR;
		} else if (result.equals(md5(imei + name + "licensed"))) {
			return LICENSE_OK;
		} else {
			return LICENSE_NO;
		}
	}
	
	/**
	 * Returns the digest as 32 lower-case hex digits, with input bytes taken in the platform
	 * default charset; the result is empty if MD5 is unavailable.
	 */
	public static String md5(String input) {
		String res = "";
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(input.getBytes());
			byte[] md5 = algorithm.digest();
			for (int i = 0; i < md5.length; i++) {
				// Masking with 0xFF maps negative bytes to 0 to 255, so -1 gives "ff"; single
				// digits are padded, so 10 gives "0a".
				String tmp = (Integer.toHexString(0xFF & md5[i]));
				if (tmp.length() == 1) {
					res += "0" + tmp;
				} else {
					res += tmp;
				}
			}
		} catch (NoSuchAlgorithmException ex) {
		}
		return res;
	}
	
	/**
	 * Runs verifyLicense off the UI thread and shows the outcome in a dialog; one setContext
	 * overload must be called before execute, because onPreExecute uses the stored context and
	 * resources.
	 */
	public class VerifyLicenseTask extends AsyncTask<Context, Integer, Long> {

		private ProgressDialog pbarDialog;
		private Context mCtxt;
		private Activity mA;
		private Resources mR;
		private int mRes;
		
		/**
		 * The Activity overload keeps the activity so that a confirmed license can finish it; the
		 * Context overload and setDontKillActivity clear it.
		 */
		public void setContext(Activity main_activity) {
			this.mCtxt = main_activity;
			this.mR = mCtxt.getResources();
			this.mA = main_activity;
		}
		
		public void setDontKillActivity() {
			this.mA = null;
		}
		
		public void setContext(Context ctxt) {
			this.mCtxt = ctxt;
			this.mR = mCtxt.getResources();
			this.mA = null;
		}
		
		@Override
		protected Long doInBackground(Context... contexts) {
			// The result is stored in a field because onPostExecute reads it to choose the dialog.
			mRes = SmsDonate.verifyLicense(mCtxt);
			return 0L;
		}

		protected void onPreExecute() {
			pbarDialog = new ProgressDialog(mCtxt);
			String mes = mR.getString(R.string.verifying_license);
			pbarDialog.setMessage(mes);
			pbarDialog.show();
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Long result) {		
			AlertDialog.Builder adb = new AlertDialog.Builder(mCtxt);
			adb.setTitle(R.string.verifying_license);
			
			switch (mRes) {
			case SmsDonate.LICENSE_OK:
				adb.setMessage(R.string.verified_success);
				adb.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						if (mA != null) {
							mA.finish();
						}
					}
				});
				// A confirmed license is recorded under these two preference keys, and commit
				// writes them synchronously.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtxt);
				SharedPreferences.Editor spe = prefs.edit();
				spe.putBoolean("support_wide_screen", true);
				spe.putInt("ads_clicked", 21);
				spe.commit();
				break;
			case SmsDonate.LICENSE_NO:
				adb.setMessage(R.string.verified_fail);
				adb.setPositiveButton("OK", null);
				adb.setNegativeButton(R.string.donate_button, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						// Opens this donation screen from whatever context the task was given.
						Intent intent = new Intent(mCtxt, SmsDonate.class);
						mCtxt.startActivity(intent);
					}
				});
				break;
			case SmsDonate.LICENSE_ERROR:
				adb.setMessage(R.string.verified_connection_error);
				adb.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						VerifyLicenseTask vlt = new VerifyLicenseTask();
						// mCtxt has static type Context, so the retry uses the Context overload
						// and never finishes an activity on success.
						vlt.setContext(mCtxt);
						vlt.execute(mCtxt);
					}
				});
				adb.setNegativeButton(R.string.cancel_button, null);
				break;
			}			
			// The progress dialog is closed before the result dialog is shown.
			pbarDialog.dismiss();
			pbarDialog.hide();
			adb.show();	
		}
	}
}
