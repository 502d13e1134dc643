/*
 * Robolectric tests that drive the app from two sides: the game side through GameSide, and outside
 * through deep links opened in CISEntryActivity. They check three things. A devtoolui link turns
 * the dev tool on, stores its query values as shared preferences and shows a DevTool dialog.
 * Stored values turn the dev tool on again at the next start. Unit-test actions are reported as
 * UnitTestEmitAction messages only while the dev tool is on. FreshAppRunner gives each test a new
 * app, so the static state these tests touch starts empty.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.gallaria.cisframework.protocol.SocialProtocol;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dev tool, turned on by a deep link, and the unit test actions it reports. */
@RunWith(FreshAppRunner.class)
public class DevToolTest {
    /**
     * The native protocol's name is the target of both the dev-tool queries and the permission
     * request below.
     */
    private static final String P = CISNative.PROTOCOL;

    /** The app at a restart after the dev tool link of an earlier run left its settings. */
    public static class RestartedApplication extends CISBaseApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // commit writes synchronously, so the values are stored before the application goes on
            // to start up and load its settings.
            getSharedPreferences("ciscfg", MODE_PRIVATE).edit().putBoolean("autodbg", true).putBoolean("sdkdbg", true)
                    .putBoolean("logverb", true).putString("devenv", "staging").commit();
        }
    }

    private static ActivityController<CISEntryActivity> openLink(String url) {
        // setup() runs create, start and resume, so when this returns, CISEntryActivity.onCreate
        // has already handled the link and asked for the main activity.
        return Robolectric.buildActivity(CISEntryActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
    }

    /** The UnitTestEmitAction messages: each action name with its status value. */
    private static List<String> emitted(GameSide game) {
        // Example: an action "Supply/com.example.sdk/Load" whose status data is "Pending" gives
        // "Supply/com.example.sdk/Load=Pending", in the order the messages arrived.
        List<String> actions = new ArrayList<>();
        for (JsonObject msg : game.received("UnitTestEmitAction")) {
            actions.add(msg.get("action").getAsString() + "=" + msg.getAsJsonObject("status").get("data").getAsString());
        }
        return actions;
    }

    @Test
    public void devToolLinkTurnsItOnPersistsAndShowsItsSettings() {
        GameSide game = GameSide.start();
        // A link to any other host is an ordinary deep link and leaves the dev tool off.
        openLink("dragoncliff://open?room=7");
        assertFalse(game.call(P, "GetDevToolStatus").get("enable").getAsBoolean());

        // Each query value becomes a stored setting: the three flags set to true and the devenv
        // string.
        ActivityController<CISEntryActivity> entry = openLink("dragoncliff://devtoolui?sdkdbg=true&logverb=true&autodbg=true&devenv=staging");
        assertTrue(game.call(P, "GetDevToolStatus").get("enable").getAsBoolean());
        assertTrue(game.call(P, "GetSDKDebugValue").get("ret").getAsBoolean());
        SharedPreferences settings = CISApplication.getSharedPrefernce();
        assertTrue(settings.getBoolean("autodbg", false));
        assertTrue(settings.getBoolean("sdkdbg", false));
        assertTrue(settings.getBoolean("logverb", false));
        assertEquals("staging", settings.getString("devenv", null));
        // The dialog's message lists the loaded settings, with devenv shown as "devenv:staging".
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DevTool", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("devenv:staging"));

        // A dev-tool link still ends like any other link: the main activity is started and the
        // entry activity finishes.
        assertEquals(CISActivity.class.getName(), shadowOf(entry.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.get().isFinishing());
    }

    @Test
    @Config(application = RestartedApplication.class)
    public void devToolSettingsAreLoadedAgainAfterARestart() {
        GameSide game = GameSide.start();
        // No link is opened here; the flags written in attachBaseContext alone turn on the dev
        // tool, SDK debugging and verbose logging, and bring up the dialog.
        assertTrue(game.call(P, "GetDevToolStatus").get("enable").getAsBoolean());
        assertTrue(game.call(P, "GetSDKDebugValue").get("ret").getAsBoolean());
        assertTrue(CISApplication.getLogVerb());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("devenv:staging"));
    }

    @Test
    public void unitTestActionsAreReportedWithTheDevToolOn() {
        GameSide game = GameSide.start();
        // Registering the test's actions while the dev tool is still off emits nothing.
        SocialProtocol.InitUnitTest("com.example.sdk");
        assertTrue(emitted(game).isEmpty());

        // The link turns the dev tool on even with autodbg=false, and from here on actions are
        // reported.
        openLink("dragoncliff://devtoolui?autodbg=false");
        game.send(P, "RequestPermissionRational", "permission", Manifest.permission.CAMERA, "title", "Camera", "message1", "m1", "message2", "m2",
                "confirmBtnTxt1", "Allow", "confirmBtnTxt2", "Settings", "cancelBtnTxt", "Later", "code", 3);
        // Clicking the rationale dialog's positive button reports the native
        // LaunchPermissionConfigPage action twice, first Pending and then Touched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper before the messages are read.
        game.idle();
        assertEquals(List.of("native/com.gallaria.native.android/LaunchPermissionConfigPage=Pending",
                "native/com.gallaria.native.android/LaunchPermissionConfigPage=Touched"), emitted(game));

        // Cleared so that only the CISUnitTest calls below are counted.
        game.received.clear();
        // Trace: the unregistered name emits nothing; the two Init calls yield one Inited; Trigger
        // while Inited emits nothing; Awake gives Pending; Kill returns to Inited; Awake gives
        // Pending again; the first Trigger then gives Touched and the second emits nothing.
        CISUnitTest.AwakeAction("Load", "com.example.unregistered", "Supply");
        CISUnitTest.InitAction("Load", "com.example.sdk", "Supply");
        CISUnitTest.InitAction("Load", "com.example.sdk", "Supply");
        CISUnitTest.TriggerAction("Load", "com.example.sdk", "Supply");
        CISUnitTest.AwakeAction("Load", "com.example.sdk", "Supply");
        CISUnitTest.KillAction("Load", "com.example.sdk", "Supply");
        CISUnitTest.AwakeAction("Load", "com.example.sdk", "Supply");
        CISUnitTest.TriggerAction("Load", "com.example.sdk", "Supply");
        CISUnitTest.TriggerAction("Load", "com.example.sdk", "Supply");
        assertEquals(List.of("Supply/com.example.sdk/Load=Inited", "Supply/com.example.sdk/Load=Pending", "Supply/com.example.sdk/Load=Inited",
                "Supply/com.example.sdk/Load=Pending", "Supply/com.example.sdk/Load=Touched"), emitted(game));
    }

    @Test
    public void socialProtocolActionsReachTheActionsItsInitRegistered() {
        GameSide game = GameSide.start();
        openLink("dragoncliff://devtoolui");
        SocialProtocol.InitUnitTest("com.example.share");
        // With the dev tool already on, InitUnitTest for this SDK emits seven messages at once.
        assertEquals(7, emitted(game).size());

        game.received.clear();
        // Awake, Kill, Awake and Trigger run the same cycle as the Supply actions above. The
        // action path is built from the Social category, the SDK name and the action name.
        SocialProtocol.AwakeAction("ShareContentResult_Succeeded", "com.example.share");
        SocialProtocol.KillAction("ShareContentResult_Succeeded", "com.example.share");
        SocialProtocol.AwakeAction("ShareContentResult_Succeeded", "com.example.share");
        SocialProtocol.TriggerAction("ShareContentResult_Succeeded", "com.example.share");
        String action = "Social/com.example.share/ShareContentResult_Succeeded";
        assertEquals(List.of(action + "=Pending", action + "=Inited", action + "=Pending", action + "=Touched"), emitted(game));
    }
}
