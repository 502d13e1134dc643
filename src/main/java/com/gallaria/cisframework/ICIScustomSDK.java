/*
 * The contract every SDK plug-in implements: one application-level creation hook, plus six
 * activity lifecycle hooks that each receive the activity the event concerns.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.app.Application;

/**
 * An SDK plug-in that CISApplication creates from the config and drives through the application's
 * and the main activity's lifecycle.
 */
public interface ICIScustomSDK {
    void onCreate(Application application);

    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);
}
