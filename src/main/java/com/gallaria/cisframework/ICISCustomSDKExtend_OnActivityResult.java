/*
 * A single-method interface for activity results; unlike CISCustomSDK's hook, it is not given the
 * Activity.
 */
package com.gallaria.cisframework;

import android.content.Intent;

/**
 * An SDK that receives the main activity's results.
 */
public interface ICISCustomSDKExtend_OnActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
