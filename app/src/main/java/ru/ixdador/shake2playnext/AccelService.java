/*
 * Runs in the background, watches for strong shakes and, on each one, makes running music players
 * skip to the next track. The shake callback lists the running services and matches their class
 * names against a fixed set. For each player found whose preference is enabled it either binds to
 * the player's service through a ServiceConnection, which checks the playback state, calls the
 * player's next method, shows a toast and unbinds, or sends a broadcast. The service can also send
 * a simulated media-next key, keep the device awake from a looping thread, post an ongoing
 * status-bar notification and ask a widget to update. The volatile mKeepScreen flag is the only
 * link between the service and its keep-screen thread, and the bound binder forwards its three
 * calls to this same instance.
 */
package ru.ixdador.shake2playnext;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.astroplayerbeta.playback.IPlayerService;
import com.doubleTwist.androidPlayer.IMediaPlaybackService;

import de.stohelit.folderplayer.playback.IPlaybackService;

import java.util.List;

import net.avs234.IAndLessSrv;

import org.abrantix.rockon.rockonnggl.IRockOnNextGenService;
import org.iii.romulus.meridian.IMusicPlaybackService;

/**
 * A single instance exists between onCreate and onDestroy; the public static mService is set to it
 * in onCreate and cleared in onDestroy, so outside code must check it for null before use.
 */
public class AccelService extends Service {
	/**
	 * Created in _startService and paused in _shutdownService; the binder's setTreshold writes
	 * straight through to it.
	 */
	private ShakeListener mShaker = null;
	/**
	 * Shared with the keep-screen thread, which reads it at the top of each five-second pass;
	 * volatile makes a write of false from another thread visible to that loop.
	 */
	private volatile boolean mKeepScreen = false;
	/**
	 * Set in _startService and read by the shake callback to list running services.
	 */
	private ActivityManager mAM = null;
	/**
	 * Read by the shake callback so the simulated media key is sent only while the phone's call
	 * state is idle.
	 */
	private TelephonyManager myTelManager = null;
	public static AccelService mService = null;
	@Override
	public IBinder onBind(Intent intent) {
		return new IShake2PlayNextService.Stub(){
			@Override
			public void setTreshold(int newTreshold) throws RemoteException {
				// Passes the value unchanged to the shake detector; it is not written back to the
				// accel_sensitivity preference, so a restart returns to the stored level.
				mShaker.setTreshold(newTreshold);
			}
			@Override
			public void runKeepScreenOnThread(boolean rt)
					throws RemoteException {
				// With true this starts a new thread; with false it only clears the flag, and the
				// running thread stops after its current sleep.
				runKeepScreenThread(rt);	
			}
			@Override
			public void setStatusBarNotifications(boolean sbn)
					throws RemoteException {
				// Passing true still shows nothing unless the STATUSBAR_NOTIFICATIONS_ENABLED
				// preference is on (default true).
				enableStatusbarNotification(sbn);
			}
		};
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("Shake2PlayNext","AccelService starting");
		mService = this;
		setForeground(true); //this is neccesary to avoid processes like AccelService
							 //to be killed by OS when CPU or Memory is low
		_startService();
		showToast(R.string.service_started);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Shake2PlayNext","AccelService destroying service");
		// Shutdown runs before mService is cleared, so the instance stays reachable while the
		// shaker is paused and the notification removed.
		_shutdownService();
		showToast(R.string.service_stopped);
		mService = null;
	}

