/*
 * Shows the about layout and fills its version field with the package's versionName; if the
 * package lookup fails, the stack trace is printed and the field keeps its layout text.
 */
package ru.ixdador.shake2playnext;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The app's name, its version and what it does.
 */
public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		try {
			((TextView) findViewById(R.id.about_version)).setText(
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
