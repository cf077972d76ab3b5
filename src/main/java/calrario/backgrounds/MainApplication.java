/*
 * Application subclass whose attachBaseContext installs MultiDex, so classes in secondary dex
 * files can load; onCreate has an empty body.
 */
package calrario.backgrounds;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MainApplication extends Application {

	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate() {
		
	}

	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run after super.attachBaseContext, because MultiDex needs the base context
		// attached.
		MultiDex.install(this);
        
	}
}
