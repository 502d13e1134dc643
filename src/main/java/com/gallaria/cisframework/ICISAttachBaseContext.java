/*
 * An interface with one hook that receives the application and the base context being attached to
 * it.
 */
package com.gallaria.cisframework;

import android.app.Application;
import android.content.Context;

/**
 * An SDK that is created early, in the application's attachBaseContext, and called there.
 */
public interface ICISAttachBaseContext {
    void attachBaseContext(Application application, Context base);
}