	/**
	 * Builds the shake detector with the stored sensitivity (default 2000 when unset) and
	 * registers the callback that does all the player work.
	 */
	private void _startService(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int user_level = prefs.getInt("accel_sensitivity", 2000);
		mShaker = new ShakeListener(this, user_level );
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener () {
			  public void onStrongShake() {
				  // Preferences are read again on every shake, so changes made in settings take
				  // effect on the next shake without restarting the service.
				  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AccelService.this);
				  //detect players
				  boolean default_player = false;
				  boolean default_hero_player = false;
				  boolean mort_player = false;
				  boolean rendador_player = false;
				  boolean meridian_player = false;
				  boolean cubed_player = false;
				  boolean andless_player = false;
				  boolean btunes_player = false;
				  boolean btunes16_player = false;
				  boolean rhapsody_player = false;
				  boolean lastfm_player = false;
				  boolean doubletwist_player = false;
				  boolean astro_player = false;
				  
				  // Asks for at most 100 running services; a player service beyond the first 100
				  // entries returned is not detected.
				  List<ActivityManager.RunningServiceInfo> procInfos =
					  mAM.getRunningServices(100);
				  for( int i = 0; i < procInfos.size(); i++ )
				  {
					  // The comparison uses the full class name of the service component, and each
					  // entry can match at most one branch of the chain below.
					  String proc_name = procInfos.get(i).service.getClassName();
					  if( proc_name.equals("com.android.music.MediaPlaybackService") )
						  default_player = true;
					  else if( proc_name.equals("com.htc.music.MediaPlaybackService") )
						  default_hero_player = true;
					  else if( proc_name.equals("de.stohelit.folderplayer.playback.PlaybackService") )
						  mort_player = true;
					  else if( proc_name.equals("com.rendador.music.MediaPlaybackService") )
						  rendador_player = true;
					  else if( proc_name.equals("org.abrantix.rockon.rockonnggl.RockOnNextGenService") )
						  cubed_player = true;  
					  else if( proc_name.equals("org.iii.romulus.meridian.MusicPlaybackService") )
						  meridian_player = true;
					  else if( proc_name.equals("net.avs234.AndLessSrv") )
						  andless_player = true;
					  else if( proc_name.equals("com.bmayers.bTunesRelease.PlayerService") )
						  btunes_player = true;
					  else if( proc_name.equals("com.bmayers.bTunesRelease16.PlayerService") )
						  btunes16_player = true;
					  else if( proc_name.equals("com.variamobile.soundwave.player.MediaPlaybackService") )
						  rhapsody_player = true;
					  else if( proc_name.equals("fm.last.android.player.RadioPlayerService") )
						  lastfm_player = true;
					  else if( proc_name.equals("com.doubleTwist.androidPlayer.MediaPlaybackService") )
						  doubletwist_player = true;
					  else if( proc_name.equals("com.astroplayerbeta.playback.PlayerService") )
						  astro_player = true;
				  }
				  
				  //detect and run appropriate player
				  if( default_player && prefs.getBoolean("default_player_enabled", true))
				  {
					  Intent i = new Intent();
					  i.setClassName("com.android.music", "com.android.music.MediaPlaybackService");
					  ServiceConnection conn = new MediaPlayerServiceConnection();
					  // Flag 0 omits BIND_AUTO_CREATE, so a stopped player is not started by this
					  // bind; the skip itself happens later, asynchronously, in the connection's
					  // onServiceConnected, which also unbinds.
					  bindService(i, conn, 0); 
				  }
				  if( default_hero_player && prefs.getBoolean("default_hero_player_enabled", true ) )
				  {
					  Intent i = new Intent();
					  i.setClassName("com.htc.music", "com.htc.music.MediaPlaybackService");
					  ServiceConnection conn = new HeroMediaPlayerServiceConnection();
					  bindService(i, conn, 0); 
				  }
				  if( mort_player && prefs.getBoolean("mort_player_enabled", false) )
				  {
					  Intent i = new Intent();
					  i.setClassName("de.stohelit.folderplayer", 
					  "de.stohelit.folderplayer.playback.PlaybackService");
					  ServiceConnection conn = new Mort2MediaPlayerServiceConnection();
					  bindService(i, conn, 0); 
				  }
				  if( rendador_player && prefs.getBoolean("rendador_player_enabled", false) )
				  {
					  Intent i = new Intent();
					  i.setClassName("com.rendador.basic", "com.rendador.music.MediaPlaybackService");
					  ServiceConnection conn = new RendadorMediaPlayerServiceConnection();
					  bindService(i, conn, 0); 
				  }
				  if( cubed_player && prefs.getBoolean("cubed_player_enabled", false) )
				  {
					  Intent i = new Intent();
					  i.setClassName("org.abrantix.rockon.rockonnggl", 
					  "org.abrantix.rockon.rockonnggl.RockOnNextGenService");
					  ServiceConnection conn = new CubedMediaPlayerServiceConnection();
					  bindService(i, conn, 0); 
				  }
				  if( meridian_player && prefs.getBoolean("meridian_player_enabled", false))
				  {
					  Intent i = new Intent();
					  i.setClassName("org.iii.romulus.meridian", 
					  "org.iii.romulus.meridian.MusicPlaybackService");
					  ServiceConnection conn = new MeridianMediaPlayerServiceConnection();
					  bindService(i, conn, 0); 
				  }
				  if( andless_player && prefs.getBoolean("andless_player_enabled", false))
				  {
					  Intent i = new Intent();
					  i.setClassName("net.avs234", 
					  "net.avs234.AndLessSrv");
					  ServiceConnection conn = new AndlessMediaPlayerServiceConnection();
					  bindService(i, conn, 0); 
				  }
				  if( btunes_player && prefs.getBoolean("btunes_player_enabled", false))
				  {
					  Intent i = new Intent();
					  i.setClassName("com.bmayers.bTunesRelease", 
					  "com.bmayers.bTunesRelease.PlayerService");
					  ServiceConnection conn = new BTunesMediaPlayerServiceConnection();
					  bindService(i, conn, 0); 
				  }
				  if( btunes16_player && prefs.getBoolean("btunes16_player_enabled", false))
				  {
					  	Intent i = new Intent();
					  	i.setClassName("com.bmayers.bTunesRelease16", 
					  	"com.bmayers.bTunesRelease16.PlayerService");
					  	ServiceConnection conn = new BTunes16MediaPlayerServiceConnection();
					  	bindService(i, conn, 0); 
				  }
				  if( rhapsody_player && prefs.getBoolean("rhapsody_player_enabled", false))
				  {
					  	Intent i = new Intent();
					  	i.setClassName("com.variamobile.soundwave", 
					  	"com.variamobile.soundwave.player.MediaPlaybackService");
					  	ServiceConnection conn = new RhapsodyMediaPlayerServiceConnection();
					  	bindService(i, conn, 0); 
				  }
				  //Last.fm support: broadcast a fast-forward button command

				  if( lastfm_player && prefs.getBoolean("lastfm_player_enabled", false))
				  {
					  	// No binding takes place here; the toast only confirms that the broadcast
					  	// was sent, and ShowAdvert is not called on this path.
					  	Intent i = new Intent("com.smartmadsoft.openwatch.command.BUTTON_FF");
					  	sendBroadcast(i);
					  	showToast("Last.fm",R.string.command_sent);
				  }
				  //DoubleTwist supportment

				  if( doubletwist_player && prefs.getBoolean("DOUBLETWIST_PLAYER_ENABLED", false))
				  {
					  	Intent i = new Intent();
					  	i.setClassName("com.doubleTwist.androidPlayer", 
					  	"com.doubleTwist.androidPlayer.MediaPlaybackService");
					  	ServiceConnection conn = new DoubleTwistMediaPlayerServiceConnection();
					  	bindService(i, conn, 0); 
				  }
				  //AstroPlayer supportment

				  if( astro_player && prefs.getBoolean("ASTRO_PLAYER_ENABLED", false))
				  {
					  	Intent i = new Intent();
					  	i.setClassName("com.astroplayerbeta", 
					  	"com.astroplayerbeta.playback.PlayerService");
					  	ServiceConnection conn = new AstroMediaPlayerServiceConnection();
					  	bindService(i, conn, 0); 
				  }
				  
			      
			      
			      //support of simulating of keydown/keyup event
				  if(prefs.getBoolean("SIMULATE_KEYDOWN_ENABLED", false) && (myTelManager.getCallState() == TelephonyManager.CALL_STATE_IDLE))
				  {
					  	Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
					  	i.putExtra(Intent.EXTRA_KEY_EVENT,
				                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
					  	// A null permission means any receiver registered for ACTION_MEDIA_BUTTON
					  	// may receive the event, in priority order.
					  	sendOrderedBroadcast(i, null);
					  	showToast("Media button",R.string.simulate_keydown);
				  }
				  if(prefs.getBoolean("SIMULATE_KEYUP_ENABLED", false) && (myTelManager.getCallState() == TelephonyManager.CALL_STATE_IDLE))
				  {
					  	Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
					  	i.putExtra(Intent.EXTRA_KEY_EVENT,
				                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
					  	sendOrderedBroadcast(i, null);
					  	showToast("Media button",R.string.simulate_keyup);
				  }

			  }
		});
		Log.d("Shake2PlayNext","AccelService shaker inited");
		// Starts the keep-screen thread at service start when the preference is on; later changes
		// arrive through the binder's runKeepScreenOnThread.
		if( prefs.getBoolean("KEEP_SCREEN_ON_ENABLED", false) )
			runKeepScreenThread(true);
		// The shake callback dereferences both of these, so they must be set before a shake is
		// handled.
		mAM = ( ActivityManager )getSystemService(ACTIVITY_SERVICE);
		myTelManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Still subject to the notification preference inside enableStatusbarNotification.
		enableStatusbarNotification(true);
		sendWidgetBroadcast();
	}
	/**
	 * Shows the notification only when the caller passes true and the preference is on; in every
	 * other case it cancels it, and both branches use id 1911 so the cancel removes exactly the
	 * one posted.
	 */
	private void enableStatusbarNotification(boolean esn)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if( prefs.getBoolean("STATUSBAR_NOTIFICATIONS_ENABLED", true) && esn )
		{
			Resources r = getResources();
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Uses the older Notification constructor (icon, ticker text, time) together with
			// setLatestEventInfo below to fill in the title, text and tap action.
			Notification notification = new Notification(R.drawable.stat_icon,
		    r.getString(R.string.service_status_bar_title), System.currentTimeMillis());
			CharSequence contentTitle = r.getString(R.string.service_status_bar_title);
			CharSequence contentText = r.getString(R.string.service_status_bar_text);
			Intent notificationIntent = new Intent(this, MainActivity.class);
			// Tapping the notification opens MainActivity; request code 0 and flags 0 reuse the
			// same PendingIntent on every post.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			notification.setLatestEventInfo(getApplicationContext(), contentTitle, contentText, contentIntent);
			// Assigning (not OR-ing) replaces any earlier flags; ongoing plus no-clear keeps the
			// entry from being swiped or cleared away.
			notification.flags = Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
			
			// Send the notification.
			mNotificationManager.notify(1911, notification);
		}
		else {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			mNotificationManager.cancel(1911);
		}
	}
	/**
	 * Reverses _startService: stops shake detection, ends any keep-screen thread within one sleep,
	 * cancels the notification whatever the preference says, and tells the widget to update.
	 */
	private void _shutdownService(){
		mShaker.pause();
		mKeepScreen = false;
		enableStatusbarNotification(false);
		sendWidgetBroadcast();
	}
	private void sendWidgetBroadcast()
	{
		Intent bintent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE,
										   Uri.withAppendedPath(Uri.parse("s2pn_update_widget://widget/id/"), "777" ));
		sendBroadcast(bintent);
	}
	/**
	 * Each call with true starts another thread, and every such thread loops on the same flag, so
	 * one call with false (or stopKeepScreenThread) ends all of them.
	 */
	public void runKeepScreenThread( boolean run )
	{
		mKeepScreen = run;
		if(mKeepScreen)
		{
			Runnable keepscreen = new Runnable()
			{
				public void run()	
				{
					PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
					// Both locks are created per thread: the partial lock keeps the CPU running,
					// and the dim screen lock with ACQUIRE_CAUSES_WAKEUP turns the screen on
					// whenever it is acquired.
					PowerManager.WakeLock mWakeLock =pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "S2PN WakeLock Tag");
					PowerManager.WakeLock mWakeLock2 =pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "S2PN WakeLock2 Tag");
					Log.d("Shake2PlayNext","Starting KeepScreen thread");
					while (mKeepScreen)
					{
						// Releasing and re-acquiring on each pass, rather than holding once, makes
						// the wake-up flag apply again every five seconds, so a screen that went
						// off is turned back on.
						if( mWakeLock.isHeld() )
						{
							mWakeLock.release();
							mWakeLock.acquire();
						}
						else
							mWakeLock.acquire();
						
						if( mWakeLock2.isHeld() )
						{
							mWakeLock2.release();
							mWakeLock2.acquire();
						}
						else
							mWakeLock2.acquire();
						try
						{
							// An interrupt just ends the sleep early; the loop then checks
							// mKeepScreen again, so a stop request takes effect within about 5000
							// ms.
							Thread.sleep(5000);
						}
						catch(InterruptedException e){}
					}
					// Runs once the flag is false, so neither lock stays held after the thread
					// ends.
					if( mWakeLock.isHeld() )
					{
						mWakeLock.release();
					}
					if( mWakeLock2.isHeld() )
					{
						mWakeLock2.release();
					}
					Log.d("Shake2PlayNext","Stopped KeepScreen thread");
				}
			};
			Thread thread = new Thread(null, keepscreen, "Shake2PlayNext KeepScreenThread");
			thread.start();
		}
		else
			Log.d("Shake2PlayNext","Stopping KeepScreen thread");
	}
	/**
	 * Same effect as runKeepScreenThread(false) without the log line.
	 */
	public void stopKeepScreenThread()
	{
		mKeepScreen = false;
	}
	private void showToast( String text )
	{
		// Uses the application context so the toast can be shown from the service and from binder
		// callbacks alike; every message gets the same prefix.
		Toast.makeText(getApplicationContext(), "Shake2PlayNext: "+text, Toast.LENGTH_SHORT).show();
	}
	private void showToast( int res_id )
	{
		Toast.makeText(getApplicationContext(), "Shake2PlayNext: "+getResources().getString(res_id), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Shows "prefix: player - message", with the message read from string resources.
	 */
	private void showToast( String player_name, int res_id )
	{
		Toast.makeText(getApplicationContext(), "Shake2PlayNext: "+player_name+" - "+getResources().getString(res_id), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Called by each player connection after a successful state check, whether or not it skipped;
	 * counts these calls and at intervals opens MainActivity with an advert flag.
	 */
	public void ShowAdvert()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored count starts at 1 when missing; the first call reads 1 and stores 2, so the
		// popup fires when the read value is 30, 60, 90 and so on, as long as ads_clicked is below
		// 20.
		int nexted = prefs.getInt("nexted_times", 1);
		SharedPreferences.Editor spe = prefs.edit();
		spe.putInt("nexted_times",nexted+1);
		// commit writes synchronously, so the next call reads the new count even when two
		// connections report close together.
		spe.commit();
		if((nexted % 30 == 0)&&(prefs.getInt("ads_clicked", 0) < 20))
		{
			//show ads
			Bundle extras = new Bundle();
			// MainActivity reads this extra to decide what to show; it is the only data passed
			// along.
			extras.putBoolean("popup_for_advert", true);
			Intent i  = new Intent(this, MainActivity.class);
			i.putExtras(extras);
			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service context
			// rather than from an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			Log.d("Shake2PlayNext","fired advert");
		}
	}
    /**
     * A new instance is created for every shake; it handles one connection: it checks the state,
     * skips if playing, toasts, calls ShowAdvert and then unbinds itself, so no binding outlives
     * the callback.
     */
    public class MediaPlayerServiceConnection implements ServiceConnection {

    	/**
    	 * Holds the proxy only for the duration of onServiceConnected; after unbindService it is
    	 * not used again.
    	 */
    	public com.android.music.IMediaPlaybackService mMusicService;

	    public void onServiceConnected(ComponentName name, IBinder service) {

	          Log.i("Shake2PlayNext", "Music service connected! Name: "+name.getClassName());
	          // asInterface wraps the raw binder in the stock player's AIDL proxy so its remote
	          // methods can be called directly.
	          mMusicService = com.android.music.IMediaPlaybackService.Stub.asInterface(service);
	          try
	          {
	        	  // A paused or stopped player is not advanced; the user only gets the paused
	        	  // toast.
	        	  if( mMusicService.isPlaying() )
	        	  {
	        		  mMusicService.next();
	        		  showToast("Default - NEXT!");
	        	  }
	        	  else
	        		  showToast("Default",R.string.player_paused);
	        	  ShowAdvert();
	          }catch(Exception e){
	        	  showToast("Default - "+e.getMessage());
	          }
	          // Runs after success or failure alike, ending the binding that the shake callback
	          // opened.
	          unbindService(this);
	    }
	
	    /**
	     * Only logs; the connection has already unbound itself by this point.
	     */
	    public void onServiceDisconnected(ComponentName name) {
	          Log.i("Shake2PlayNext", "Music service disconnected");
	    }

     };

     /**
      * Same pattern as MediaPlayerServiceConnection, but against the com.htc.music playback
      * interface.
      */
     public class HeroMediaPlayerServiceConnection implements ServiceConnection {

     	public com.htc.music.IMediaPlaybackService mHeroMusicService;

 	    public void onServiceConnected(ComponentName name, IBinder service) {

 	          Log.i("Shake2PlayNext", "Hero music service connected! Name: "+name.getClassName());
 	          mHeroMusicService = com.htc.music.IMediaPlaybackService.Stub.asInterface(service);
 	          try
 	          {
 	        	  if( mHeroMusicService.isPlaying() )
 	        	  {
 	        		  mHeroMusicService.next();
	        		  showToast("HTC - NEXT!");
	        	  }
	        	  else
	        		  showToast("HTC",R.string.player_paused);
 	        	  ShowAdvert();
 	          }catch(Exception e){
 	        	  showToast("HTC error - "+e.getMessage());
 	          }
 	          unbindService(this);
 	    }
 	
 	    public void onServiceDisconnected(ComponentName name) {
 	          Log.i("Shake2PlayNext", "Hero music service disconnected");
 	    }

      };
      
      /**
       * Same one-shot pattern, but this interface reports an integer state and skips with
       * gotoNextTrack instead of next.
       */
      public class Mort2MediaPlayerServiceConnection implements ServiceConnection {

      	public IPlaybackService mMortMusicService;

  	    public void onServiceConnected(ComponentName name, IBinder service) {

  	          Log.i("Shake2PlayNext", "Mort music service connected! Name: "+name.getClassName());
  	          mMortMusicService = IPlaybackService.Stub.asInterface(service);
  	          try
  	          {
  	        	  if( mMortMusicService.getCurrentState() == 2 )//2 is PLAYBACK_STATE_PLAYING
  	        	  {
  	        		  mMortMusicService.gotoNextTrack();
		        		  showToast("Mort - NEXT!");
	        	  }
	        	  else
	        		  showToast("Mort",R.string.player_paused);
		        ShowAdvert();
  	          }catch(Exception e){
		        showToast("Mort error - "+e.getMessage());
  	          }
  	          unbindService(this);
  	    }
  	
  	    public void onServiceDisconnected(ComponentName name) {
  	          Log.i("Shake2PlayNext", "Mort2 music service disconnected");
  	    }

       };
       
       /**
        * Same pattern as the stock connection, against the com.rendador.music interface.
        */
       public class RendadorMediaPlayerServiceConnection implements ServiceConnection {

       	public com.rendador.music.IMediaPlaybackService mRendadorMusicService;

   	    public void onServiceConnected(ComponentName name, IBinder service) {

   	          Log.i("Shake2PlayNext", "Rendador music service connected! Name: "+name.getClassName());
   	          mRendadorMusicService = com.rendador.music.IMediaPlaybackService.Stub.asInterface(service);
   	          try
   	          {
   	        	  if( mRendadorMusicService.isPlaying() )
   	        	  {
   	        		  mRendadorMusicService.next();
 		        	  showToast("Rendador - NEXT!");
 	        	 }
 	        	 else
			 showToast("Rendador",R.string.player_paused);
		         ShowAdvert();
   	          }catch(Exception e){
 		        showToast("Rendador error - "+e.getMessage());
   	          }
   	          unbindService(this);
   	    }
   	
   	    public void onServiceDisconnected(ComponentName name) {
   	          Log.i("Shake2PlayNext", "Rendador music service disconnected");
   	    }

        };
        /**
         * Same pattern, using the IRockOnNextGenService interface's isPlaying and next.
         */
        public class CubedMediaPlayerServiceConnection implements ServiceConnection {

         	public IRockOnNextGenService mCubedMusicService;

     	    public void onServiceConnected(ComponentName name, IBinder service) {

     	          Log.i("Shake2PlayNext", "Cubed music service connected! Name: "+name.getClassName());
     	          mCubedMusicService = IRockOnNextGenService.Stub.asInterface(service);
     	          try
     	          {
     	        	  if( mCubedMusicService.isPlaying() )
     	        	  {
     	        		  mCubedMusicService.next();
     	        		  showToast("Cubed - NEXT!");
     	        	 }
     	        	 else
    				 showToast("Cubed",R.string.player_paused);
    			 ShowAdvert();
     	          }catch(Exception e){
     	        	 showToast("Cubed error - "+e.getMessage());
     	          }
     	          unbindService(this);
     	    }
     	
     	    public void onServiceDisconnected(ComponentName name) {
     	          Log.i("Shake2PlayNext", "Cubed music service disconnected");
     	    }

          };

          /**
           * Same pattern, using the IMusicPlaybackService interface's isPlaying and next.
           */
          public class MeridianMediaPlayerServiceConnection implements ServiceConnection {

           	public IMusicPlaybackService mMeridianMusicService;

       	    public void onServiceConnected(ComponentName name, IBinder service) {

       	          Log.i("Shake2PlayNext", "Meridian music service connected! Name: "+name.getClassName());
       	          mMeridianMusicService = IMusicPlaybackService.Stub.asInterface(service);
       	          try
       	          {
       	        	  if( mMeridianMusicService.isPlaying() )
       	        	  {
       	        		  mMeridianMusicService.next();
     	        		  showToast("Meridian - NEXT!");
     	        	  }
     	        	  else
     	        		  showToast("Meridian",R.string.player_paused);
       	        	  ShowAdvert();
       	          }catch(Exception e){
     	        	  showToast("Meridian error - "+e.getMessage());
       	          }
       	          unbindService(this);
       	    }

      	    public void onServiceDisconnected(ComponentName name) {
      	          Log.i("Shake2PlayNext", "Meridian music service disconnected");
      	    }

           };

         /**
          * Unlike the others, this checks is_paused() == false, so any state that is not paused is
          * treated as playing and gets play_next.
          */
         public class AndlessMediaPlayerServiceConnection implements ServiceConnection 
           {
    	   	public IAndLessSrv mAndlessMusicService;

      	    public void onServiceConnected(ComponentName name, IBinder service) {

      	          Log.i("Shake2PlayNext", "andLess music service connected! Name: "+name.getClassName());
      	          mAndlessMusicService = IAndLessSrv.Stub.asInterface(service);
      	          try
      	          {
      	        	  if( mAndlessMusicService.is_paused() == false )
      	        	  {
      	        		  mAndlessMusicService.play_next();
     		        		  showToast("andLess - NEXT!");
     		        	  }
     		        	  else
     		        		  showToast("andLess",R.string.player_paused);
      		        	  ShowAdvert();
      	          }catch(Exception e){
     		        	  showToast("andLess error - "+e.getMessage());
      	          }
      	          unbindService(this);
      	    }

     	    public void onServiceDisconnected(ComponentName name) {
     	          Log.i("Shake2PlayNext", "andLess music service disconnected");
     	    }

         };
         /**
          * Same pattern; this interface skips with nextSong.
          */
         public class BTunesMediaPlayerServiceConnection implements ServiceConnection 
         {
         	public com.bmayers.bTunesRelease.PlayerServiceInterface mbTunesMusicService;

        	    public void onServiceConnected(ComponentName name, IBinder service) {

        	          Log.i("Shake2PlayNext", "bTunes music service connected! Name: "+name.getClassName());
        	          mbTunesMusicService = com.bmayers.bTunesRelease.PlayerServiceInterface.Stub.asInterface(service);
        	          try
        	          {
        	        	  if( mbTunesMusicService.isPlaying() == true )
        	        	  {
        	        		  mbTunesMusicService.nextSong();
       		        		  showToast("bTunes - NEXT!");
       		        	  }
       		        	  else
       		        		  showToast("bTunes",R.string.player_paused);
        		        	  ShowAdvert();
        	          }catch(Exception e){
       		        	  showToast("bTunes error - "+e.getMessage());
        	          }
        	          unbindService(this);
        	    }

       	    public void onServiceDisconnected(ComponentName name) {
       	          Log.i("Shake2PlayNext", "bTunes music service disconnected");
       	    }
         
          };
          /**
           * Identical to BTunesMediaPlayerServiceConnection but bound to the separate
           * bTunesRelease16 package and its own interface.
           */
          public class BTunes16MediaPlayerServiceConnection implements ServiceConnection 
          {
          	public com.bmayers.bTunesRelease16.PlayerServiceInterface mbTunes16MusicService;

         	    public void onServiceConnected(ComponentName name, IBinder service) {

         	          Log.i("Shake2PlayNext", "bTunes16 music service connected! Name: "+name.getClassName());
         	          mbTunes16MusicService = com.bmayers.bTunesRelease16.PlayerServiceInterface.Stub.asInterface(service);
         	          try
         	          {
         	        	  if( mbTunes16MusicService.isPlaying() == true )
         	        	  {
         	        		  mbTunes16MusicService.nextSong();
        		        		  showToast("bTunes16 - NEXT!");
        		        	  }
        		        	  else
        		        		  showToast("bTunes16",R.string.player_paused);
         		        	  ShowAdvert();
         	          }catch(Exception e){
        		        	  showToast("bTunes16 error - "+e.getMessage());
         	          }
         	          unbindService(this);
         	    }

        	    public void onServiceDisconnected(ComponentName name) {
        	          Log.i("Shake2PlayNext", "bTunes16 music service disconnected");
        	    }
          
           };
       
     
           /**
            * Treats getState() == 4 as playing and calls next; every other state value takes the
            * paused branch.
            */
           public class RhapsodyMediaPlayerServiceConnection implements ServiceConnection 
           {
           	public com.variamobile.soundwave.player.IMediaPlaybackService mRhapsodyMusicService;

          	    public void onServiceConnected(ComponentName name, IBinder service) {

          	          Log.i("Shake2PlayNext", "Rhapsody music service connected! Name: "+name.getClassName());
          	          mRhapsodyMusicService = com.variamobile.soundwave.player.IMediaPlaybackService.Stub.asInterface(service);
          	          try
          	          {
          	        	  if( mRhapsodyMusicService.getState() == 4 )
          	        	  {
          	        		  mRhapsodyMusicService.next();
 		        		          showToast("Rhapsody - NEXT!");
 		        	  }
 		        	  else
 		        		  showToast("Rhapsody",R.string.player_paused);
          		        	  ShowAdvert();
          	          }catch(Exception e){
 		        	  showToast("Rhapsody error - "+e.getMessage());
          	          }
          	          unbindService(this);
          	    }

         	    public void onServiceDisconnected(ComponentName name) {
         	          Log.i("Shake2PlayNext", "Rhapsody music service disconnected");
         	    }
            
           };
          public class DoubleTwistMediaPlayerServiceConnection implements ServiceConnection 
          {
          	/**
          	 * The unqualified IMediaPlaybackService here is the imported
          	 * com.doubleTwist.androidPlayer interface; the other connections spell their
          	 * same-named interfaces out with full package names.
          	 */
          	public IMediaPlaybackService mDoubleTwistMusicService;

         	    public void onServiceConnected(ComponentName name, IBinder service) {

         	          Log.i("Shake2PlayNext", "doubleTwist music service connected! Name: "+name.getClassName());
         	          mDoubleTwistMusicService = IMediaPlaybackService.Stub.asInterface(service);
         	          try
         	          {
         	        	  if( mDoubleTwistMusicService.isPlaying() )
         	        	  {
         	        		  mDoubleTwistMusicService.next();
		        		          showToast("doubleTwist - NEXT!");
		        	  }
		        	  else
		        		  showToast("doubleTwist",R.string.player_paused);
         		        	  ShowAdvert();
         	          }catch(Exception e){
		        	  showToast("doubleTwist error - "+e.getMessage());
         	          }
         	          unbindService(this);
         	    }

        	    public void onServiceDisconnected(ComponentName name) {
        	          Log.i("Shake2PlayNext", "doubleTwist music service disconnected");
        	    }
           
            };
            
            /**
             * Same pattern, using the IPlayerService interface; its next method takes a boolean,
             * and true is passed.
             */
            public class AstroMediaPlayerServiceConnection implements ServiceConnection 
            {
            	public IPlayerService mAstroMusicService;

           	    public void onServiceConnected(ComponentName name, IBinder service) {

           	          Log.i("Shake2PlayNext", "AstroPlayer music service connected! Name: "+name.getClassName());
           	          mAstroMusicService = IPlayerService.Stub.asInterface(service);
           	          try
           	          {
           	        	  if( mAstroMusicService.isPlaying() )
           	        	  {
           	        		  mAstroMusicService.next(true);
  		        		          showToast("Astro Player - NEXT!");
  		        	  }
  		        	  else
  		        		  showToast("AstroPlayer",R.string.player_paused);
           		        	  ShowAdvert();
           	          }catch(Exception e){
  		        	  showToast("AstroPlayer error - "+e.getMessage());
           	          }
           	          unbindService(this);
           	    }

          	    public void onServiceDisconnected(ComponentName name) {
          	          Log.i("Shake2PlayNext", "AstroPlayer music service disconnected");
          	    }
             
              };
            
};
