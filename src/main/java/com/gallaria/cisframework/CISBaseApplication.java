/*
 * Forwards each Application lifecycle callback (base-context attach, create, terminate and
 * configuration change) to the CISApplication singleton, each time after the platform's super call
 * has run.
 */
package com.gallaria.cisframework;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class CISBaseApplication extends Application {
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		CISApplication.getInstance().attachBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CISApplication.getInstance().onCreate(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		CISApplication.getInstance().onTerminate(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CISApplication.getInstance().onConfigurationChanged(this, newConfig);
	}
}
