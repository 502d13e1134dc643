/*
 * This abstract adapter adds empty hooks for application-level and activity-level callbacks beyond
 * ICIScustomSDK, so a subclass overrides only the ones it needs. It does not implement
 * ICIScustomSDK's own seven methods, so every concrete subclass must still provide those.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Base for SDKs that want more of the application's and the main activity's callbacks than
 * ICIScustomSDK gives. Each hook does nothing unless overridden.
 */
public abstract class CISCustomSDK implements ICIScustomSDK {
    public void attachBaseContext(Application application, Context base) {
    }

    public void onActivityNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onActivityConfigurationChanged(Activity activity, Configuration config) {
    }

    public void onActivityRestart(Activity activity) {
    }

    public void onBackPressed(Activity activity) {
    }

    /**
     * Unlike ICIScustomSDK1's onActivityResult, these activity hooks also receive the Activity the
     * event concerns.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The application-level hooks take the Application rather than an Activity, since no activity
     * need exist when they fire.
     */
    public void onTerminate(Application application) {
    }

    public void onConfigurationChanged(Application application, Configuration config) {
    }
}
