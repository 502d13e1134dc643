/*
 * Exercises each message of the native protocol P as the game would send it to a freshly started
 * app under Robolectric. Every test starts a GameSide. Queries go through game.call and are read
 * from the JSON it returns; requests go through game.send, and their later events are read with
 * game.last or counted with game.received. Device state is set up beforehand through Robolectric
 * shadows, Android settings, shared preferences or broadcasts, so each reply can be compared with
 * a known value. Several tests also check that an event arrives only once, or that nothing is sent
 * at all.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.UserHandle;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Each message of com.gallaria.native.android as the game sends it to the started app. */
@RunWith(FreshAppRunner.class)
public class NativeProtocolTest {
    private static final String P = CISNative.PROTOCOL;
    private Application app;
    private GameSide game;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        game = GameSide.start();
    }

    @Test
    public void preferencesAreStoredReadAndRemoved() {
        // The two set messages are sends with no reply. The stored values are checked only by
        // reading them back with the matching get messages.
        game.send(P, "SharedPrefSet", "key", "name", "value", "dragon");
        game.send(P, "SharedPrefSetBool", "key", "sound", "value", true);

        assertEquals("dragon", game.call(P, "SharedPrefGet", "key", "name").get("value").getAsString());
        assertTrue(game.call(P, "SharedPrefGetBool", "key", "sound").get("value").getAsBoolean());
        // A bool key that was never set reads as false; the value field is still present.
        assertFalse(game.call(P, "SharedPrefGetBool", "key", "music").get("value").getAsBoolean());
        game.send(P, "SharedPrefRemoveForKey", "key", "name");
        // After removal, the string reply has no value field at all. This differs from the bool
        // read above, which reports a default.
        assertFalse(game.call(P, "SharedPrefGet", "key", "name").has("value"));
    }

    @Test
    public void deviceAndBuildFactsAreReported() {
        assertTrue(game.call(P, "NativeIsSupport").get("supported").getAsBoolean());
        // These values come from the environment the runner sets up: release "15", SDK 35, target
        // 34 and version code "4". The version code comes back as a string, while the SDK levels
        // come back as ints.
        assertEquals("15", game.call(P, "GetOSVersionRelease").get("version").getAsString());
        assertEquals(35, game.call(P, "GetOSVersionSDK").get("version").getAsInt());
        assertEquals(34, game.call(P, "GetAppTargetSDKVersion").get("version").getAsInt());
        assertEquals("4", game.call(P, "GetVersionCode").get("version").getAsString());
        assertEquals("ace64031-7933-48bf-8b41-b67370e8e38d", game.call(P, "GetBuildUUID").get("uuid").getAsString());
        assertFalse(game.call(P, "GetDevToolStatus").get("enable").getAsBoolean());
        assertFalse(game.call(P, "GetSDKDebugValue").get("ret").getAsBoolean());
        // Only the presence of these fields is checked, because their values depend on the host
        // environment.
        assertTrue(game.call(P, "GetAllowBackgroundIntent").has("allow"));
        assertTrue(game.call(P, "GetIsVPNConnected").has("connected"));

        ShadowBuild.setModel("Pixel 8");
        // Once the build tags read test-keys, the device is reported as rooted.
        ShadowBuild.setTags("test-keys");
        assertEquals("Pixel 8", game.call(P, "GetAndroidBuildConst").getAsJsonObject("buildConst").get("MODEL").getAsString());
        assertTrue(game.call(P, "GetIsDeviceRooted").get("result").getAsBoolean());

        // No dialer on the device marks it an emulator; with one and a real build it is not.
        assertTrue(game.call(P, "IsSimulator").get("isSimulator").getAsBoolean());
        // The fingerprint is set first, so that installing the dial handler for the tel scheme is
        // the only change between the two IsSimulator calls.
        ShadowBuild.setFingerprint("google/husky/husky:15/AP4A/1:user/release-keys");
        GameSide.installHandler(Intent.ACTION_DIAL, "tel");
        assertFalse(game.call(P, "IsSimulator").get("isSimulator").getAsBoolean());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8L << 30 and 3L << 30 are 8 and 3 times 2^30 bytes. The reply passes both through
        // unchanged as longs inside memoryInfo.data.
        memory.totalMem = 8L << 30;
        memory.availMem = 3L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        JsonObject memoryInfo = game.call(P, "GetMemoryInfo").getAsJsonObject("memoryInfo").getAsJsonObject("data");
        assertEquals(8L << 30, memoryInfo.get("totalMem").getAsLong());
        assertEquals(3L << 30, memoryInfo.get("availMem").getAsLong());

        // The reply keeps the sign of the current reading, which is negative here (-350000).
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -350000);
        assertEquals(-350000, game.call(P, "GetBatteryInfo").getAsJsonObject("batteryInfo").get("current_now").getAsInt());

        Locale.setDefault(Locale.US);
        // For a locale with no script, such as en-US, Script comes back as an empty string rather
        // than being left out.
        assertEquals("", game.call(P, "GetLocaleInfo").getAsJsonObject("info").get("Script").getAsString());
        Locale.setDefault(Locale.TAIWAN);
        JsonObject locale = game.call(P, "GetLocaleInfo").getAsJsonObject("info");
        assertEquals("zh", locale.get("Language").getAsString());
        assertEquals("TW", locale.get("Country").getAsString());
        // Locale.TAIWAN sets no script of its own, yet the reply gives Hant. The code therefore
        // fills in a script beyond what the locale's getScript returns.
        assertEquals("Hant", locale.get("Script").getAsString());

        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // The reply code follows the system accelerometer rotation setting, which is 1 here.
        assertEquals(1, game.call(P, "GetRotationLockStatus").get("code").getAsInt());

        assertEquals(Environment.getExternalStorageDirectory().getPath(), game.call(P, "GetExternalStorageDirectory").get("path").getAsString());
        // A primary mounted volume is added to the storage shadow. The reply is that volume's
        // directory, which is separate from the external storage path checked just above.
        File volume = new File(app.getFilesDir(), "emulated");
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", volume, "Internal", UserHandle.getUserHandleForUid(Process.myUid()), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        assertEquals(volume.getPath(), game.call(P, "GetPrimaryStorageVolumePath").get("path").getAsString());
    }

    @Test
    public void androidIdIsDerivedOnceAndKeptInItsPreference() {
        // The reported id is the name-based UUID of the raw ANDROID_ID's UTF-8 bytes. It is also
        // saved under cis_android_id in the cis_device_id.xml preferences.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String id = game.call(P, "GetAndroidID").get("androidID").getAsString();
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes(StandardCharsets.UTF_8)).toString(), id);
        assertEquals(id, app.getSharedPreferences("cis_device_id.xml", 0).getString("cis_android_id", null));

        // Changing ANDROID_ID afterwards leaves the reported id unchanged, because the saved one
        // is used. The raw query does return the new value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0f0f0f0f0f0f0f0f");
        assertEquals(id, game.call(P, "GetAndroidID").get("androidID").getAsString());
        assertEquals("0f0f0f0f0f0f0f0f", game.call(P, "GetRawAndroidID").get("androidID").getAsString());
    }

    @Test
    public void androidIdAfterARestartComesFromItsPreference() {
        // A saved id takes precedence over the current ANDROID_ID, as it would after a restart.
        // The saved string is returned as it is, not derived again.
        app.getSharedPreferences("cis_device_id.xml", 0).edit().putString("cis_android_id", "5d41402a-bc4b-3a76-b971-9d911017c592").commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("5d41402a-bc4b-3a76-b971-9d911017c592", game.call(P, "GetAndroidID").get("androidID").getAsString());
    }

    @Test
    public void imeiNeedsThePhoneStatePermission() {
        // Without READ_PHONE_STATE the reply's result holds a NoPermission error and no data; once
        // the permission is granted, error is absent and data is the IMEI.
        JsonObject denied = game.call(P, "GetIMEI").getAsJsonObject("result");
        assertEquals(Defines.APICommonError.NoPermission.getValue(), denied.getAsJsonObject("error").get("code").getAsInt());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        JsonObject granted = game.call(P, "GetIMEI").getAsJsonObject("result");
        assertNull(granted.get("error"));
        assertEquals("356938035643809", granted.get("data").getAsString());
    }

    @Test
    public void networkStatusFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network maps to CarrierNetwork when the status is queried directly.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Defines.CISNetworkStatus.CarrierNetwork.getValue(), game.call(P, "GetNetworkStatus").get("status").getAsInt());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The app registers network callbacks, and calling each one by hand simulates the change.
        // A NetworkStatusChange event is then sent, and later queries also return the new status.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        assertEquals(Defines.CISNetworkStatus.LocalAreaNetwork.getValue(), game.last("NetworkStatusChange").get("status").getAsInt());
        assertEquals(Defines.CISNetworkStatus.LocalAreaNetwork.getValue(), game.call(P, "GetNetworkStatus").get("status").getAsInt());

        // With no active network, onLost leads to NotReachable. Two change events in total means
        // one per round of callbacks, not one per callback registered.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        assertEquals(Defines.CISNetworkStatus.NotReachable.getValue(), game.last("NetworkStatusChange").get("status").getAsInt());
        assertEquals(2, game.received("NetworkStatusChange").size());
    }

    @Test
    public void batteryChangesAreSentOnceRegistered() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012);
        // A battery broadcast sent before RegistBatteryChangedEvent produces no event.
        app.sendBroadcast(battery);
        game.idle();
        assertNull(game.last("OnBatteryChanged"));

        game.send(P, "RegistBatteryChangedEvent");
        app.sendBroadcast(battery);
        game.idle();
        JsonObject info = game.last("OnBatteryChanged").getAsJsonObject("batteryInfo");
        assertEquals(315, info.get("temperature").getAsInt());
        assertEquals(4012, info.get("votage").getAsInt());

        // Once registered, every later broadcast is forwarded, and last shows the newest reading
        // (402).
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 402).putExtra(BatteryManager.EXTRA_VOLTAGE, 3850));
        game.idle();
        assertEquals(402, game.last("OnBatteryChanged").getAsJsonObject("batteryInfo").get("temperature").getAsInt());
    }

    @Test
    public void permissionsAreCheckedRequestedAndAnswered() {
        // The status is -1 while the permission is not granted and 0 once it is, matching
        // PackageManager's PERMISSION_DENIED and PERMISSION_GRANTED.
        assertEquals(-1, game.call(P, "CheckPermission", "permission", Manifest.permission.CAMERA).get("status").getAsInt());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(0, game.call(P, "CheckPermission", "permission", Manifest.permission.CAMERA).get("status").getAsInt());

        assertFalse(game.call(P, "ShouldShowRequestPermissionRationale", "permission", Manifest.permission.RECORD_AUDIO).get("value").getAsBoolean());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertTrue(game.call(P, "ShouldShowRequestPermissionRationale", "permission", Manifest.permission.RECORD_AUDIO).get("value").getAsBoolean());

        // The request reaches the activity with the game's code, 7. The answer comes back under
        // that code, with the permission and result arrays in the same order as in the system
        // callback.
        game.send(P, "RequestPermission", "permissions", new String[]{Manifest.permission.RECORD_AUDIO}, "code", 7);
        ShadowActivity.PermissionsRequest request = shadowOf(game.activity.get()).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        game.activity.get().onRequestPermissionsResult(7, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        JsonObject answer = game.last("OnRequestPermission");
        assertEquals(7, answer.get("code").getAsInt());
        assertEquals(Manifest.permission.RECORD_AUDIO, answer.getAsJsonArray("permission").get(0).getAsString());
        assertEquals(-1, answer.getAsJsonArray("result").get(0).getAsInt());
    }

    /**
     * Sends RequestPermissionRational with two messages and two confirm labels. The dialog shows
     * message1 when a rationale should be shown and message2 otherwise. The helper returns the
     * newest alert dialog.
     */
    private AlertDialog requestRational(int code) {
        game.send(P, "RequestPermissionRational", "permission", Manifest.permission.RECORD_AUDIO, "title", "Voice chat",
                "message1", "Talk to your guild", "message2", "Enable it in settings", "confirmBtnTxt1", "Allow",
                "confirmBtnTxt2", "Settings", "cancelBtnTxt", "Later", "code", code);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so that the test reads replies only once the pending work has run.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        game.idle();
    }

    @Test
    public void rationaleDialogAnswersForEachButton() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        AlertDialog dialog = requestRational(11);
        assertEquals("Voice chat", shadowOf(dialog).getTitle().toString());
        assertEquals("Talk to your guild", shadowOf(dialog).getMessage().toString());
        // The negative button answers Cancel at once, with fromSystemSettings false.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        JsonObject cancel = game.last("OnRequestPermissionRational");
        assertEquals(11, cancel.get("code").getAsInt());
        assertEquals(Defines.AndroidPermissionStatus.Cancel.getValue(), cancel.get("result").getAsInt());
        assertFalse(cancel.get("fromSystemSettings").getAsBoolean());

        // When a rationale is shown, the positive button requests the permission itself under the
        // same code, 12.
        click(requestRational(12), DialogInterface.BUTTON_POSITIVE);
        assertEquals(12, shadowOf(game.activity.get()).getLastRequestedPermission().requestCode);
        game.activity.get().onRequestPermissionsResult(12, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        JsonObject requested = game.last("OnRequestPermissionRational");
        assertEquals(12, requested.get("code").getAsInt());
        assertEquals(Defines.AndroidPermissionStatus.Granted.getValue(), requested.get("result").getAsInt());
        // The answer to a rational request goes out only as OnRequestPermissionRational; no
        // OnRequestPermission event is sent.
        assertNull(game.last("OnRequestPermission"));
        // An interrupted request comes back with empty arrays: it counts as cancelled.
        click(requestRational(14), DialogInterface.BUTTON_POSITIVE);
        game.activity.get().onRequestPermissionsResult(14, new String[0], new int[0]);
        assertEquals(Defines.AndroidPermissionStatus.Cancel.getValue(), game.last("OnRequestPermissionRational").get("result").getAsInt());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        // Without a rationale the dialog shows message2, and its positive button opens this app's
        // details page in the system settings.
        dialog = requestRational(13);
        assertEquals("Enable it in settings", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(game.activity.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // When the app comes back to the foreground, the permission is checked again and reported
        // as granted under code 13, with fromSystemSettings true.
        game.activity.pause().resume();
        JsonObject fromSettings = game.last("OnRequestPermissionRational");
        assertEquals(13, fromSettings.get("code").getAsInt());
        assertEquals(Defines.AndroidPermissionStatus.Granted.getValue(), fromSettings.get("result").getAsInt());
        assertTrue(fromSettings.get("fromSystemSettings").getAsBoolean());
        // A second return to the app sends nothing more. Four answers in all, for codes 11, 12, 14
        // and 13, show that the settings answer is sent only once.
        game.activity.pause().resume();
        assertEquals(4, game.received("OnRequestPermissionRational").size());
    }

    @Test
    public void queryPermissionsListsTheManifestsAndOpenAppPreferenceOpensSettings() throws Exception {
        // Adds a PermissionInfo for each permission the manifest requests before QueryPermissions
        // runs.
        for (String name : app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        game.send(P, "QueryPermissions");
        // Reply keys are the permission names without their package prefix, with the value true
        // when granted. BILLING shows that manifest entries are included.
        JsonObject permissions = game.last("OnQueryPermissions").getAsJsonObject("ret").getAsJsonObject("data");
        assertTrue(permissions.get("CAMERA").getAsBoolean());
        assertFalse(permissions.get("READ_PHONE_STATE").getAsBoolean());
        assertTrue(permissions.has("BILLING"));
        // These keys are expected in every reply, whether or not each one appears in the manifest.
        for (String fixed : new String[]{"ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "RECORD_AUDIO", "ACTIVITY_RECOGNITION", "NORMAL_NOTIFICATION"}) {
            assertTrue(fixed, permissions.has(fixed));
        }

        game.send(P, "OpenAppPreference");
        Intent settings = shadowOf(game.activity.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void linksOpenInstalledPackagesAndReceivedUrls() {
        // With no activity able to handle https, CanOpenURL is false and OpenURL starts nothing.
        assertFalse(game.call(P, "CanOpenURL", "url", "https://dragoncliff.example/news").get("result").getAsBoolean());
        game.send(P, "OpenURL", "url", "https://dragoncliff.example/news", "newTask", true);
        assertNull(shadowOf(game.activity.get()).getNextStartedActivity());

        ComponentName browser = GameSide.installHandler(Intent.ACTION_VIEW, "https");
        assertTrue(game.call(P, "CanOpenURL", "url", "https://dragoncliff.example/news").get("result").getAsBoolean());
        Map<String, String> options = new HashMap<>();
        // Options are added to the URL as query parameters, giving "?lang=en". The intent targets
        // the resolved handler and carries FLAG_ACTIVITY_NEW_TASK because newTask is true.
        options.put("lang", "en");
        game.send(P, "OpenURL", "url", "https://dragoncliff.example/news", "options", options, "newTask", true);
        Intent opened = shadowOf(game.activity.get()).getNextStartedActivity();
        assertEquals("https://dragoncliff.example/news?lang=en", opened.getDataString());
        assertEquals(browser, opened.getComponent());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertFalse(game.call(P, "GetIsPackageInstalled", "bundleId", "com.taptap").get("isInstalled").getAsBoolean());
        PackageInfo taptap = new PackageInfo();
        taptap.packageName = "com.taptap";
        shadowOf(app.getPackageManager()).installPackage(taptap);
        assertTrue(game.call(P, "GetIsPackageInstalled", "bundleId", "com.taptap").get("isInstalled").getAsBoolean());

        // Each launch of CISEntryActivity with a view intent records its URL. The records keep
        // arrival order, and OnURLQuery reports the latest one.
        Robolectric.buildActivity(CISEntryActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dragoncliff://open?room=7"))).setup();
        Robolectric.buildActivity(CISEntryActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dragoncliff://gift?code=X1"))).setup();
        JsonArray urls = game.call(P, "GetURLQueryRecords").getAsJsonArray("urls");
        assertEquals(2, urls.size());
        assertEquals("dragoncliff://open?room=7", urls.get(0).getAsString());
        assertEquals("dragoncliff://gift?code=X1", game.last("OnURLQuery").get("url").getAsString());
    }

    @Test
    public void clipboardGivesBackWhatWasSet() {
        // Setting the clipboard returns a ret object with no error. Reading then gives the newest
        // content, so the second set replaces the first.
        assertNull(game.call(P, "SetPasteBoardString", "content", "guild-code-42").getAsJsonObject("ret").get("error"));
        assertEquals("guild-code-42", game.call(P, "GetPasteBoardString").get("ret").getAsString());
        game.call(P, "SetPasteBoardString", "content", "second");
        assertEquals("second", game.call(P, "GetPasteBoardString").get("ret").getAsString());
    }

    @Test
    public void dialogsToastsVibrationAndCrash() throws Exception {
        // ShowToast opens an alert dialog with the given title and message. ShowAndroidToast makes
        // a real toast, short or long depending on isShort.
        game.send(P, "ShowToast", "title", "Server", "message", "Maintenance at 3:00");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server", shadowOf(dialog).getTitle().toString());
        assertEquals("Maintenance at 3:00", shadowOf(dialog).getMessage().toString());

        game.send(P, "ShowAndroidToast", "message", "Saved", "isShort", true);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        game.send(P, "ShowAndroidToast", "message", "Downloading", "isShort", false);
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // The vibration runs for the given number of milliseconds; the interval value is not
        // checked here.
        game.send(P, "StartVibration", "milliseconds", 300, "interval", 0.5f);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());

        // The game calls from its own thread; the crash happens on the UI thread.
        Thread unity = new Thread(() -> CISApiDispatcher.CISAPIProtocol_Receive(game.message(P, "StartToCrash")));
        // Joining ensures the message has been handed over before idle runs the UI thread's queue,
        // where the crash surfaces as an ArithmeticException.
        unity.start();
        unity.join();
        try {
            game.idle();
            fail("no crash on the UI thread");
        } catch (ArithmeticException expected) {
        }
    }

    /**
     * Native graphics mode makes Bitmap encoding and decoding process real pixels, which the size
     * and MIME checks depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageCompressWritesAJpegWithinTheSize() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // The picture is a red gradient across x, a green gradient down y, and seeded random blue.
        // This makes the PNG repeatable but hard to compress, so it exceeds the 40000-byte limit.
        Random random = new Random(7);
        for (int y = 0; y < 600; ++y) {
            for (int x = 0; x < 800; ++x) {
                bitmap.setPixel(x, y, 0xFF000000 | (x * 255 / 800) << 16 | (y * 255 / 600) << 8 | random.nextInt(256));
            }
        }
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long maxSize = 40000;
        assertTrue(photo.length() > maxSize);

        // The reply's data is the path of compress_output.jpg in the external cache directory.
        // That file must be a JPEG of at most maxSize bytes.
        JsonObject ret = game.call(P, "ImageCompress", "filePath", photo.getPath(), "maxSize", maxSize).getAsJsonObject("ret");
        File output = new File(ret.get("data").getAsString());
        assertEquals(new File(app.getExternalCacheDir(), "compress_output.jpg"), output);
        assertTrue(output.length() > 0 && output.length() <= maxSize);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getPath(), bounds);
        assertEquals("image/jpeg", bounds.outMimeType);

        // A missing file, bytes that do not decode as an image, and an output path occupied by a
        // folder each give OperationFailed in the reply's error.
        JsonObject missing = game.call(P, "ImageCompress", "filePath", new File(app.getCacheDir(), "none.png").getPath(), "maxSize", maxSize).getAsJsonObject("ret");
        assertEquals(Defines.APICommonError.OperationFailed.getValue(), missing.getAsJsonObject("error").get("code").getAsInt());

        File broken = new File(app.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[(int) maxSize * 2]);
        }
        JsonObject undecodable = game.call(P, "ImageCompress", "filePath", broken.getPath(), "maxSize", maxSize).getAsJsonObject("ret");
        assertEquals(Defines.APICommonError.OperationFailed.getValue(), undecodable.getAsJsonObject("error").get("code").getAsInt());

        // The output can't be written: a folder stands in its place.
        assertTrue(output.delete() && output.mkdir());
        JsonObject unwritten = game.call(P, "ImageCompress", "filePath", photo.getPath(), "maxSize", maxSize).getAsJsonObject("ret");
        assertEquals(Defines.APICommonError.OperationFailed.getValue(), unwritten.getAsJsonObject("error").get("code").getAsInt());
    }

    @Test
    public void testTransferClassEchoesTheDeviceInfo() {
        // Only AdID and IMEI are set. The echo leaves out SSAID, so fields that were not set do
        // not appear in the reply.
        Defines.CISNativeDeviceInfo info = new Defines.CISNativeDeviceInfo();
        info.AdID = "ad-1";
        info.IMEI = "356938035643809";
        JsonObject echo = game.call(P, "TestTransferClass", "info", info).getAsJsonObject("info");
        assertEquals("ad-1", echo.get("AdID").getAsString());
        assertEquals("356938035643809", echo.get("IMEI").getAsString());
        assertFalse(echo.has("SSAID"));
    }

    @Test
    public void packageSignatureIsLogged() {
        // The current signer is 0a0b0c, and the signing history holds 010203 followed by 0a0b0c.
        // The log must contain a GetAppSignature line for each certificate in the history.
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signing).setSignatures(new Signature[]{new Signature("0a0b0c")});
        shadowOf(signing).setPastSigningCertificates(new Signature[]{new Signature("010203"), new Signature("0a0b0c")});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signing;

        game.send(P, "GetPackageSignature");
        List<String> logged = GameSide.log("CIS-CISNative");
        assertTrue(logged.toString(), logged.contains("GetAppSignature: 010203"));
        assertTrue(logged.contains("GetAppSignature: 0a0b0c"));
        // GetPackageSignature only writes to the log; nothing is sent to the game.
        assertTrue(game.received.isEmpty());
    }
}
