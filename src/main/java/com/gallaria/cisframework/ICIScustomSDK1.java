/*
 * Extends the base contract with a creation hook that is told whether its process is the main one,
 * and with an activity-result hook that is not given the Activity.
 */
package com.gallaria.cisframework;

import android.app.Application;
import android.content.Intent;

/**
 * An ICIScustomSDK that is also told of every process it is created in and of the main activity's
 * results.
 */
public interface ICIScustomSDK1 extends ICIScustomSDK {
    void onCreateInAllProcesses(Application application, boolean isMainProcess);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
