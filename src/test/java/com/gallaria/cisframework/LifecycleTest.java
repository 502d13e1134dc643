/*
 * Checks that every application and main-activity callback is passed on, in the order it happens,
 * to the SDKs listed in CISApplication.mSDKs. Two recording SDKs are added before GameSide.start
 * creates the activity, so they also see its creation. The test then drives a new intent, an
 * activity result, focus, a configuration change, a permission answer, a restart, back, and
 * teardown, followed by the application's own configuration change and termination. Both SDKs must
 * record the same list, except that the SDK implementing the result extension receives activity
 * results only through that interface.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The application's and the main activity's callbacks, as they reach the SDKs. */
@RunWith(FreshAppRunner.class)
public class LifecycleTest {
    /** An SDK that takes every callback CISCustomSDK offers and records it. */
    private static class RecordingSDK extends CISCustomSDK {
        /**
         * Holds callbacks in arrival order. Where an argument tells calls apart (intent extra,
         * request code, focus), it is appended to the entry.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void onCreate(Application application) { calls.add("create"); }
        @Override public void onActivityCreated(Activity activity) { calls.add("activityCreated"); }
        @Override public void onActivityStarted(Activity activity) { calls.add("started"); }
        @Override public void onActivityResumed(Activity activity) { calls.add("resumed"); }
        @Override public void onActivityPaused(Activity activity) { calls.add("paused"); }
        @Override public void onActivityStopped(Activity activity) { calls.add("stopped"); }
        @Override public void onActivityDestroyed(Activity activity) { calls.add("destroyed"); }
        @Override public void onActivityNewIntent(Activity activity, Intent intent) { calls.add("newIntent " + intent.getStringExtra("from")); }
        @Override public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
        @Override public void onWindowFocusChanged(Activity activity, boolean hasFocus) { calls.add("focus " + hasFocus); }
        @Override public void onActivityConfigurationChanged(Activity activity, Configuration config) { calls.add("activityConfig"); }
        @Override public void onActivityRestart(Activity activity) { calls.add("restart"); }
        @Override public void onBackPressed(Activity activity) { calls.add("back"); }
        @Override public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) { calls.add("permissions " + requestCode); }
        @Override public void onTerminate(Application application) { calls.add("terminate"); }
        @Override public void onConfigurationChanged(Application application, Configuration config) { calls.add("appConfig"); }
    }

    /** An SDK that takes the main activity's results through the extension interface. */
    private static class ResultSDK extends RecordingSDK implements ICISCustomSDKExtend_OnActivityResult {
        /**
         * Overrides the extension's three-argument method. The expected list shows that the
         * four-argument onActivityResult is then not called for this SDK.
         */
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("extended result " + requestCode); }
    }

    @Test
    public void callbacksReachTheSdksAsTheBroadcastersSay() {
        RecordingSDK sdk = new RecordingSDK();
        ResultSDK resultSdk = new ResultSDK();
        // Both SDKs are registered before start, so the activity's create, start and resume are
        // recorded as well.
        CISApplication.getInstance().mSDKs.add(sdk);
        CISApplication.getInstance().mSDKs.add(resultSdk);
        GameSide game = GameSide.start();

        game.activity.newIntent(new Intent().putExtra("from", "notification"));
        // Started for result with code 42, so that the result returned by the shadow reaches the
        // SDKs as "result 42".
        game.activity.get().startActivityForResult(new Intent("com.example.PICK"), 42);
        shadowOf(game.activity.get()).receiveResult(new Intent("com.example.PICK"), Activity.RESULT_OK, new Intent());
        game.activity.windowFocusChanged(true);
        game.activity.configurationChange(new Configuration());
        game.activity.get().onRequestPermissionsResult(5, new String[]{"android.permission.CAMERA"}, new int[]{0});
        // Going from stopped back to resumed passes through restart, so the list shows restart
        // followed by a second started and resumed.
        game.activity.pause().stop().restart().resume();
        game.activity.get().onBackPressed();
        game.activity.pause().stop().destroy();
        Application app = RuntimeEnvironment.getApplication();
        app.onConfigurationChanged(new Configuration());
        app.onTerminate();

        // idle is called before the comparison so that work still queued after the last callback
        // is reflected in the lists.
        game.idle();

        // The expected list holds destroyed twice even though destroy is driven once, so the test
        // fixes that count too. The application's own callbacks come last.
        List<String> expected = new ArrayList<>(List.of("activityCreated", "started", "resumed", "newIntent notification", "result 42", "focus true",
                "activityConfig", "permissions 5", "paused", "stopped", "restart", "started", "resumed", "back", "paused", "stopped",
                "destroyed", "destroyed", "appConfig", "terminate"));
        assertEquals(expected, sdk.calls);
        // The result SDK's list differs only at the result entry, which it receives through the
        // extension method instead.
        expected.set(expected.indexOf("result 42"), "extended result 42");
        assertEquals(expected, resultSdk.calls);
    }
}
