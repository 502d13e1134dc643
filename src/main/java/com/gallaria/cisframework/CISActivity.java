/*
 * The game's main activity forwards a set of its own callbacks to static handlers on
 * CISApplication, which pass each event on to the SDKs. Most overrides run super first and forward
 * afterwards, so the SDKs see the state the platform has already applied. Back press and destroy
 * forward first, while the activity is still fully in place. Permission results have a second
 * receiver besides CISApplication.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The main activity, which the game runs in. Its lifecycle reaches the SDKs through
 * CISApplication's callbacks; the calls below hand each event to CISApplication's main activity
 * broadcasters. onDestroy reaches the CISCustomSDKs both ways.
 */
public class CISActivity extends Activity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CISApplication.onMainActivityNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CISApplication.onMainActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        CISApplication.onMainActivityWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CISApplication.onMainActivityConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CISApplication.onMainActivityRestart(this);
    }

    @Override
    public void onBackPressed() {
        // Forwarded before super, since the platform's default back handling may finish the
        // activity.
        CISApplication.onMainActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Forwarded before super.onDestroy, so the SDKs are told while the activity has not yet
        // been torn down.
        CISApplication.onMainActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CISApplication.onMainActivityRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // Runs after CISApplication's handler: nativeImpl is handed the same request code,
        // permissions and grant results.
        CISApplication.nativeImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
