/*
 * Runs the main screen of a shake-to-skip app. It lets the user switch a background accelerometer
 * service (AccelService) on and off, set its shake threshold with a seek bar, and test shake
 * detection with a sound, while also deciding whether ads and donation prompts appear. Settings
 * live in the default SharedPreferences: LoadSettings pushes stored values into the toggle and
 * seek bar on create, resume and restart, and SaveSettings reads them back on pause, stop and
 * exit. Seek bar progress p maps to threshold p*100+1000. While the service is enabled, a user's
 * change is pushed into the running service through a one-shot binding (MyServiceConnection).
 */
package ru.ixdador.shake2playnext;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.mivorio.adclient.android.view.QWAdView;

import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Reference to this activity, used as the Context for dialogs, resources and view lookups,
	 * including from anonymous listener classes.
	 */
	MainActivity mMainActivity_handler = null;	

	/**
	 * Replaced by a new ShakeListener on each press of the test button; the progress dialog's
	 * cancel listener pauses whichever instance this field holds at that moment.
	 */
	private ShakeListener mShaker = null;
	/**
	 * Read by onProgressChanged to decide whether a threshold change goes to the running service
	 * or only to preferences.
	 */
	private ToggleButton mTb = null;
	
	/**
	 * Whether the user has donated (no adverts then)
	 */
	
	private boolean mAppDonated = false;
	
	/**
	 * Do
	 * - load preferences ;
	 * - get & show pay status ;
	 * - show no-free mode advert ;
	 * - set screen layout ;
	 * - set click listeners ;
	 * - start activity settings task if it first app start.
	 *
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		// Load preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				
		// Read before super.onCreate from the key "support_wide_screen"; when true, all ad views
		// are hidden, the donation dialog is skipped, advert mode finishes at once and the donate
		// menu item is removed.
		this.mAppDonated = prefs.getBoolean("support_wide_screen", false);
		
    	super.onCreate(savedInstanceState);
        
    	/**
    	 * Check for calling activity via itself and show advert if it ordered
    	 */
    	
    	boolean advert = false;    	  
    	// Extras are null when the activity is started without any, so this check and the later
    	// "popup_for_donation_verify" check both guard against null.
    	Bundle extras = getIntent().getExtras();    	
    	if (extras != null)
			if (extras.containsKey("popup_for_advert"))
				advert = extras.getBoolean("popup_for_advert", false);
    	
    
    	/**
    	 * Show activity screen for user
    	 */       
    	
        setContentView(R.layout.main);

        // In advert mode a donated user gets no screen at all: the activity finishes before
        // LoadSettings runs or any listener is attached.
        if (advert)
        {  String ad_text;
        
           // Opened to show the advert - donated users don't need it
           if (this.mAppDonated)
           {
           	   finish();
           	   return;
           }
           else
           {
        	   // Show promo
        	   TextView ad_textview = (TextView)findViewById(R.id.click_ad_textview);
        	   
               ad_text = this.getResources().getString(R.string.click_ad_text);
               // replaceAll treats its pattern as a regex, but "%s1" has no special characters, so
               // it matches literally; with nexted_times 5 the text shows "5".
               ad_text = ad_text.replaceAll("%s1", String.valueOf(prefs.getInt("nexted_times", 0)));
               // Remaining clicks are 20 minus ads_clicked, matching the limit of 20 used below;
               // with ads_clicked 3 the text shows "17".
               ad_text = ad_text.replaceAll("%s2", String.valueOf(20 - prefs.getInt("ads_clicked", 0)));
               
        	   ad_textview.setVisibility(TextView.VISIBLE);
        	   ad_textview.setText(ad_text);
           }           	   
        }
        
        // Store link to self
        this.mMainActivity_handler = this;
        
        // Load preferences
    	this.LoadSettings();
    	
    	// Find adv. object available from layout
    	if (!this.mAppDonated && prefs.getInt("ads_clicked", 0) < 20)
		{            
		    // more than 3 application launches
		    if (prefs.getInt("app_launch_times", 0) > 3)
		    {
		        // Register AdMob test devices
		        AdManager.setTestDevices( new String[] { 
		               "emulator",             // Android emulator
		               "501978F844133087939C8EA0285A6448",            // My G1 device
		               });
		        
		        // Get hidden Admob object and hide it again
		        AdView ad = (AdView)findViewById(R.id.adMob);
		        // Even when ads are enabled, the AdMob view stays hidden; only its click listener
		        // is set, and onClick counts those clicks.
		        ad.setVisibility(AdView.GONE);
		        ad.setRequestInterval(0);
		        ad.setOnClickListener(this);
		        
		        // In this branch only the QW ad view stays visible, and it reports its events to
		        // an AdListener bound to this activity.
		        AdListener adListener = new AdListener( mMainActivity_handler );
				QWAdView qwAdView = (QWAdView) mMainActivity_handler.findViewById( R.id.QWAd );				
				qwAdView.setAdEventsListener( adListener, false);
            }   
		    else
		    {
            	// Hide adv. while there were no more than 3 launches
		    	AdView ad = (AdView)findViewById(R.id.adMob);
            	// app_launch_times is read before this launch's increment at the end of onCreate.
            	// The stored count must therefore exceed 3 (four earlier launches) before ads
            	// show, so they appear from the fifth launch.
            	ad.setVisibility(AdView.GONE);
            	ad.setRequestInterval(0);
            	
            	QWAdView qwAdView = (QWAdView) mMainActivity_handler.findViewById( R.id.QWAd );
                qwAdView.setVisibility(View.GONE);		    	
		    }
        }
        else
        {
           // Hide Admob
           AdView ad = (AdView)findViewById(R.id.adMob);
           // Reached when the user has donated or has clicked ads 20 or more times; both ad views
           // are hidden.
           ad.setVisibility(AdView.GONE);
           ad.setRequestInterval(0);
           
           // Hide 1st Mivorio
           QWAdView qwAdView = (QWAdView) mMainActivity_handler.findViewById( R.id.QWAd );
           qwAdView.setVisibility(View.GONE);           
        }
    	    	
    
    	/**
    	 * Add click listeners for each button
    	 */
    	final Button b = (Button) findViewById(R.id.test_accel_button);
    	b.setOnClickListener(this);
    	    	
    	final Button b1 = (Button) findViewById(R.id.test_music);
    	b1.setOnClickListener(this);
    	
    	// mTb must be assigned before the seek bar listener is attached, because onProgressChanged
    	// dereferences it.
    	this.mTb = (ToggleButton) findViewById(R.id.enable_service_togglebutton);
    	mTb.setOnCheckedChangeListener(this);
    	// LoadSettings set the toggle before this listener existed, so no change event fired; this
    	// direct call starts or stops the service to match the restored state.
    	this.onCheckedChanged(null, mTb.isChecked());
    	
    	SeekBar sb = (SeekBar) findViewById(R.id.sensitivity_seek_bar);
    	// The listener is attached after LoadSettings restored the progress. The setProgress call
    	// in the later onResume reaches onProgressChanged with fromUser false, which only saves.
    	sb.setOnSeekBarChangeListener(this);
    	
    	/**
    	 * Advert counters loading and updating
    	 */
    	// Shared preferences for durable storing stuff
    	SharedPreferences.Editor spe = prefs.edit();
    	
    	// If it is first start of application - show settings screen
    	if (prefs.getBoolean("first_start", true))
    	{
    		// The flag is written immediately, so the settings screen opens automatically only on
    		// the very first launch.
    		spe = prefs.edit();
    		spe.putBoolean("first_start", false);
    		spe.commit();
    		
    		// Open settings screen after a short delay
    		final Runnable settings_run = new Runnable()
    		{public void run()
    		{Intent i = new Intent(MainActivity.this, Settings.class);
			// The two-second sleep runs on the background thread, leaving the toast visible before
			// Settings opens without blocking the UI thread.
			try {Thread.sleep(2000);} catch (InterruptedException e){}
    		startActivity(i);
    		}};
    		    		
    		Toast.makeText(this, R.string.adjust_settings, Toast.LENGTH_LONG).show();

    		(new Thread(null, settings_run, "s2pnThread")).start();
    	}
    	
    	// Count application launches - used only for ads.
        int app_launch_times = prefs.getInt("app_launch_times", 0); app_launch_times++;
        
    	// spe is either the editor from the first-start branch or the one created above; either
    	// way, this commit stores the incremented launch count.
    	spe.putInt("app_launch_times", app_launch_times);
    	spe.commit();
    	
    	
        /**
         * Provide official way to update license status for purchasers
         */
    	if (extras != null && extras.containsKey("popup_for_donation_verify")
    	        && extras.getBoolean("popup_for_donation_verify", false))
        	{
        		// An explicit verification request takes precedence: the periodic donation dialog
        		// is not shown on the same launch.
        		Toast.makeText(getApplicationContext(), R.string.donation_required, Toast.LENGTH_LONG).show();
        		this.VerifyDonation();
        	}
    	else if (!this.mAppDonated && prefs.getInt("ads_clicked", 0) < 20 && (app_launch_times%10) == 0)
    	{
        	// Shown on every tenth launch (launch count 10, 20, 30, ...) while the user has not
        	// donated and has clicked ads fewer than 20 times; with a count of 10, 10%10 is 0.
        	AlertDialog.Builder adb=new AlertDialog.Builder(mMainActivity_handler);
        	adb.setTitle(R.string.please_donate_alert_title);
        	
        	String mes = this.getResources().getString(R.string.please_donate_alert_text);
        	// Unlike the regex replaceAll used above, replace substitutes "%s" literally with the
        	// remaining click count.
        	mes = mes.replace("%s", String.valueOf(20 - prefs.getInt("ads_clicked", 0)));        		
        	
        	adb.setMessage(mes);
        	adb.setPositiveButton(R.string.donate_button, new DialogInterface.OnClickListener()
    	          {public void onClick(DialogInterface dialoginterface, int i)
    	             {	Intent intent = new Intent(MainActivity.this, SmsDonate.class);
    	       			// The positive button opens SmsDonate, the neutral button runs license
    	       			// verification, and the negative button only dismisses the dialog.
    	       			startActivity(intent);}});
    	  	adb.setNeutralButton(R.string.donated_already, new DialogInterface.OnClickListener()
	          {public void onClick(DialogInterface dialoginterface, int i)
	             {VerifyDonation();}});
        	adb.setNegativeButton(R.string.cancel_button, null);
        	adb.show();
    	}
    	
    }
    

	
	@Override
	public void onPause()
	{super.onPause();
	// Saving here as well as in onStop keeps the toggle and threshold stored even if the activity
	// is never stopped.
	this.SaveSettings();}
	

	/**
	 * Save settings on app stops
	 */
	@Override
	public void onStop()
	{super.onStop();
	this.SaveSettings();}
	
	
	/**
	 * Load settings on app restarts
	 */
	@Override
	public void onResume()
	{super.onResume();
	// Re-reading on resume picks up preference changes made elsewhere, such as in the Settings
	// screen, while this activity was paused.
	this.LoadSettings();}
	
	
	/**
	 * Load settings on app restarts
	 */
	@Override
	public void onRestart()
	{super.onRestart();
	this.LoadSettings();}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	  	// Home, call and back all save the settings and finish the activity; returning false still
	  	// lets the system apply its default handling of the key.
	  	switch (keyCode)
		{
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_BACK:
		{
			this.Exit();
			break;
		}
		default:
			break;
		}
		return false;
	}

	
	/**
	 * Restore application settings. Have to run only when activity loads.
	 */
	private void LoadSettings()
	{        
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);	
    	
    	// Load user settings and set its as defaults for gui controls
    	ToggleButton tb = (ToggleButton) findViewById(R.id.enable_service_togglebutton);
    	// The first setChecked uses only the stored flag, which defaults to true; the value is
    	// overwritten below once the running service list has been checked.
    	tb.setChecked(prefs.getBoolean("service_enabled", true));

    	// Load threshold preference
    	int sensitivity = prefs.getInt("accel_sensitivity", 2000);
    	    	
    	SeekBar sb = (SeekBar) findViewById(R.id.sensitivity_seek_bar);
    	// This inverts the mapping in SaveSettings using integer division: a sensitivity of 2000
    	// gives progress 10, and 2050 also gives 10.
    	sb.setProgress((sensitivity - 1000)/100);

    	// Declaring needed variables
    	String service_name = AccelService.class.getName();
    	
    	// Getting services list    	
    	List<ActivityManager.RunningServiceInfo> procInfos =((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getRunningServices(100);
    	
    	boolean proc_found = false;
    	
    	// Trying to find shake2playnext service context
    	for (int i=0;i<procInfos.size();i++)
    	{
    		// Only the first 100 running services are compared with AccelService's class name,
    		// case-insensitively.
    		if (procInfos.get(i).service.getClassName().equalsIgnoreCase(service_name))
    		{
    			proc_found = true;
    			break;
    		}
    	}
    	
    	// Install mode of work for shake2playnext service switch: on while the service runs or is
    	// still starting from the saved setting
    	tb.setChecked(proc_found || prefs.getBoolean("service_enabled", true));
	}
	
	
	/**
	 * Save settings before finishing of application
	 */
	private void SaveSettings()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);		
	   	SharedPreferences.Editor spe = prefs.edit();
	   	
	   	spe.putBoolean("service_enabled", ((ToggleButton) findViewById(R.id.enable_service_togglebutton)).isChecked());
	   	// Progress 10 is stored as 10*100+1000 = 2000, the same default that LoadSettings falls
	   	// back to.
	   	spe.putInt("accel_sensitivity", ((SeekBar)findViewById(R.id.sensitivity_seek_bar)).getProgress()*100+1000);
	   	
	   	spe.commit();
	}
	
	// Gui command for force application to finishing.
	// Just saves all modified settings and call to activity kill.
	
	private void Exit()
	{
		// Saving before finish ensures the toggle and threshold are stored even though finish will
		// also trigger onPause and onStop.
		this.SaveSettings();
		finish();		
	}
	
	// GUI listener implementation methods

	
	/**
	 * Click catch for: test_accel_button, test_music, adMob
	 */
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.test_accel_button:
		{
			// Saving first makes the threshold read back at the next step match the seek bar's
			// current position.
			this.SaveSettings();
			
			// Show dialog
			final ProgressDialog pbarDialog = new ProgressDialog(mMainActivity_handler);
			pbarDialog.setMessage(mMainActivity_handler.getResources().getString(R.string.testing_accel));
			
			pbarDialog.setCancelable(true);
			// Cancelling the dialog pauses the shaker, while it stays alive until the next test
			// press replaces it.
			pbarDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){ @Override
			public void onCancel(DialogInterface dialog)
			{mShaker.pause();}});
			
			pbarDialog.show();
			
			final int user_level = PreferenceManager.getDefaultSharedPreferences(this).getInt("accel_sensitivity", 2000);			
			
			// The listener is created after the dialog is shown, and the cancel listener reads
			// mShaker only when it fires, so it always reaches this new instance.
			this.mShaker = new ShakeListener(MainActivity.this, user_level);
	        
	        // On each strong shake, the dialog shows the configured level and the shaker's
	        // mLastSpeed, and then plays the test sound.
	        mShaker.setOnShakeListener(new ShakeListener.OnShakeListener() {public void onStrongShake()
	        {pbarDialog.setMessage((new StringBuilder(String.valueOf(mMainActivity_handler.getResources().getString(R.string.accel_level))))
	                .append(": ").append(user_level).append("\n")
	                .append(mMainActivity_handler.getResources().getString(R.string.last_shake)).append(": ")
	                .append(mShaker.mLastSpeed).toString());

	        	MainActivity.this.PlaySound();
		}});			
	        break;
		}
		case R.id.test_music:
		{	Intent i = new Intent("tunewiki.intent.action.SKIP_NEXT");
			ComponentName n = new ComponentName("com.tunewiki.lyricplayer.android",
			"com.tunewiki.lyricplayer.android.service.TuneWikiMPD");
			i.setComponent(n);
	
			startActivity(i);
			break;
		}
		case R.id.adMob:
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Each AdMob click raises ads_clicked by one; once it reaches 20, onCreate hides all
			// ads and stops the donation prompt.
			int ads_clicked = prefs.getInt("ads_clicked", 0);
			
	 	   	SharedPreferences.Editor spe = prefs.edit();
	 	   	spe.putInt("ads_clicked", ads_clicked+1);
	 	   	spe.commit();

	 	   	Toast t = Toast.makeText(this, R.string.thanks_for_support, Toast.LENGTH_LONG);
	 	   	t.show();
			
			break;
		}
		default: break;
		}
	}
	
	// Starts menu creation
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {   super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu, menu);
        
        // Donated users never see the donate item, because it is removed after the menu is
        // inflated.
        if (this.mAppDonated)
        	menu.removeItem(R.id.donate_menu_item);
        
        return true;
    }

    // Menu item catcher
	
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        Intent intent;
        
        switch (item.getItemId())
        {
     	case R.id.about_menu_item:
    	{
    		intent = new Intent(this, About.class);    	
	        startActivity(intent);
	        handled = true;
	        break;        	
	    }
    	case R.id.bugreport_menu_item:
    	{
     		// Get version name
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = null;
            // The package info supplies the version name that goes into the bug report subject.
            try {pi = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);} 
			catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
			
     		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			// set the type to 'email'
			emailIntent.setType("text/plain");
			String aEmailList[] = { "bugreport@mail.example" };
			// add the recipients
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
			// set the subject
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Shake2PlayNext version " + pi.versionName + " bugreport");
			// set the mail text
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, this.getResources().getString(R.string.bugreport_mail_message));

			startActivity(Intent.createChooser(emailIntent, this.getResources().getString(R.string.bugreport_send_intent_title)));
	        
    		handled = true;
    		break;
    	}
    	case R.id.starcomment_menu_item:
        {try
		   { 
			  // Any failure to open the market link is caught here and shown to the user as a
			  // toast with the exception message.
			  Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=ru.ixdador.shake2playnext"));
			  startActivity(goMarket);}
		   catch (Exception e)
		   {Toast t = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
			t.show();}
        	
        	handled = true;
            break;
        }
     	case R.id.exit_menu_item:
    	{
    		this.Exit();
    		handled = true;
    		break;
    	}
    	case R.id.settings_menu_item:
    	{
        	intent = new Intent(this, Settings.class);    	
	        startActivity(intent);
    		handled = true;
    		break;
    	}
    	case R.id.donate_menu_item:
    	{    	    	
	        	// The yes button runs license verification, and the negative button, labelled
	        	// "donate", opens SmsDonate instead.
	        	AlertDialog.Builder adb=new AlertDialog.Builder(mMainActivity_handler);
	        	adb.setTitle(R.string.verify_alert_caption);
	        	adb.setMessage(R.string.verify_alert_text);
	        	adb.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener()
	        	{ @Override
				public void onClick(DialogInterface dialog, int which)
			    { VerifyDonation();}});
	        	
	        	adb.setNegativeButton(R.string.donate_button, new DialogInterface.OnClickListener()
	        	{public void onClick(DialogInterface dialoginterface, int i)
	        	{Intent intent = new Intent(MainActivity.this, SmsDonate.class);
        	     startActivity(intent);}});
	        	
	        	adb.show();
	        	
	    		handled = true;    		
	    		break;
    	}
    	}
        
        // Returns false for items not handled in the switch.
        return handled;
    }
    

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{   		
    	// Only user drags made while the service toggle is on go to the service. For example,
    	// progress 15 is sent as a threshold of 2500. Programmatic changes, and any change made
    	// while the service is off, only save preferences.
    	if (fromUser && mTb.isChecked())
    	{
				// If user changed settings while service works- just connect to and adjust it work
				Intent i = new Intent(); 
				i.setClassName("ru.ixdador.shake2playnext",
						"ru.ixdador.shake2playnext.AccelService");
				// The action is set to the AIDL interface name, identifying which binder interface
				// the bind is asking for.
				i.setAction(IShake2PlayNextService.class.getName());			
				MyServiceConnection conn = new MyServiceConnection();	
				conn.setTreshold(progress*100+1000);
				
				// Each user change creates a fresh connection that unbinds itself once it has
				// delivered its threshold; BIND_AUTO_CREATE creates the service if it is not
				// running.
				bindService(i, conn, Context.BIND_AUTO_CREATE);
    	}
    	else // Otherwise - change settings in preferences only
    		this.SaveSettings();
	}

	
	// Not used
	public void onStartTrackingTouch(SeekBar seekBar)
	{}

	
	// Not used
	public void onStopTrackingTouch(SeekBar seekBar)
	{}
	
	/**
	 * plays test sound
	 */
	private void PlaySound()
	{    	
		// Uses the device's default notification sound as the test tone.
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer mMediaPlayer = new MediaPlayer();

		// If the data source cannot be set, the player is released at once so it does not leak.
		try {mMediaPlayer.setDataSource(this, alert);} catch (Exception e)
		{mMediaPlayer.release(); return;}
		
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The sound plays only when notification volume is nonzero; otherwise the player is
		// released unused.
		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0)
		{
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			mMediaPlayer.setLooping(false);
			// Each test sound releases its player when it has played
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{public void onCompletion(MediaPlayer mp) {mp.release();}});

			try
			{mMediaPlayer.prepare(); mMediaPlayer.start();
			Toast.makeText(this.mMainActivity_handler, R.string.was_shaken, Toast.LENGTH_SHORT).show();}
			catch (Exception e){e.printStackTrace(); mMediaPlayer.release();}						
		}
		else mMediaPlayer.release();
	}



    /*
     *  Redirect click events to service - used for start/stop it
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The intent names AccelService explicitly, so the toggle state directly starts or stops
		// that service.
		Intent i = new Intent(this, AccelService.class);
		i.setAction("ru.ixdador.shake2playnext.AccelService");
		
		if (isChecked) this.startService(i);
		     else this.stopService(i);
	}
	
	/**
	 * Verify current donation license key
	 */
	private void VerifyDonation()
	{
		// VerifyLicenseTask is an inner class of SmsDonate, so a throwaway SmsDonate instance is
		// needed to create it; its context is set before execute is called with this activity.
		SmsDonate sd = new SmsDonate();
		SmsDonate.VerifyLicenseTask vlt = sd.new VerifyLicenseTask();
		vlt.setContext(this);
        vlt.execute(this);
	
	}

	
	private void showToast(String text)
	{
		// Prefixes the app name to every short toast shown this way.
		Toast.makeText(getApplicationContext(), "Shake2PlayNext: " + text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Show full-screen advert activity for user
	 */
	private void ShowAdvert()
	{
	}
	
	
	/**
	 * A one-shot connection that delivers a single threshold value to the service and then
	 * unbinds.
	 */
	public class MyServiceConnection implements ServiceConnection
	{
		public IShake2PlayNextService mService;
		
		/**
		 * Must be set through setTreshold before bindService is called, because onServiceConnected
		 * sends this value.
		 */
		private int mTreshold = 0;
		public void setTreshold(int new_treshold)
		{this.mTreshold = new_treshold;}
		
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Converts the raw binder into the AIDL interface so the threshold can be set through
			// a remote call.
			this.mService = IShake2PlayNextService.Stub.asInterface(service);
			try {this.mService.setTreshold(this.mTreshold);} catch (Exception e)
			{Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();}
			// Unbinding happens whether or not setTreshold threw, so each connection is used
			// exactly once.
			unbindService(this);
		}

		/**
		 * Clears the interface reference when the service process goes away unexpectedly.
		 */
		public void onServiceDisconnected(ComponentName name)
		{this.mService = null;}
	}

}
