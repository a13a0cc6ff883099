/*
 * Keeps per-player enable flags, service options and a widget launch choice in the default shared
 * preferences, and links publisher buttons to store searches. onCreate wires the buttons, then
 * LoadSettings fills each checkbox and the spinner from stored values before attaching listeners.
 * Any checkbox change or spinner selection runs SaveSettings, which writes the whole screen back
 * in one commit. The keep-screen-on and status-bar toggles also reach AccelService through a
 * short-lived binding: an inner ServiceConnection holds the value, calls one remote method when
 * connected, then unbinds itself.
 */
package ru.ixdador.shake2playnext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

public class Settings extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Holds the widget launch choice, whose index is saved as WIDGET_LAUNCH; it is set in
	 * LoadSettings before any listener that calls SaveSettings is attached, so SaveSettings never
	 * sees it null.
	 */
	private Spinner mS = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
	
        // Every publisher button is routed to onClick, which maps its id to a store search.
        findViewById(R.id.mortplayer_button).setOnClickListener(this);
        findViewById(R.id.rendador_button).setOnClickListener(this);
        findViewById(R.id.meridian_button).setOnClickListener(this);
        findViewById(R.id.andless_button).setOnClickListener(this);
        findViewById(R.id.cubed_button).setOnClickListener(this);
        findViewById(R.id.btunes_button).setOnClickListener(this);
        findViewById(R.id.btunes16_button).setOnClickListener(this);
        findViewById(R.id.rhapsody_button).setOnClickListener(this);
        findViewById(R.id.lastfm_button).setOnClickListener(this);
        findViewById(R.id.doubletwist_button).setOnClickListener(this); 
        findViewById(R.id.astroplayer_button).setOnClickListener(this);
        // Must follow setContentView because it looks up the checkboxes and spinner in the
        // inflated layout.
        LoadSettings();
	}	
	
    public void onClick(View v) {
		// Both btunes buttons share one publisher query; an id with no case does nothing.
		switch(v.getId()) {
		case R.id.mortplayer_button:
			openMarket("player-dev.example");
			break;
		case R.id.rendador_button:
			openMarket("RendaDor");
			break;
		case R.id.meridian_button:
			openMarket("Jane Doe");
			break;
		case R.id.andless_button:
			openMarket("devuser");
			break;
		case R.id.rhapsody_button:
			openMarket("Rhapsody International Inc.");
			break;
		case R.id.btunes_button:
		case R.id.btunes16_button:
			openMarket("John Smith");
			break;
		case R.id.lastfm_button:
			openMarket("Last.fm Ltd.");
			break;
		case R.id.doubletwist_button:
			openMarket("doubleTwist Corp");
			break;
		case R.id.astroplayer_button:
			openMarket("MNRF");
			break;
		case R.id.cubed_button:
			openMarket("Alex Example");
			break;
		}
    }
	private void openMarket(String publisher) {
		try {            
        	startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"" + publisher + "\"")));
        } catch (Exception e) {
            // If no activity handles the market scheme, startActivity throws and the message is
            // shown as a toast instead of ending the activity.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        } 
	}
	/**
	 * Runs for every checkbox registered in LoadSettings, only on changes made after loading;
	 * whichever box changed, SaveSettings at the end stores the full state.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.keep_screen_on_cb) {
			// The dialog appears only when turning the option on; turning it off skips it but
			// still sends the new value to the service.
			if (isChecked) {
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(R.string.alert_keep_screen_caption);
				adb.setMessage(R.string.alert_keep_screen_text);
				adb.setNeutralButton("OK", null);
				adb.show();
			}

			Intent i = new Intent();
			i.setClassName("ru.ixdador.shake2playnext", "ru.ixdador.shake2playnext.AccelService");		
			i.setAction(IShake2PlayNextService.class.getName());
			// The value is stored on the connection before binding, because onServiceConnected
			// reads it later on its own.
			MyServiceConnection conn = new MyServiceConnection();
			conn.runThread(isChecked);
			// Flag 0 omits BIND_AUTO_CREATE, so this does not start the service; the value is sent
			// only if AccelService is running or is later created.
			bindService(i, conn, 0);			
		} else if (buttonView.getId() == R.id.statusbar_notifications_enabled_cb){
			Intent i = new Intent();
			i.setClassName("ru.ixdador.shake2playnext", "ru.ixdador.shake2playnext.AccelService");		
			i.setAction(IShake2PlayNextService.class.getName());
			MyServiceConnection2 conn = new MyServiceConnection2();
			conn.enableNotifications(isChecked);
			bindService(i, conn, 0);				
		}
		// Checked separately from the branches above; the ids differ, so at most one of them
		// matches.
		if (buttonView.getId() == R.id.enable_autostart_cb) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Without the support_wide_screen flag the box is not unticked here, so SaveSettings
			// still stores true, but LoadSettings shows it unticked next time; meanwhile a toast
			// is shown and a license task runs with this activity as context.
			if (!prefs.getBoolean("support_wide_screen", false)) {
				Toast toast = Toast.makeText(getApplicationContext(), R.string.donation_required2,
                        Toast.LENGTH_LONG);

				toast.show();
				SmsDonate sd = new SmsDonate();
				SmsDonate.VerifyLicenseTask vlt = sd.new VerifyLicenseTask();
				vlt.setContext(this);
				vlt.setDontKillActivity();
				vlt.execute(new Context[]{this});	    		
			}
		}
		SaveSettings();
	}
	
	/**
	 * One-shot carrier for the keep-screen-on value: runThread must be called before bindService,
	 * and on connect the value is sent once and the binding dropped.
	 */
	public class MyServiceConnection implements ServiceConnection
	{
		public IShake2PlayNextService mService;

		private boolean mRun = false;

		public void runThread(boolean run_thread) {
			this.mRun = run_thread;
		}
		
		public void onServiceConnected(ComponentName className, IBinder boundService)
		{
			mService = IShake2PlayNextService.Stub.asInterface(boundService);	
			try {
				mService.runKeepScreenOnThread(this.mRun);
			} catch (Exception e) {
				// Remote failures such as RemoteException are shown as a toast rather than thrown
				// back into the main thread.
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}		
			// Unbinding right away means each toggle makes a fresh connection; mService is never
			// reused afterwards.
			unbindService(this);
		}

		public void onServiceDisconnected(ComponentName className)
		{
			mService = null;
		}
	};	
	
	/**
	 * Same pattern as MyServiceConnection, for the status bar notifications state.
	 */
	public class MyServiceConnection2 implements ServiceConnection
	{
		public IShake2PlayNextService mService;

		private boolean mEnable = false;

		/**
		 * Must be called before bindService; onServiceConnected sends whatever value is set at
		 * that time.
		 */
		public void enableNotifications(boolean enable) {
			this.mEnable = enable;
		}
		
		public void onServiceConnected(ComponentName className, IBinder boundService)
		{
			mService = IShake2PlayNextService.Stub.asInterface(boundService);	
			try {
				mService.setStatusBarNotifications(this.mEnable);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}		
			unbindService(this);
		}

		public void onServiceDisconnected(ComponentName className)
		{
			mService = null;
		}
	};	
	
	/**
	 * Each box is set before its listener is attached, so restoring stored values does not run
	 * onCheckedChanged, which would bind to the service, show the dialog or start the license
	 * task.
	 */
	private void LoadSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		CheckBox enableCb = (CheckBox)findViewById(R.id.mortplayer_cb);
		enableCb.setChecked(prefs.getBoolean("mort_player_enabled", false));
		enableCb.setOnCheckedChangeListener(this);
		
		enableCb = (CheckBox)findViewById(R.id.mixzingplayer_cb);
		enableCb.setChecked(prefs.getBoolean("rendador_player_enabled", false));
		enableCb.setOnCheckedChangeListener(this);
		
		enableCb = (CheckBox)findViewById(R.id.meridianplayer_cb);
		enableCb.setChecked(prefs.getBoolean("meridian_player_enabled", false));
		enableCb.setOnCheckedChangeListener(this);		

		enableCb = (CheckBox)findViewById(R.id.andlessplayer_cb);
		enableCb.setChecked(prefs.getBoolean("andless_player_enabled", false));
		enableCb.setOnCheckedChangeListener(this);

		enableCb = (CheckBox)findViewById(R.id.cubedplayer_cb);
		enableCb.setChecked(prefs.getBoolean("cubed_player_enabled", false));
		enableCb.setOnCheckedChangeListener(this);		

		enableCb = (CheckBox)findViewById(R.id.btunesplayer_cb);
		enableCb.setChecked(prefs.getBoolean("btunes_player_enabled", false));
		enableCb.setOnCheckedChangeListener(this);

		enableCb = (CheckBox)findViewById(R.id.btunes16player_cb);
		enableCb.setChecked(prefs.getBoolean("btunes16_player_enabled", false));
		enableCb.setOnCheckedChangeListener(this);		
		
		enableCb = (CheckBox)findViewById(R.id.default_player_cb);
		// Unlike most boxes, the two default-player boxes and the status-bar box default to
		// checked when no value is stored.
		enableCb.setChecked(prefs.getBoolean("default_player_enabled", true));
		enableCb.setOnCheckedChangeListener(this);			

		enableCb = (CheckBox)findViewById(R.id.default_player_hero_cb);
		enableCb.setChecked(prefs.getBoolean("default_hero_player_enabled", true));
		enableCb.setOnCheckedChangeListener(this);			
		
		enableCb = (CheckBox)findViewById(R.id.rhapsodysplayer_cb);
		enableCb.setChecked(prefs.getBoolean("rhapsody_player_enabled", false));
		enableCb.setOnCheckedChangeListener(this);
		
		enableCb = (CheckBox)findViewById(R.id.keep_screen_on_cb);
		enableCb.setChecked(prefs.getBoolean("KEEP_SCREEN_ON_ENABLED", false));
		enableCb.setOnCheckedChangeListener(this);		
		
		enableCb = (CheckBox)findViewById(R.id.statusbar_notifications_enabled_cb);
		enableCb.setChecked(prefs.getBoolean("STATUSBAR_NOTIFICATIONS_ENABLED", true));
		enableCb.setOnCheckedChangeListener(this);
		
		enableCb = (CheckBox)findViewById(R.id.lastfmplayer_cb);
		enableCb.setChecked(prefs.getBoolean("lastfm_player_enabled", false));
		enableCb.setOnCheckedChangeListener(this);
		
		
		enableCb = (CheckBox)findViewById(R.id.doubletwistplayer_cb);
		enableCb.setChecked(prefs.getBoolean("DOUBLETWIST_PLAYER_ENABLED", false));
		enableCb.setOnCheckedChangeListener(this);
		
		enableCb = (CheckBox)findViewById(R.id.astroplayer_cb);
		enableCb.setChecked(prefs.getBoolean("ASTRO_PLAYER_ENABLED", false));
		enableCb.setOnCheckedChangeListener(this);

		enableCb = (CheckBox)findViewById(R.id.simkeydown_cb);
		enableCb.setChecked(prefs.getBoolean("SIMULATE_KEYDOWN_ENABLED", false));
		enableCb.setOnCheckedChangeListener(this);
		
		enableCb = (CheckBox)findViewById(R.id.simkeyup_cb);
		enableCb.setChecked(prefs.getBoolean("SIMULATE_KEYUP_ENABLED", false));
		enableCb.setOnCheckedChangeListener(this);
        
		
		enableCb = (CheckBox)findViewById(R.id.enable_autostart_cb);
			// Autostart shows its stored value only when support_wide_screen is true; otherwise it
			// is shown unticked, and the next SaveSettings then stores false.
			if (prefs.getBoolean("support_wide_screen", false))
				enableCb.setChecked(prefs.getBoolean("AUTOSTART_ENABLED", false));
			else
				enableCb.setChecked(false);
			enableCb.setOnCheckedChangeListener(this);

		mS = (Spinner) findViewById(R.id.player_spinner);
		Resources resources = getResources();
		
		// Each entry's index is what gets stored as WIDGET_LAUNCH, so reordering or inserting
		// entries changes what stored values mean.
		String[] array_spinner=new String[12];
		array_spinner[0] = resources.getString(R.string.start_none);
		array_spinner[1] = resources.getString(R.string.default_player);
		array_spinner[2] = resources.getString(R.string.default_player_hero);
		array_spinner[3] = resources.getString(R.string.mortplayer);
		array_spinner[4] = resources.getString(R.string.mixzingplayer);
		array_spinner[5] = resources.getString(R.string.meridianplayer);
		array_spinner[6] = resources.getString(R.string.andlessplayer);
		array_spinner[7] = resources.getString(R.string.rhapsodyplayer);
		array_spinner[8] = resources.getString(R.string.lastfmplayer);
		array_spinner[9] = resources.getString(R.string.doubletwistplayer);
		array_spinner[10] = resources.getString(R.string.astroplayer);
		array_spinner[11] = resources.getString(R.string.cubedplayer);

		
		ArrayAdapter<String>adapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_dropdown_item, array_spinner);

		mS.setAdapter(adapter);

		// Default 0 selects the first entry, start_none, when nothing is stored.
		mS.setSelection(prefs.getInt("WIDGET_LAUNCH", 0));

		// Attached after setSelection; every selection saves all settings, not just the spinner
		// index.
		mS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view,  int position, long id) {
	        	SaveSettings();
	        }
	        public void onNothingSelected(AdapterView<?> parent) {
	        	SaveSettings();
	        }
        });
	}
	
	/**
	 * Reads each checkbox from its view rather than tracking changes, so one call stores the whole
	 * screen; keys must match those read in LoadSettings.
	 */
	private void SaveSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean("mort_player_enabled", ((CheckBox)findViewById(R.id.mortplayer_cb)).isChecked());
		editor.putBoolean("rendador_player_enabled", ((CheckBox)findViewById(R.id.mixzingplayer_cb)).isChecked());
		editor.putBoolean("meridian_player_enabled", ((CheckBox)findViewById(R.id.meridianplayer_cb)).isChecked());
		editor.putBoolean("andless_player_enabled", ((CheckBox)findViewById(R.id.andlessplayer_cb)).isChecked());
		editor.putBoolean("cubed_player_enabled", ((CheckBox)findViewById(R.id.cubedplayer_cb)).isChecked());
		editor.putBoolean("btunes_player_enabled", ((CheckBox)findViewById(R.id.btunesplayer_cb)).isChecked());
		editor.putBoolean("btunes16_player_enabled", ((CheckBox)findViewById(R.id.btunes16player_cb)).isChecked());
		editor.putBoolean("default_player_enabled", ((CheckBox)findViewById(R.id.default_player_cb)).isChecked());
		editor.putBoolean("default_hero_player_enabled", ((CheckBox)findViewById(R.id.default_player_hero_cb)).isChecked());
		editor.putBoolean("rhapsody_player_enabled", ((CheckBox)findViewById(R.id.rhapsodysplayer_cb)).isChecked());
        editor.putBoolean("KEEP_SCREEN_ON_ENABLED", ((CheckBox)findViewById(R.id.keep_screen_on_cb)).isChecked());
        editor.putBoolean("STATUSBAR_NOTIFICATIONS_ENABLED", ((CheckBox)findViewById(R.id.statusbar_notifications_enabled_cb)).isChecked());
        editor.putBoolean("lastfm_player_enabled", ((CheckBox)findViewById(R.id.lastfmplayer_cb)).isChecked());
        editor.putBoolean("DOUBLETWIST_PLAYER_ENABLED", ((CheckBox)findViewById(R.id.doubletwistplayer_cb)).isChecked());
        editor.putBoolean("ASTRO_PLAYER_ENABLED", ((CheckBox)findViewById(R.id.astroplayer_cb)).isChecked());
        editor.putBoolean("SIMULATE_KEYDOWN_ENABLED", ((CheckBox)findViewById(R.id.simkeydown_cb)).isChecked());
        editor.putBoolean("SIMULATE_KEYUP_ENABLED", ((CheckBox)findViewById(R.id.simkeyup_cb)).isChecked());
        editor.putBoolean("AUTOSTART_ENABLED", ((CheckBox)findViewById(R.id.enable_autostart_cb)).isChecked());

		int position = mS.getSelectedItemPosition();
		// getSelectedItemPosition returns -1 (INVALID_POSITION) when nothing is selected; that
		// case is stored as 0.
		if (position==-1) position = 0;
		editor.putInt("WIDGET_LAUNCH",position);
		// commit writes synchronously on the calling thread; its success result is ignored.
		editor.commit();
	}	
}
