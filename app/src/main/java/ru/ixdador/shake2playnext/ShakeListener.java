/*
 * Turns accelerometer readings into shake events. The constructor records a start time and calls
 * resume, which registers for accelerometer updates and for screen-off broadcasts. onSensorChanged
 * samples at most every 100 ms, derives a speed from the change in summed axis values, and calls
 * the registered OnShakeListener when it reaches the threshold, at most once per second. pause
 * undoes what resume registered.
 */
package ru.ixdador.shake2playnext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.widget.Toast;

public class ShakeListener implements SensorEventListener{
	/**
	 * Minimum milliseconds between processed samples; closer events are dropped without updating
	 * the stored values.
	 */
	private static final int TIME_THRESHOLD = 100;
	/**
	 * Used twice: as the warm-up after construction during which events are ignored, and as the
	 * minimum gap between shakes.
	 */
	private static final int SHAKE_DURATION = 1000;
	
	private SensorManager mSensorMgr;
	/**
	 * Starting at -1 per axis, the first processed sample is compared against a sum of -3.
	 */
	private float mLastX=-1.0f, mLastY=-1.0f, mLastZ=-1.0f;
	private float mTreshold;
	/**
	 * Integer speed of the last shake, set just before onStrongShake so the callback can read it.
	 */
	public int mLastSpeed;
	/**
	 * Starts at 0, so the first processed sample divides by the whole epoch time and yields a
	 * speed near zero.
	 */
	private long mLastTime;
	private long mStarted;
	private OnShakeListener mShakeListener;
	private Context mContext;
	private long mLastShake;

	public interface OnShakeListener
	{
		public void onStrongShake();
	}	
	
	// Re-registers the accelerometer listener when the screen turns off
	private BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF))
			{
				Log.d("Shake2PlayNext", "ShakerListener: screen is off");
				mSensorMgr.unregisterListener(ShakeListener.this);
				mSensorMgr.registerListener(ShakeListener.this, 
						mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_GAME);
			}
		}
	};

	
	public ShakeListener(Context context, int treshold) {	
		Log.d("Shake2PlayNext", "ShakerListener treshold: " + treshold );
		
		mContext = context;
		mStarted = System.currentTimeMillis();
		mTreshold = treshold;
		resume();
	}
	
	public void setTreshold(int new_treshold) {
		mTreshold = new_treshold;
		Log.d("Shake2PlayNext", "New ShakerListener treshold: " + mTreshold );
	}
	
	
	public void setOnShakeListener(OnShakeListener listener)
	{
		mShakeListener = listener;
	}

	/**
	 * Throws if there is no sensor service; a failed registration only shows a toast, and the
	 * screen-off receiver is registered either way.
	 */
	public void resume() {
		mSensorMgr = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorMgr == null) {
			throw new UnsupportedOperationException("Sensors not supported");
		}
		boolean supported = mSensorMgr.registerListener(this,	mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),	SensorManager.SENSOR_DELAY_GAME);
		if (!supported) {
			mSensorMgr.unregisterListener(this, mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			Toast.makeText(mContext, "Accelerometer not supported", Toast.LENGTH_LONG).show();
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mReceiver, filter);
	}


	public void pause() {
		// mSensorMgr doubles as the registered flag, so a second pause does nothing instead of
		// unregistering the receiver twice.
		if (mSensorMgr != null) {
			mSensorMgr.unregisterListener(this, mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			mSensorMgr = null;
			mContext.unregisterReceiver(mReceiver);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	public void onSensorChanged(SensorEvent event) 
	{
		float[] values = event.values;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long now = System.currentTimeMillis();
			// Example: samples 60 ms and 120 ms after the last processed one; the first is
			// dropped, the second is measured over 120 ms.
			if ( ((now - mStarted) < SHAKE_DURATION) || ((now - mLastTime) <= TIME_THRESHOLD) )  {
				return;
			}

			// Change of the summed axis values per elapsed millisecond, scaled
			float speed = Math.abs(values[0] + values[1] + values[2] - mLastX - mLastY - mLastZ) / (now - mLastTime) * 10000;		
			// Example: axis sums moving from 9.8 to 10.1 over 200 ms give 0.3 / 200 × 10000 = 15.
			if (now - mLastShake > SHAKE_DURATION) {
				if (speed > 100) 
					Log.i("Shake2PlayNext", "Speed: " + speed);
				// Tested only after the one-second gap check, so a strong sample inside that gap
				// neither fires nor resets mLastShake.
				if (speed >= mTreshold) {
					mLastShake = now;
					if (mShakeListener != null) {
						Log.i("Shake2PlayNext", "Treshold Shake Speed: " + speed);
						mLastSpeed = (int)speed;
						mShakeListener.onStrongShake();
					}
				}
			}	
			// Updated for every sample past the time gate, shake or not, so the next speed is
			// measured from this one.
			mLastTime = now;
			mLastX = values[0];
			mLastY = values[1];
			mLastZ = values[2];
		}
	}
}
