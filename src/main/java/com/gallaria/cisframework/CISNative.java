/*
 * Bridges requests from a dispatcher to Android platform services. Each Receive_ handler reads
 * device, package, permission, storage, clipboard or preference state and either returns it
 * wrapped by the matching Ret_ method, or reports it later through a Send_ callback. The lifecycle
 * callbacks store the application and the latest created activity in fields that most handlers
 * dereference without checks, so onCreate and onActivityCreated must run before those handlers.
 * Permission flows span several calls: the rationale dialog either requests the permission and
 * records its code for onRequestPermissionsResult, or opens the settings page and sets a flag that
 * onActivityResumed checks to report the outcome. Static helpers for preferences, toasts, dialogs,
 * root and package checks can be called without an instance.
 */
package com.gallaria.cisframework;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.gallaria.cisframework.receiver.BatteryInfoReceiver;
import com.gallaria.cisframework.utility.CISImageCompress;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Permission results reach this class through onRequestPermissionsResult, which splits them into
 * rationale-dialog requests and plain requests by their request code.
 */
public class CISNative extends CISNativeAndroidProtocol implements ICIScustomSDK, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Lets a host replace the default settings-page launch used by the "go to settings" branch of
     * the rationale dialog. It is registered statically through RegisterSettingPageListener.
     */
    public interface PermissionSettingPageListener{
        void LaunchPermissionSettingPage();
    }
    /**
     * Log tag shared by the static and instance methods. It is not final.
     */
    private static String TAG = "CISNative";
    /**
     * Returned unchanged by Receive_GetBuildUUID, so the caller gets null if nothing has assigned
     * it.
     */
    public static String CIS_BUILD_UUID;
    /**
     * Set to every activity passed to onActivityCreated, so the most recently created activity
     * wins, even if it is not the one on screen. Dialogs, system services, package lookups and
     * startActivity calls all go through it.
     */
    private Activity m_activity;
    /**
     * Application context stored by onCreate. Permission checks, the settings-page package name
     * and URL resolution use it instead of the activity.
     */
    private Application m_app;
    /**
     * Created only once, in onCreate. Receive_GetNetworkStatus reports Unknown while it is still
     * null.
     */
    private CISNetworkManager m_networkManager;
    /**
     * Default scripts for Chinese language tags that carry no script. checkLocale looks up the
     * exact tag, so "zh-TW" maps to "Hant" and "zh-SG" to "Hans", while a tag with extra subtags
     * such as a variant finds no entry.
     */
    private final Map<String, String> LanguageDefaultScript = new HashMap<String, String>(){{
        put("zh-CN", "Hans");
        put("zh-HK", "Hant");
        put("zh-TW", "Hant");
        put("zh-MO", "Hant");
        put("zh-SG", "Hans");
    }};
    /**
     * Boxed so that null means "not computed yet". Once set, it is shared by all instances for the
     * life of the process.
     */
    private static Boolean s_isDeviceRooted;
    /**
     * Fills in a missing script on API 21 and above and leaves any existing script untouched.
     * Example: zh-TW has an empty script, its tag "zh-TW" maps to "Hant", and the rebuilt locale
     * is zh-Hant-TW. For en-US the lookup yields "", setScript("") clears nothing, and the locale
     * comes back equivalent to the input. Below API 21 the locale is returned as is.
     */
    private Locale checkLocale(Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (locale.getScript().isEmpty()) {
                Locale.Builder localeBuilder = new Locale.Builder();
                String languageTag = locale.toLanguageTag();
                String script = LanguageDefaultScript.containsKey(languageTag) ? LanguageDefaultScript.get(languageTag) : "";
                locale = localeBuilder.setLocale(locale).setScript(script).build();
            }
        }
        return locale;
    }

    /**
     * Request code and permission saved when the user picks the settings-page branch of the
     * rationale dialog. onActivityResumed reads them to report the result once the user returns.
     */
    private int codeOnRet;
    private String permissionOnCheck;
    /**
     * Static, so one listener serves every instance. While it is null, the rationale dialog falls
     * back to LaunchPermissionSettingPage.
     */
    private static PermissionSettingPageListener settingPageListener;

    /**
     * Replaces any earlier listener. Passing null restores the default settings-page launch.
     */
    public static void RegisterSettingPageListener(PermissionSettingPageListener listener){
        settingPageListener = listener;
    }

    //region root detect
    private static boolean checkRootMethod1()
    {
        // A build signed with test keys puts "test-keys" in Build.TAGS. Release builds normally
        // show "release-keys", so a match counts as a rooted sign.
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2()
    {
        // Well-known install locations of the su binary and a superuser app. The loop stops at the
        // first path that exists.
        String[] paths = new String[]{
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su",
                "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }

    private static boolean checkRootMethod3()
    {
        Process process = null;
        try {
            // Runs "which su" and counts any output line as a sign that su is on the PATH. Any
            // failure, for example a missing which binary, is caught and yields false. The process
            // is destroyed in finally whatever the outcome.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }
    //endregion

    public static void ShowAndroidToast(String msg, boolean isShort) {
        // Uses the application context, so no activity is needed. Like any Toast, it must be
        // called from a thread that has a Looper.
        Toast.makeText(CISApplication.getApplication(), msg, (isShort) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing when the activity, title or message is null. Exceptions from building or
     * showing the dialog, for example when the activity window is gone, are logged and swallowed.
     */
    public static void ShowAndroidDialog(Activity activity, String title, String json) {
        if (activity == null) return;
        if (title != null && json != null){
            try {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(json)
                        .show();
            }
            catch (Exception e) {
                CISApplication.LogE(TAG, e);
            }
        }
    }

    /**
     * Returns false both when the key is missing and when reading fails. SharedPreferences throws
     * ClassCastException if the key holds a non-boolean value, and that exception is logged here.
     */
    public static boolean SharedPrefGetBool(String key){
        boolean bRet = false;
        try{
            bRet = CISApplication.getSharedPrefernce().getBoolean(key, false);
        }
        catch (Exception e){
            CISApplication.LogE("CISSharedPref", e);
        }
        return bRet;
    }

    public static void SharedPrefSetBool(String key, boolean value){
        try{
            // apply() writes to disk asynchronously, so a read right after sees the new value in
            // memory even before it is persisted.
            CISApplication.getSharedPrefernce().edit().putBoolean(key, value).apply();
        }
        catch (Exception e){
            CISApplication.LogE("CISSharedPref", e);
        }
    }

    /**
     * Non-null exactly while the receiver is registered on m_activity. The battery handlers use it
     * as the "already registered" flag.
     */
    private BatteryInfoReceiver mBatInfoReceiver;

    @Override
    CISApiDispatcher.CISApiMessage Receive_IsSimulator() {
        boolean isEmulator = false;
        // The build-property checks are ORed, so a single match marks the device as an emulator.
        // For example, a Build.HOST of "Build2" is enough on its own.
        if (Build.FINGERPRINT.startsWith("generic")
        || Build.FINGERPRINT.startsWith("unknown")
        || Build.MODEL.contains("google_sdk")
        || Build.MODEL.contains("Emulator")
        || Build.MODEL.contains("Android SDK built for x86")
        //bluestacks
        || Build.BOARD.equals("QC_Reference_Phone")
        || Build.MANUFACTURER.contains("Genymotion")
        || Build.HOST.startsWith("Build")
        //MuMu
        || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        || "google_sdk".equals(Build.PRODUCT)) {
            isEmulator = true;
        }

        // The raw build values are logged only when the SDK debug flag is on, to help tune the
        // patterns above.
        if(CISApplication.getSDKDbg()){
            CISApplication.LogD(TAG, "Build.FINGERPRINT = "+Build.FINGERPRINT);
            CISApplication.LogD(TAG, "Build.MODEL = "+Build.MODEL);
            CISApplication.LogD(TAG, "Build.BOARD = "+Build.BOARD);
            CISApplication.LogD(TAG, "Build.MANUFACTURER = "+Build.MANUFACTURER);
            CISApplication.LogD(TAG, "Build.HOST = "+Build.HOST);
            CISApplication.LogD(TAG, "Build.BRAND = "+Build.BRAND);
            CISApplication.LogD(TAG, "Build.DEVICE = "+Build.DEVICE);
            CISApplication.LogD(TAG, "Build.PRODUCT = "+Build.PRODUCT);
        }
        try {
            // 儅拨打电话意图的时候，如果用户没装有对应的apk就应用不了这个意图，这时可以用resolveActivity判断是否应用得了这个意图
            // 对应的apk是一个极好的方法，这样以免造成程序挂掉。
            Intent intent = new Intent();
            // The number only builds a tel: URI for resolution. Nothing is dialled, because the
            // intent is resolved and never started.
            intent.setData(Uri.parse("tel:" + "123456"));
            intent.setAction(Intent.ACTION_DIAL);
            // A device with no activity that can handle ACTION_DIAL is also treated as an
            // emulator. An exception here is only logged and leaves the earlier verdict unchanged.
            if (intent.resolveActivity(getPackageManager()) != null) {
                CISApplication.LogD(TAG, "Resolve intent success");
            } else {
                CISApplication.LogD(TAG, "Resolve intent failed");
                isEmulator = true;
            }
        } catch (Exception e) {
            // 而无法进行处理，那么系统就有可能会报错，于是这时可以通过try...catch来处理
            CISApplication.LogD(TAG, "Resolve intent error");
        }
        return Ret_IsSimulatorRet(isEmulator);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetIsDeviceRooted() {
        // The root check spawns a process, so it runs once and later calls reuse the cached
        // result.
        if (s_isDeviceRooted == null) {
            s_isDeviceRooted = isDeviceRooted();
        }
        CISApplication.LogD("DeviceRoot", s_isDeviceRooted.toString());
        return Ret_GetIsDeviceRootedRet(s_isDeviceRooted);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_SharedPrefGet(String key) {
        String ret = null;
        try{
            // Returns null for a missing key and also when reading fails, including the
            // ClassCastException thrown when the key holds a non-string value.
            ret = CISApplication.getSharedPrefernce().getString(key, null);
        }
        catch (Exception e){
            CISApplication.LogE("CISSharedPref", e);
        }
        return Ret_SharedPrefGetRet(ret);
    }

    @Override
    void Receive_SharedPrefSet(String key, String value) {
        try{
            CISApplication.getSharedPrefernce().edit().putString(key, value).apply();
        }
        catch (Exception e){
            CISApplication.LogE("CISSharedPref", e);
        }
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_SharedPrefGetBool(String key) {
        boolean bRet = SharedPrefGetBool(key);
        return Ret_SharedPrefGetBoolRet(bRet);
    }

    @Override
    void Receive_SharedPrefSetBool(String key, boolean value) {
        SharedPrefSetBool(key, value);
    }

    @Override
    void Receive_SharedPrefRemoveForKey(String key) {
        // Unlike the other preference handlers, this one has no try/catch, so an exception from
        // the preferences reaches the dispatcher.
        CISApplication.LogD("CISNative", "shared pref remove for key: " + key);
        CISApplication.getSharedPrefernce().edit().remove(key).apply();
    }

    @Override
    public void onActivityCreated(Activity activity) {
        m_activity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The battery receiver goes with the activity it was registered on; a later
        // RegistBatteryChangedEvent registers it on the next one.
        if (mBatInfoReceiver != null && activity == m_activity) {
            activity.unregisterReceiver(mBatInfoReceiver);
            mBatInfoReceiver = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only acts after the rationale dialog has launched the settings page. It reports Granted
        // or Denied for the saved permission with the settings flag true, then clears the flag so
        // later resumes report nothing.
        if(isSettingLaunched){
            if(ContextCompat.checkSelfPermission(m_app, permissionOnCheck) == PackageManager.PERMISSION_GRANTED){
                Send_OnRequestPermissionRational(codeOnRet, permissionOnCheck, Defines.AndroidPermissionStatus.Granted.getValue(),true);
            }
            else{
                Send_OnRequestPermissionRational(codeOnRet, permissionOnCheck, Defines.AndroidPermissionStatus.Denied.getValue(),true);
            }
            isSettingLaunched = false;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onCreate(Application application) {
        // Keeps the first network manager even if onCreate runs again. The application reference
        // is always replaced.
        this.m_app = application;
        if (m_networkManager == null) {
            m_networkManager = new CISNetworkManager(application);
        }

    }

    @Override
    void Receive_GetPackageSignature() {
        // The signatures are only written to the debug log. No result is sent back to the caller.
        GetAppSignature();
    }

    @Override
    void Receive_QueryPermissions() {
        // Keys are short permission names, the text after the last dot: android.permission.CAMERA
        // becomes "CAMERA" mapped to true or false. Names from different packages with the same
        // ending overwrite each other.
        HashMap<String, Object> permissions = new HashMap<>();
        PackageManager pm = m_activity.getPackageManager();
        try
        {
            PackageInfo pi =  pm.getPackageInfo(m_activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requested = pi.requestedPermissions;
            if(requested != null) {
                for (int i = 0, imax = requested.length; i < imax; i++) {
                    String permission = requested[i];
                    boolean b = (ContextCompat.checkSelfPermission(m_activity, permission) == PackageManager.PERMISSION_GRANTED);
                    // getPermissionInfo throws NameNotFoundException for a permission the system
                    // does not define. That ends the loop in the catch below, and the entries
                    // gathered so far are kept.
                    PermissionInfo info = m_activity.getPackageManager().getPermissionInfo(permission, 0);
                    String shortName = info.name.substring(info.name.lastIndexOf(".")+1);
                    permissions.put(shortName, b);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            CISApplication.LogD(TAG, e.toString());
        }

        // These four keys are always present, even when the manifest does not request them, so
        // callers can read them without checking.
        if (!permissions.containsKey("ACCESS_FINE_LOCATION")) {
            boolean b = (ContextCompat.checkSelfPermission(m_activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            permissions.put("ACCESS_FINE_LOCATION", b);
        }

        if (!permissions.containsKey("ACCESS_COARSE_LOCATION")) {
            boolean b = (ContextCompat.checkSelfPermission(m_activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            permissions.put("ACCESS_COARSE_LOCATION", b);
        }

        if (!permissions.containsKey("RECORD_AUDIO")) {
            boolean b = (ContextCompat.checkSelfPermission(m_activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
            permissions.put("RECORD_AUDIO", b);
        }

        if (!permissions.containsKey("ACTIVITY_RECOGNITION")) {
            boolean b = (ContextCompat.checkSelfPermission(m_activity, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED);
            permissions.put("ACTIVITY_RECOGNITION", b);
        }

        // NORMAL_NOTIFICATION is not a manifest permission. It reports whether the user has
        // notifications enabled for the app.
        boolean normalNotify = NotificationManagerCompat.from(m_activity).areNotificationsEnabled();
        permissions.put("NORMAL_NOTIFICATION", normalNotify);

        // The result is pushed through a callback instead of being returned, unlike most getters
        // here.
        Send_OnQueryPermissions(APIResult.Success(permissions));
    }

    @Override
    void Receive_RequestPermission(String[] permissions, int code) {
        // The result reaches onRequestPermissionsResult. Because this code is not in
        // m_permissionRationalCodes, it is forwarded through Send_OnRequestPermission.
        ActivityCompat.requestPermissions(m_activity, permissions, code);
    }

    /**
     * Codes of in-flight requests started from the rationale dialog. Each entry is added just
     * before requestPermissions and removed when its result arrives. Repeated codes are stored
     * once per request.
     */
    ArrayList<Integer> m_permissionRationalCodes = new ArrayList<>();
    @Override
    void Receive_RequestPermissionRational(String permission, String title, String message1, String message2, String confirm, String negConfirm, String back, int code) {
        // Returns silently when the permission is already granted: no dialog and no callback.
        if(ContextCompat.checkSelfPermission(m_app, permission) == PackageManager.PERMISSION_GRANTED) return;

        // Needs m_activity to host the dialog. The light device-default alert theme is fixed here.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

        // The title is left out when it is null or empty. The messages and button labels are used
        // as given.
        if(title != null && !title.equals("")){
            builder.setTitle(title);
        }

        // shouldShowRequestPermissionRationale is true after an earlier denial without "don't ask
        // again". It is false both on a first request and after a permanent denial, so both of
        // those cases take the settings-page branch below.
        if(ActivityCompat.shouldShowRequestPermissionRationale(m_activity, permission)){
            builder.setMessage(message1).setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The code is recorded before the request so that onRequestPermissionsResult
                    // routes the result back as a rationale result.
                    m_permissionRationalCodes.add(code);
                    ActivityCompat.requestPermissions(m_activity, new String[]{permission}, code);
                }
            }).setNegativeButton(back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The last argument tells the caller which branch answered: false for the
                    // direct-request branch, true for the settings-page branch.
                    Send_OnRequestPermissionRational(code, permission, Defines.AndroidPermissionStatus.Cancel.getValue(),false);
                }
            }).create().show();
        }
        else {
            builder.setMessage(message2).setPositiveButton(negConfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saved before launching, because onActivityResumed reads these fields when
                    // the user comes back from settings.
                    permissionOnCheck = permission;
                    codeOnRet = code;
                    if(settingPageListener != null){
                        settingPageListener.LaunchPermissionSettingPage();
                    }
                    else {
                        LaunchPermissionSettingPage();
                    }
                    // Set after the launch call so that the next onActivityResumed reports the
                    // permission status and then clears the flag.
                    isSettingLaunched = true;
                    // Registers and triggers a test action named "LaunchPermissionConfigPage" each
                    // time the settings page is opened from this dialog.
                    CISUnitTest.InitAndAwakeAction("LaunchPermissionConfigPage", PROTOCOL, "native");
                    CISUnitTest.TriggerAction("LaunchPermissionConfigPage", PROTOCOL, "native");
                }
            }).setNegativeButton(back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Send_OnRequestPermissionRational(code, permission, Defines.AndroidPermissionStatus.Cancel.getValue(), true);
                }
            }).create().show();
        }
    }

    @Override
    void Receive_OpenAppPreference() {
        // Opens the system app-details page directly, without touching the permission bookkeeping
        // used by the rationale flow.
        LaunchPermissionSettingPage();
    }

    @Override
    void Receive_RegistBatteryChangedEvent() {
        // Registered only once, on the activity; later calls do nothing until it is destroyed.
        if (mBatInfoReceiver == null) {
            mBatInfoReceiver = new BatteryInfoReceiver();
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
            // battery state right after registration and on every later change.
            m_activity.registerReceiver(mBatInfoReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
                                           int[] grantResults) {
        // Rationale requests always carry exactly one permission, so only index 0 is reported. An
        // interrupted request comes back with empty arrays and is reported as cancelled.
        if(m_permissionRationalCodes.contains(requestCode)){
            // The cast makes remove(Object) run instead of remove(int index). Without it, a
            // request code of 5 would remove the element at position 5 or throw, rather than
            // remove the value 5.
            m_permissionRationalCodes.remove((Integer)requestCode);
            if (grantResults.length == 0) {
                Send_OnRequestPermissionRational(requestCode, null, Defines.AndroidPermissionStatus.Cancel.getValue(), false);
                return;
            }
            Send_OnRequestPermissionRational(requestCode, permissions[0], grantResults[0],false);
        }
        else {
            // Plain requests are forwarded with the full arrays, so multi-permission requests keep
            // every result.
            Send_OnRequestPermission(requestCode, permissions, grantResults);
        }
    }

    /**
     * True only when getPackageInfo finds the package. Under newer Android package-visibility
     * rules, an installed package the app is not allowed to see also yields false.
     */
    public static boolean IsPackageInstalled(String packagename) {
        try {
            CISApplication.nativeImpl.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetIsPackageInstalled(String packageName) {
        return Ret_GetIsPackageInstalledRet(IsPackageInstalled(packageName));
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_CanOpenURL(String urlScheme) {
        // Resolves an ACTION_VIEW intent for the string. It is true only when some activity can
        // handle it, and false for null or empty input.
        Log("Receive_CanOpenURL: " + urlScheme);
        return Ret_CanOpenURLRet(CanOpenURL(urlScheme));
    }

    @Override
    void Receive_OpenURL(String url, HashMap<String, String> params, boolean bNewTask) {
        // 增加 url query params
        if(params != null && params.size() > 0){
            ArrayList<String> paramString = new ArrayList<>();
            for (HashMap.Entry<String, String> entry : params.entrySet()) {
                paramString.add(String.format("%s=%s", Uri.encode(entry.getKey()), Uri.encode(entry.getValue())));
            }
            url = url+(url.contains("?") ? "&" : "?")+TextUtils.join("&", paramString);
        }
        OpenURL(url, bNewTask);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_CheckPermission(String permission) {
        // Returns the raw PackageManager constant: 0 for PERMISSION_GRANTED, -1 for
        // PERMISSION_DENIED.
        int ret = ContextCompat.checkSelfPermission(m_app, permission);
        return Ret_CheckPermissionRet(ret);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_ShouldShowRequestPermissionRationale(String permission) {
        // False both when the permission was never requested and after "don't ask again", so
        // callers cannot tell those cases apart from this value alone.
        boolean b = ActivityCompat.shouldShowRequestPermissionRationale(m_activity, permission);
        return Ret_ShouldShowRequestPermissionRationaleRet(b);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetVersionCode() {
        String versionCode = null;
        try
        {
            // The version code is sent as a string. It is null if the package lookup fails. From
            // API 28 the long form also carries versionCodeMajor in its upper 32 bits, so a plain
            // versionCode of 42 gives "42".
            PackageInfo pi = getPackageManager().getPackageInfo(m_activity.getPackageName(), 0);
            // Version code is deprecated with API 28. Use getLongVersionCode() instead.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                versionCode = Long.toString(pi.getLongVersionCode());
            }else{
                versionCode = Integer.toString(pi.versionCode);
            }
            CISApplication.LogD(TAG, "VersionCode: "+ versionCode);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return Ret_GetVersionCodeRet(versionCode);

    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetAllowBackgroundIntent() {
        return Ret_GetAllowBackgroundIntentRet(GetAllowBackgroundIntent());
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetAppTargetSDKVersion() {
        return Ret_GetAppTargetSDKVersionRet(GetAppTargetSDKVersion());
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetBuildUUID() {
        return Ret_GetBuildUUIDRet(CIS_BUILD_UUID);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetIsVPNConnected() {
        boolean connected = GetVPNConnected();
        Log.d(TAG, "Receive_GetIsVPNConnected: " + connected);
        return Ret_GetIsVPNConnectedRet(connected);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetNetworkStatus() {
        if (m_networkManager == null) {
            // Before onCreate has built the manager, the status is reported as Unknown instead of
            // failing.
            return Ret_GetNetworkStatusRet(Defines.CISNetworkStatus.Unknown);
        }
        return Ret_GetNetworkStatusRet(m_networkManager.getNetworkStatus());
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetAndroidBuildConst() {
        // The same build properties that Receive_IsSimulator tests, apart from BRAND, so a caller
        // can apply its own emulator rules.
        HashMap<String, String> buildConst = new HashMap<>();
        buildConst.put("FINGERPRINT", Build.FINGERPRINT);
        buildConst.put("MODEL", Build.MODEL);
        buildConst.put("BOARD", Build.BOARD);
        buildConst.put("MANUFACTURER", Build.MANUFACTURER);
        buildConst.put("HOST", Build.HOST);
        buildConst.put("PRODUCT", Build.PRODUCT);
        buildConst.put("DEVICE", Build.DEVICE);
        return Ret_GetAndroidBuildConstRet(buildConst);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetIMEI() {
        APIResult apiRet =  null;
        // Without READ_PHONE_STATE, the result is a NoPermission error with code -1. Any exception
        // from the telephony call, such as a SecurityException on versions that limit device
        // identifiers, becomes an OperationFailed error carrying the exception message.
        if (CheckPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            try {
                String imei = null;
                TelephonyManager telephonyManager = (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
                // getImei exists from API 26. Older versions fall back to getDeviceId.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = telephonyManager.getImei();
                } else {
                    imei = telephonyManager.getDeviceId();
                }
                apiRet = APIResult.Success(imei);
            } catch (Exception e) {
                apiRet = APIResult.Error(Defines.APICommonError.OperationFailed.getValue(), e.getMessage(), 0);
            }
        } else {
            apiRet = APIResult.Error(Defines.APICommonError.NoPermission.getValue(), "permission not granted", -1);
        }

        return Ret_GetIMEIRet(apiRet);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetURLQueryRecords() {
        Log("[CISURLQuery]Pull up Receive_GetURLQueryRecords: ");
        // Every stored URL query record is logged before it is returned.
        for(String st : CISEntryActivity.urls){
            Log("[CISURLQuery] " + st);
        }

        // toArray() yields Object[], which cannot be cast to String[], so the records are copied
        // into a String[].
        Object[] records = CISEntryActivity.urls.toArray();
        return Ret_GetURLQueryRecordsRet(Arrays.copyOf(records, records.length, String[].class));
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetLocaleInfo() {
        return Ret_GetLocaleInfoRet(GetLocale());
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetOSVersionSDK() {
        return Ret_GetOSVersionSDKRet(GetOSVersionSDK());
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetOSVersionRelease() {
        return Ret_GetOSVersionReleaseRet(GetOSVersionRelease());
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_NativeIsSupport() {
        // Always true. Callers use it to detect that this native bridge is present.
        return Ret_NativeIsSupportRet(true);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetPasteBoardString() {
        ClipboardManager clipboard = (ClipboardManager) m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboard.hasPrimaryClip()) {
            return null;
        }
        // Only the first clip item is read. coerceToText turns URI or intent items into text as
        // well.
        String text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(m_activity.getApplicationContext()).toString();
        return Ret_GetPasteBoardStringRet(text);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_SetPasteBoardString(String text) {
        // Always reports success. The clip label is "data".
        APIResult apiRet = APIResult.Success();
        ClipboardManager clipboard = (ClipboardManager) m_activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("data", text));
        return Ret_SetPasteBoardStringRet(apiRet);
    }

    @Override
    void Receive_ShowAndroidToast(String msg, boolean isShort) {
        Toast.makeText(m_app, msg, (isShort) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    @Override
    void Receive_ShowToast(String title, String message) {
        if (m_activity == null) return;
        if (title != null && message != null) {
            // Despite its name, this shows an AlertDialog, not a toast. Nothing is shown unless
            // both title and message are non-null.
            new AlertDialog.Builder(m_activity).setTitle(title).setMessage(message).show();
        }
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_TestTransferClass(Defines.CISNativeDeviceInfo info) {
        // Echoes the received object straight back, so the caller can check that it survives the
        // transfer in both directions.
        return Ret_TestTransferClassRet(info);
    }

    @Override
    void Receive_StartToCrash() {
        m_activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Throws ArithmeticException on the UI thread. Unless an
                        // uncaught-exception handler intervenes, this crashes the app.
                        int a = 10 / 0;
                    }
                }
        );
    }

    @Override
    void Receive_StartVibration(long duration, float amplitude) {
        Vibrator v = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator get no callback, only a debug log line.
        if (!v.hasVibrator()) {
            CISApplication.LogD(TAG, "not support vibrator");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Duration is in milliseconds. On API 26 and above, createOneShot rejects a
            // non-positive duration with IllegalArgumentException.
            v.vibrate(duration);
        } else {
            // fixed amplitude; the requested amplitude is not applied
            v.vibrate(VibrationEffect.createOneShot(duration, 124));
        }
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetSDKDebugValue() {
        CISApplication.LogD(TAG, "-> Receive_GetSDKDebugValue");
        return Ret_GetSDKDebugValueRet(CISApplication.getSDKDbg());
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetAndroidID() {
        // The id is cached in memory, then persisted in preferences, so every later call returns
        // the same value. The first computation is a name-based UUID of the UTF-8 bytes of
        // ANDROID_ID, which gives the same UUID for the same raw id. If the raw id is missing or the
        // excluded value, null is returned and nothing is stored, so the next call tries again.
        if (android_id == null) {
            // The stored id lives in its own preferences file, separate from the shared
            // preferences used by the other handlers.
            SharedPreferences sp = m_activity.getSharedPreferences("cis_device_id.xml",Context.MODE_PRIVATE);
            String androidID = sp.getString("cis_android_id",null);
            if(androidID != null){
                android_id =androidID;
            }
            else {
                String rawID = Settings.Secure.getString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                try{
                    // widely shared ANDROID_ID value, not usable as a device id
                    if(rawID != null && !"9774d56d682e549c".equals(rawID)){
                        // "utf8" is an accepted charset alias. The checked
                        // UnsupportedEncodingException still has to be caught, and if it occurs
                        // android_id stays null.
                        UUID uuid=UUID.nameUUIDFromBytes(rawID.getBytes("utf8"));
                        android_id = uuid.toString();
                        // commit() writes synchronously. Its success result is ignored.
                        sp.edit().putString("cis_android_id",android_id).commit();
                    }
                    else {
                        android_id = null;
                    }
                }catch (UnsupportedEncodingException e){
                    CISApplication.LogE(TAG,e.toString());
                }

            }
        }
        return Ret_GetAndroidIDRet(android_id);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetMemoryInfo() {
        ActivityManager am = (ActivityManager) m_activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        // availMem, threshold and totalMem are copied in bytes. threshold is the level at which
        // the system considers memory low.
        am.getMemoryInfo(memInfo);

        Defines.CISNativeMemoryInfo memoryInfo = new Defines.CISNativeMemoryInfo();
        memoryInfo.availMem = memInfo.availMem;
        memoryInfo.threshold = memInfo.threshold;
        memoryInfo.totalMem = memInfo.totalMem;

        return Ret_GetMemoryInfoRet(APIResult.Success(memoryInfo));
    }

    /**
     * 獲取手機電流
     */
    @Override
    CISApiDispatcher.CISApiMessage Receive_GetBatteryInfo() {
        Defines.BatteryInfo batteryInfo = new Defines.BatteryInfo();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Looked up lazily and kept for later calls. Below API 21 the returned BatteryInfo
            // keeps its default values.
            if (batteryManager == null) {
                batteryManager = (BatteryManager) m_activity.getSystemService(Context.BATTERY_SERVICE);
            }
            /**
             * 电池瞬时电流
             */
            int current_now = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            /**
             * 电池平均电流
             */
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
            // BATTERY_PROPERTY_CURRENT_NOW is in microamperes. Its sign convention depends on the
            // device.
            batteryInfo.current_now = current_now;
        }
        return Ret_GetBatteryInfoRet(batteryInfo);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetRawAndroidID() {
        // Returns the unhashed, uncached ANDROID_ID through the same Ret_GetAndroidIDRet wrapper
        // that Receive_GetAndroidID uses.
        String rawID = Settings.Secure.getString(m_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Ret_GetAndroidIDRet(rawID);
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetRotationLockStatus() {
        try{
            // Returns 1 when auto-rotate is on and 0 when rotation is locked or the setting is
            // missing. -1 means the read threw.
            int ret = Settings.System.getInt(m_activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            return Ret_GetRotationLockStatusRet(ret);
        }
        catch (Exception e){
            CISApplication.LogE("CISNative", e);
            return Ret_GetRotationLockStatusRet(-1);
        }
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetDevToolStatus() {
       return Ret_GetDevToolStatusRet(CISApplication.getIsDevTool());
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetExternalStorageDirectory() {
        try {
            // Returns the path, or "" when the directory is null or the call throws.
            File file = Environment.getExternalStorageDirectory();
            if (file != null) {
                return Ret_GetExternalStorageDirectoryRet(file.getPath());
            }
        } catch (Exception e) {
            Log.e(TAG, "Receive_GetExternalStorageDirectory: ", e);
        }
        return Ret_GetExternalStorageDirectoryRet("");
    }

    @Override
    CISApiDispatcher.CISApiMessage Receive_GetPrimaryStorageVolumePath() {
        try {
            StorageManager mStorageManager = (StorageManager) m_app.getSystemService(Context.STORAGE_SERVICE);
            // Below API 24, or when the reflective call fails, the result is "". getPath is looked
            // up and called reflectively rather than directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageVolume primaryVolume = mStorageManager.getPrimaryStorageVolume();
                Method getPath = StorageVolume.class.getMethod("getPath");
                Object path = getPath.invoke(primaryVolume);
                return Ret_GetPrimaryStorageVolumePathRet((String) path);
            }
        } catch (Exception e) {
            Log.e(TAG, "Receive_GetPrimaryStorageVolumePath: ", e);
        }
        return Ret_GetPrimaryStorageVolumePathRet("");
    }

    /**
     *
     * @param bitmapPath 輸入圖片路徑
     * @param outputKiloByte 目標圖片大小(KB)
     * @return 壓縮結果
     */
    @Override
    CISApiDispatcher.CISApiMessage Receive_ImageCompress(String bitmapPath, long outputKiloByte) {
        // Always writes to the same file in the external cache directory, so each call overwrites
        // the previous output. The success result carries that path.
        String outputPath = m_activity.getExternalCacheDir().getAbsolutePath()+"/compress_output.jpg";
        if(CISImageCompress.compressImage(bitmapPath, outputPath, outputKiloByte, m_activity)){
            return Ret_ImageCompressRet(APIResult.Success(outputPath));
        }
        return Ret_ImageCompressRet(APIResult.Error(Defines.APICommonError.OperationFailed.getValue(), "compress iamge failed", 0));
    }

/*********************************************************************************************/
/********** Private helper*********************************************************************/
/*********************************************************************************************/
    private BatteryManager batteryManager = null;

    /**
     * Set when the rationale dialog opens the settings page and cleared by onActivityResumed after
     * it reports the result.
     */
    private boolean isSettingLaunched = false;


    /**
     * In-memory copy of the hashed Android id. Receive_GetAndroidID leaves it null when no usable
     * raw id exists, so later calls retry.
     */
    private String android_id;

    /**
     * Static, so the first instance's activity supplies the package manager for all instances.
     */
    private static PackageManager m_packageManager;


    private PackageManager getPackageManager(){
        // Lazily taken from m_activity, so the first call needs an activity.
        if (m_packageManager == null){
            m_packageManager = m_activity.getPackageManager();
        }
        return m_packageManager;
    }

    public boolean CheckPermissionGranted(String permission) {
        // Checked against the application context, so it works without a live activity.
        return ContextCompat.checkSelfPermission(m_app, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Defines.CISNativeLocaleInfo GetLocale() {
        // Example: a default locale zh_TW yields Language "zh", Country "TW" and Script "Hant".
        // DisplayName is localized in the default display locale.
        Locale locale = checkLocale(Locale.getDefault()); // 補齊部分語系無 script 的問題
        String country = locale.getCountry();
        String displayName = locale.getDisplayName();
        String language = locale.getLanguage();
        String variant = locale.getVariant();
        String script = locale.getScript();
        Defines.CISNativeLocaleInfo locInfo = new Defines.CISNativeLocaleInfo();
        locInfo.Country = country;
        locInfo.DisplayName = displayName;
        locInfo.Language = language;
        locInfo.Variant = variant;
        locInfo.Script = script;
        return locInfo;
    }

    public void GetAppSignature(){
        try {
            Signature[] s;
            // As of Android 9 (Pie), Signature is obtained from SigningInfo object.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final SigningInfo signingInfo = getPackageManager().getPackageInfo(
                        m_activity.getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES
                ).signingInfo;
                if (signingInfo.hasMultipleSigners()) {
                    s = signingInfo.getApkContentsSigners();
                } else {
                    s = signingInfo.getSigningCertificateHistory();
                }
            } else {
                s = getPackageManager().getPackageInfo(m_activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            for (Signature signature : s) {
                // toChars gives the encoded certificate as hex text. Both this log line and a
                // missing package, which the catch swallows, produce no result for the caller.
                CISApplication.LogD(TAG, "GetAppSignature: "+new String(signature.toChars()));
            }

        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    public int GetOSVersionSDK() {
        return Build.VERSION.SDK_INT;
    }

    public String GetOSVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public void LaunchPermissionSettingPage() {

        Intent localIntent = new Intent();
        // NEW_TASK is set because the intent may run outside the caller's task. The two version
        // branches between them cover every API level.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // Opens the app-details settings screen for this package, identified by a package:
            // URI.
            localIntent.setData(Uri.fromParts("package", m_app.getPackageName(), null));
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction("android.intent.action.VIEW");
            localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", m_app.getPackageName());
        }

        m_activity.startActivity(localIntent);
    }

    public int GetAppTargetSDKVersion() {
        ApplicationInfo info = m_app.getApplicationInfo();
        // The targetSdkVersion declared by the app, not the device's SDK level.
        return info.targetSdkVersion;
    }

    public boolean CanOpenURL(String urlScheme) {
        boolean result = false;
        if (urlScheme != null && !urlScheme.isEmpty())
        {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(urlScheme));
            ComponentName resolved =
                    i.resolveActivity(m_app.getApplicationContext().getPackageManager());
            result = resolved != null;
        }

        CISApplication.LogD(TAG, "canopenurl: "+result+" url:"+urlScheme);

        return result;
    }

    public void OpenURL(String urlScheme, boolean activityTask) {
        Intent sIntent = new Intent(Intent.ACTION_VIEW);


        sIntent.setData(Uri.parse(urlScheme));
        // The URL is resolved once and the resolved component is set explicitly, so no chooser
        // appears. When nothing resolves, the URL is only logged and not opened.
        ComponentName comp = sIntent.resolveActivity(m_app.getApplicationContext().getPackageManager());
        CISApplication.LogD(TAG, "openURL comp:"+comp);
        sIntent.setData(Uri.parse(urlScheme));
        if (comp != null)
        {

            sIntent.setComponent(comp);
            if (activityTask) {
                // setFlags replaces the intent's flags instead of adding to them. NEW_TASK is set
                // only when the caller asks for it.
                sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            m_activity.startActivity(sIntent);
        }
        else {
            CISApplication.LogD(TAG, "can't openURL:"+urlScheme);
        }

    }

    public static boolean isDeviceRooted() {
        // Evaluation short-circuits: the build-tag and file checks run first, and the
        // process-spawning check runs only when both are false.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    public boolean GetVPNConnected() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String ifaceName = "";
            // Returns true as soon as a checked name contains "tun", "ppp" or "pptp", for example
            // "tun0". A SocketException while listing interfaces yields false.
            for (NetworkInterface intf : interfaces) {
                if (intf.isUp()) {
                    ifaceName = intf.getName();
                }
                if (ifaceName.contains("tun") || ifaceName.contains("ppp") || ifaceName.contains("pptp")) {
                    return true;
                }
            }
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean GetAllowBackgroundIntent() {
        // Check if SDK supports background (minimum = 19)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) m_app
                    .getSystemService(Context.APP_OPS_SERVICE);

            // Check if not OEM restricted using reflection
            try {
                // Calls checkOpNoThrow reflectively with the op number 10021, this process's uid
                // and the package name. Only MODE_ALLOWED counts as allowed.
                int mode = (Integer) appOps
                        .getClass()
                        .getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class)
                        .invoke(appOps, 10021,
                                android.os.Process.myUid(), m_app.getPackageName());
                CISApplication.Log(TAG, "GetAllowBackgroundIntent:"+(mode == AppOpsManager.MODE_ALLOWED));
                return mode == AppOpsManager.MODE_ALLOWED;

            } catch (Exception e) {
                Log.e(TAG, "GetAllowBackgroundIntent not support:"+ e);
                // When the method or op is unavailable, the reflective call throws, and the result
                // defaults to allowed. API levels below 19 also report allowed.
                return true;
            }
        } else {
            return true;
        }
    }

    public int GetUIDFromPkgName(String packageName){
        try {
            // Returns the package's uid, or 0 when the package is not found.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return ai.uid;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            CISApplication.LogD(TAG,"getBuildConfigValue: "+ context.getPackageName() + ".BuildConfig");
            // Loads the class named "<packageName>.BuildConfig" and reads a public static field.
            // For example, "DEBUG" gives a Boolean. Any failure, such as a missing class or field,
            // is logged and yields null.
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        } catch (Exception e) {
            CISApplication.Log(TAG, String.format("GetBuildConfig Failed:%s", fieldName));
        }
        return null;
    }

}
