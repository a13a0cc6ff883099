package ru.ixdador.shake2playnext;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import stubs.StandInServer;

/**
 * The device's part in the tests: permissions, a device id, an accelerometer, the running
 * services, the binders bindService hands back, shakes; and the stand-in server, which runs
 * for each test of a class that extends this one.
 */
public class Host {
	public static final String IMEI = "356938035643809";
	protected StandInServer server;

	@Before
	public void startHost() throws Exception {
		Application app = app();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	public static SensorManager sensors() {
		return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Sets the services ActivityManager reports running */
	public static void running(String... components) {
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String c : components) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = ComponentName.unflattenFromString(c);
			services.add(info);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
	}

	/** The binder bindService hands back for this component, and for any other binding */
	public static void bind(String component, IBinder binder) {
		ComponentName name = ComponentName.unflattenFromString(component);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
		shadowOf(app()).setComponentNameAndServiceForBindService(name, binder);
	}

	/**
	 * A hard shake, past the listeners' first second: a resting sample, then one 150 ms later
	 * whose axes moved by 300 in all.
	 */
	public static void shake() throws Exception {
		Thread.sleep(1100);
		send(0, 0, 0);
		Thread.sleep(150);
		send(100, 100, 100);
		idle();
	}

	public static void send(float x, float y, float z) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, z }).build());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the app's threads and the server work */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}
}
