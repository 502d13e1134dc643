/*
 * Hosts the startup and event-forwarding logic for a set of pluggable SDK classes listed in a
 * bundled config asset. A host Application is expected to call attachBaseContext, then onCreate,
 * then onTerminate and onConfigurationChanged, passing itself in each time. attachBaseContext
 * decodes the asset into a config map and a per-package SDK map, then creates the SDKs that need
 * the base context. onCreate creates the rest, adds a CISNative instance and registers an activity
 * lifecycle listener. That listener and the static onMainActivity* methods then forward events to
 * every entry in mSDKs. The static DevTool flags gate verbose logging and are persisted in shared
 * preferences.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.gallaria.cisframework.protocol.SocialProtocol;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance that getInstance returns must be the same one that receives attachBaseContext and
 * onCreate, because the static helpers read config through mApplication rather than through this.
 */
public class CISApplication {
    /**
     * Set by getInstance; GetConfigData and getSDKObject read the maps of this instance.
     */
    public static CISApplication mApplication;
    /**
     * Loaded in attachBaseContext from mainActivityName, or taken from the first matching activity
     * in onActivityCreated if loading failed.
     */
    public static Class<?> mainActivityClass;
    public static String mainActivityName;
    private static Class cls_xcrash;
    /**
     * Created in onCreate; it is added to mSDKs and registered with CISApiDispatcher, and
     * ShowDevInfo needs it for its toast.
     */
    public static CISNative nativeImpl;
    /**
     * Top-level "config" entries from the asset, keyed by name; a value that getString rejects is
     * stored as null.
     */
    public HashMap<String, String> mConfig;
    public static SocialProtocol socialImpl;

    // ====== Private
    public List<ICIScustomSDK> mSDKs;

    /**
     * Maps each SDK's "package" class name to its whole JSON entry; a repeated package name keeps
     * only the last entry.
     */
    private HashMap<String, JSONObject> mSDKdata;
    private static Gson gson = new Gson();
    /**
     * Process-wide string store with no synchronization; getGlobalData returns null for absent
     * keys.
     */
    public static HashMap<String, String> globalData = new HashMap<>();

    private static Application app;
    /**
     * Created in onCreate and registered with the Application, so activity events start flowing
     * only after onCreate.
     */
    private static CISActivityLifecycleCallbacks mActivityLifecycleCallbacks;

    public static String LOG_TAG = "CISFramework";

    /**
     * Public key names for referral values; nothing in this class reads or writes them.
     */
    public static final String KEY_NATIVE_REFERRAL_ID = "cis.native.data.referral_id";
    public static final String KEY_NATIVE_REFERRAL_CODE = "cis.native.data.referral_code";

    // ===== DevTool
    public static boolean s_devTool = false;
    /**
     * Gates every two-argument LogD call; it is set from the "autobuild-nativelog" config value or
     * from saved DevTool settings.
     */
    private static boolean s_logVerb = false;
    private static boolean s_sdkDbg = false;
    /**
     * When true, LoadDevToolSettings restores the other DevTool values at startup and
     * onActivityCreated shows the dev info toast.
     */
    private static boolean s_autoDbg = false;
    private static String s_devenv = null;
    /**
     * Starts as SENSOR, so getIsDefaultPortrait returns false until onActivityCreated has read
     * "android-orientation".
     */
    private static int s_orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    /**
     * Cached lazily by getSharedPrefernce; it stays null until first use.
     */
    private static SharedPreferences s_sharedPref;

    private static final String KEY_PRIVACY_GRANTED = "privacy.granted";
    private static final String KEY_SDK_DBG = "sdkdbg";
    private static final String KEY_LOGVERB = "logverb";
    private static final String KEY_AUTODBG = "autodbg";
    private static final String KEY_DEVENV = "devenv";

    /**
     * Debug log that is dropped unless s_logVerb is on; tags get a "CIS-" prefix.
     */
    public static void LogD(String tag, String text) {
        if (s_logVerb == false)
            return;

        Log.d("CIS-" + tag, text);
    }

    /**
     * Same as LogD, but force set to true logs even when verbose logging is off.
     */
    public static void LogD(String tag, String text, boolean force) {
        if (force == false && s_logVerb == false)
            return;

        Log.d("CIS-" + tag, text);
    }

    /**
     * Always logs, whatever the DevTool flags say.
     */
    public static void Log(String tag, String text) {
        Log.d("CIS-" + tag, text);
    }

    /**
     * Logs only e.toString(), without the stack trace, under a "[CIS]" tag prefix, unlike the
     * other log helpers.
     */
    public static void LogE(String tag, Exception e) {
        Log.e("[CIS]" + tag, e.toString());
    }

    public static void LogE(String tag, String text) {
        Log.e("CIS-" + tag, text);
    }

    /**
     * Passes the throwable to Log.e, so the stack trace is written too.
     */
    public static void LogE(String tag, String text, Throwable e) {
        Log.e("CIS-" + tag, text, e);
    }

    /**
     * Null until attachBaseContext has run.
     */
    public static Application getApplication() {
        return app;
    }

    /**
     * Serializes any object with the shared Gson instance.
     */
    public static String JSONEncode(Object obj) {
        return gson.toJson(obj);
    }

    // ======= private methods ===========
    private void ParseUUID(Application app) {
        // Copies the CIS_BUILD_UUID build-config value into CISNative when present; a non-String
        // value would throw a ClassCastException at the cast.
        Object uuid = CISNative.getBuildConfigValue(app, "CIS_BUILD_UUID");
        if (uuid != null) {
            String uuid_str = (String) uuid;
            CISApplication.Log(CISApplication.LOG_TAG, "CIS_BUILD_UUID: " + uuid_str);
            CISNative.CIS_BUILD_UUID = uuid_str;
        }
    }

    /**
     * Reads the "CISFrameworkData" asset, transforms it, and fills mConfig and mSDKdata; it
     * returns the transformed text, or null if the asset can't be read.
     */
    private String LoadConfigData(Application app, Context base) {
        InputStream in;
        String data = null;
        try {
            in = app.getAssets().open("CISFrameworkData");
            // The whole asset is read in one call, sized by available().
            int len = in.available();
            byte[] buffer = new byte[len];
            in.read(buffer);
            in.close();
            data = new String(buffer);

            CISApplication.LogD(CISApplication.LOG_TAG, data);
            // The raw asset text goes through RC4.Encrypt keyed with this package name, and the
            // result must be JSON with a "config" object and an "sdk" array.
            data = RC4.Encrypt(data, base.getPackageName());
            CISApplication.LogD(CISApplication.LOG_TAG, data);

            // Both maps are created before parsing, so a JSON error leaves them present but
            // possibly partly filled; an IOException above leaves them null.
            mSDKdata = new HashMap<>();
            mConfig = new HashMap<>();
            try {
                // A parse error anywhere here stops the rest of the parsing, so an error in "sdk"
                // leaves mConfig filled but mSDKdata empty or partial.
                JSONObject json = new JSONObject(data);
                JSONObject config = json.getJSONObject("config");
                Iterator<String> keys = config.keys();
                String cvalue = null;
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        cvalue = config.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cvalue = null;
                    }
                    mConfig.put(key, cvalue);
                }

                JSONArray sdkArray = json.getJSONArray("sdk");
                for (int i = 0; i < sdkArray.length(); ++i) {
                    JSONObject sdk = sdkArray.getJSONObject(i);
                    if (sdk != null) {
                        // The "data" object is only logged here; GetConfigData(sdk_package, key)
                        // reads it later.
                        if (sdk.isNull("data") == false) {
                            JSONObject cdata = sdk.getJSONObject("data");
                            CISApplication.LogD(CISApplication.LOG_TAG, cdata.toString());
                        }
                        // The package name must be a loadable class name, because
                        // attachBaseContext and onCreate pass it to loadClass.
                        String p = sdk.getString("package");
                        mSDKdata.put(p, sdk);
                        LogD(LOG_TAG, "add sdk " + p);
                    }
                }

            } catch (JSONException e) {
                CISApplication.LogE(CISApplication.LOG_TAG, "json parse exception:" + e.getMessage());
            }

        } catch (IOException e) {
            CISApplication.LogE(CISApplication.LOG_TAG, "load data exception: " + e.getMessage());
        }

        Log.d(CISApplication.LOG_TAG, "Load data done!");

        // The caller only logs this value.
        return data;
    }

    /**
     * Must run before onCreate: it loads the config, sets the static app reference and, in the
     * main process, creates and calls every SDK that implements ICISAttachBaseContext.
     */
    public void attachBaseContext(Application app, Context base) {
        Log.d(CISApplication.LOG_TAG, "attachBaseContext");
        CISApplication.app = app;
        CISApplication.Log(CISApplication.LOG_TAG, "=====Entry=====");
        // GetConfigData reads mApplication, so this instance must already be mApplication for the
        // config lookups below to find anything.
        String nativeData = LoadConfigData(app, base);

        // enable native log?
        String nativeLog = GetConfigData("autobuild-nativelog");
        // Only the exact lowercase string "true" turns on verbose logging.
        if (nativeLog != null) {
            if (nativeLog.equals("true")) {
                CISApplication.s_logVerb = true;
                CISApplication.Log(CISApplication.LOG_TAG, "logVerb");
            }
        }

        if (CISApplication.s_logVerb == true)
            CISApplication.LogD(CISApplication.LOG_TAG, "NativeData:" + nativeData);

        // check multi dex support
        nativeData = GetConfigData("autobuild-MultiDex");
        // The comparison is case-sensitive and expects "True" with a capital T, unlike the "true"
        // used for native logging.
        if (nativeData != null) {
            if (nativeData.equals("True")) {
                MultiDex.install(app);
                CISApplication.Log(CISApplication.LOG_TAG, "install multidex");
            }
        }

        // get mainactivity
        String packagename = base.getPackageName();
        // The main activity name is fixed here; all lifecycle forwarding matches activities
        // against this class name.
        mainActivityName = "com.gallaria.cisframework.CISActivity";

        CISApplication.Log(CISApplication.LOG_TAG, "packagename :" + packagename);
        CISApplication.Log(CISApplication.LOG_TAG, "main activity classname:" + mainActivityName);
        // Loading this class now lets InitXCrash pass it to the optional class in secondary
        // processes.
        ClassLoader cl = app.getClassLoader();
        if (mainActivityClass == null) {
            try {
                mainActivityClass = cl.loadClass(mainActivityName);
                CISApplication.Log(CISApplication.LOG_TAG, "main activity class:" + mainActivityClass.toString());
            } catch (Exception e) {
                CISApplication.LogE(CISApplication.LOG_TAG, "main activity class load fail");
            }
        }

        // A fresh list on every call; in a secondary process it stays empty until onCreate adds
        // the multi-process SDKs.
        mSDKs = new ArrayList<ICIScustomSDK>();
        // In a non-main process only the optional InitXCrash step runs; no SDK gets
        // attachBaseContext there.
        boolean main = isMainProcess(base);
        if (main == false) {
            InitXCrash(base);
            return;
        }

        if (mSDKdata != null) {
            for (String p : mSDKdata.keySet()) {
                JSONObject data = mSDKdata.get(p);

                try {
                    if (data == null) {
                        LogE(LOG_TAG, "get sdkerror " + p);
                    }

                    // An entry whose "instancing" is missing or not a boolean is skipped through
                    // the catch below.
                    boolean instancing = data.getBoolean("instancing");
                    if (instancing == false) {
                        CISApplication.Log(CISApplication.LOG_TAG, "skip instancing " + p);
                        continue;
                    }

                } catch (Exception e) {
                    LogE(LOG_TAG, "get instancing error " + e);
                    continue;
                }

                try {
                    // A class that fails to load throws, which is logged by the outer catch, and
                    // that SDK is skipped.
                    Class scls = cl.loadClass(p);
                    if (scls == null) {
                        CISApplication.LogE(CISApplication.LOG_TAG, "sdk class not found:" + p);
                        continue;
                    }

                    // getInterfaces lists only interfaces declared directly on this class, so one
                    // inherited from a superclass is not found here.
                    Class<?>[] interfaces = scls.getInterfaces();
                    boolean found = false;
                    for (int i = 0, len = interfaces.length; i < len; ++i) {
                        Class<?> item = interfaces[i];
                        if (item == ICISAttachBaseContext.class) {
                            found = true;
                            break;
                        }
                    }

                    // The new instance is cast to ICIScustomSDK; a class that lacks that interface
                    // throws and is logged, and the list is not changed.
                    if (found) {
                        Object sdk = scls.newInstance();
                        LogD(LOG_TAG, "create sdk success:" + p);

                        ICIScustomSDK scs = (ICIScustomSDK) sdk;
                        this.mSDKs.add(scs);
                    }
                } catch (Exception e) {
                    CISApplication.LogE(CISApplication.LOG_TAG, "create sdk: " + p + " error:" + e.getMessage() + " " + e.getStackTrace());
                }
            }
        }

        // ----------- normal sdk stuff -------------------
        // call attachBaseContext
        for (ICIScustomSDK sdk : mSDKs) {
            CISApplication.LogD(CISApplication.LOG_TAG, "call attachBaseContext " + sdk.getClass().getName());
            try {
                // CISCustomSDK is tried before the plain interface, so an SDK matching both gets a
                // single call.
                if (sdk instanceof CISCustomSDK)
                    ((CISCustomSDK) sdk).attachBaseContext(app, base);
                else if (sdk instanceof ICISAttachBaseContext)
                    ((ICISAttachBaseContext) sdk).attachBaseContext(app, base);
            } catch (Exception e) {
                CISApplication.LogE(CISApplication.LOG_TAG, "call attachBaseContext exception:" + e.getMessage());
            }
        }
    }

    /**
     * Runs after attachBaseContext; it creates the SDKs not made there, appends CISNative last,
     * calls onCreate on all of them, then registers the activity lifecycle listener.
     */
    public void onCreate(Application app) {
        Log.d(CISApplication.LOG_TAG, "onCraete");

        // Reads CIS_BUILD_UUID before any SDK onCreate runs.
        ParseUUID(app);

        boolean isMainProcess = isMainProcess(app.getApplicationContext());
        // Saved DevTool settings are applied here, so they can override the s_logVerb value set
        // from config in attachBaseContext.
        LoadDevToolSettings();

        if (isMainProcess) {
            // Uses mApplication, which throws if getInstance was never called.
            LogD("ConfigData", gson.toJson(mApplication.mConfig));

            CISUnitTest.Init();
        }

        // Collects the SDKs whose onCreateInAllProcesses should run, in the main process and in
        // secondary ones alike.
        ArrayList<ICISMutltiProcessSDK> multiprocessSDK = new ArrayList<>();

        // instantiate sdks
        ClassLoader cl = app.getClassLoader();
        if (mSDKdata != null) {
            for (String p : mSDKdata.keySet()) {
                JSONObject data = mSDKdata.get(p);

                try {
                    if (data == null) {
                        LogE(LOG_TAG, "get sdkerror " + p);
                    }

                    // Same instancing filter as in attachBaseContext.
                    boolean instancing = data.getBoolean("instancing");
                    if (instancing == false) {
                        CISApplication.Log(CISApplication.LOG_TAG, "skip instancing " + p);
                        continue;
                    }

                } catch (Exception e) {
                    LogE(LOG_TAG, "get instancing error " + e);
                    continue;
                }


                try {
                    Class scls = cl.loadClass(p);
                    if (scls == null) {
                        CISApplication.LogE(CISApplication.LOG_TAG, "sdk class not found:" + p);
                        continue;
                    }

                    boolean multiProcess = false;
                    boolean attachContext = false;
                    // check if interface ICISMutltiProcessSDK implemented
                    Class<?>[] interfaces = scls.getInterfaces();
                    // Scans only the interfaces declared directly on the class, as in
                    // attachBaseContext.
                    for (int i = 0, len = interfaces.length; i < len; ++i) {
                        Class<?> item = interfaces[i];
                        if (item == ICISMutltiProcessSDK.class)
                            multiProcess = true;
                        else if (item == ICISAttachBaseContext.class)
                            attachContext = true;
                    }

                    // Ordinary SDKs exist only in the main process; those that also implement
                    // ICISAttachBaseContext are not created again here, because attachBaseContext
                    // already added them.
                    if (multiProcess == false) {
                        if (isMainProcess == false) {
                            continue;
                        }

                        if (attachContext == false) {
                            Object sdk = scls.newInstance();
                            LogD(LOG_TAG, "create sdk success:" + p);
                            this.mSDKs.add((ICIScustomSDK) sdk);

                        } else {
                            LogE(LOG_TAG, "create sdk success failed(not impl interface):" + p);
                        }

                        continue;
                    }

                    // In the main process attachBaseContext has already created an attach-context SDK.
                    Object sdk = null;
                    // A multi-process SDK that also takes the base context is reused if
                    // attachBaseContext made it, so each class has one instance; in a secondary
                    // process mSDKs is empty and a new one is made.
                    for (ICIScustomSDK created : mSDKs) {
                        if (attachContext && created.getClass() == scls) sdk = created;
                    }
                    if (sdk == null) {
                        sdk = scls.newInstance();
                        mSDKs.add((ICIScustomSDK) sdk);
                    }
                    // The cast throws for an object that lacks ICISMutltiProcessSDK; the catch
                    // logs it and skips the entry.
                    multiprocessSDK.add((ICISMutltiProcessSDK) sdk);
                    CISApplication.Log(CISApplication.LOG_TAG, "create multi process sdk success:" + p);

                } catch (Exception e) {
                    CISApplication.LogE(CISApplication.LOG_TAG, "create sdk: " + p + " error:" + e.getMessage() + " " + e.getStackTrace());
                }
            }
        } else {
            CISApplication.LogE(CISApplication.LOG_TAG, "no sdk data");
        }

        // Regist internal API protocols
        nativeImpl = new CISNative();

        // add to sdk list
        mSDKs.add(nativeImpl);

        // Routes calls for CISNative.PROTOCOL to nativeImpl, and calls for the verifier's protocol
        // to a new CISProtocolVerify.
        CISApiDispatcher.RegistReceiver(CISNative.PROTOCOL, nativeImpl);
        CISProtocolVerify vfy = new CISProtocolVerify();
        CISApiDispatcher.RegistReceiver(CISProtocolVerify.PROTOCOL, vfy);

        // ----------- normal sdk stuff -------------------
        // call onCreate
        for (ICIScustomSDK sdk : mSDKs) {
            CISApplication.LogD(CISApplication.LOG_TAG, "call onCreate " + sdk.getClass().getName());
            try {
                // SDKs get onCreate in list order: those from attachBaseContext first, then the
                // ones created here, then CISNative; one failure is logged and does not stop the
                // rest.
                sdk.onCreate(app);
            } catch (Exception e) {
                CISApplication.LogE(CISApplication.LOG_TAG, "call oncrate exception:" + e.getMessage());
            }
        }

        // call multi process
        CISApplication.Log(CISApplication.LOG_TAG, "Call onCreateInAllProcess");
        // Only SDKs that also implement ICIScustomSDK1 receive onCreateInAllProcesses, with a flag
        // saying whether this is the main process.
        for (ICISMutltiProcessSDK sdk : multiprocessSDK) {
            if (sdk instanceof ICIScustomSDK1) {
                try {
                    ((ICIScustomSDK1) sdk).onCreateInAllProcesses(app, isMainProcess);
                } catch (Exception e) {
                    CISApplication.LogE(CISApplication.LOG_TAG, "call onCreateInAllProcesses exception:" + e.getMessage());
                }
            }
        }

        // The callbacks are an inner instance and read this object's mSDKs, so SDKs added later
        // are still notified.
        mActivityLifecycleCallbacks = new CISActivityLifecycleCallbacks(mainActivityName);
        app.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    /**
     * Restores logverb, sdkdbg and devenv only when the saved autodbg flag is true; otherwise just
     * s_autoDbg is read and the rest keep their defaults.
     */
    protected static void LoadDevToolSettings() {
        SharedPreferences sp = getSharedPrefernce();

        s_autoDbg = sp.getBoolean(KEY_AUTODBG, false);
        if (s_autoDbg) {
            s_logVerb = sp.getBoolean(KEY_LOGVERB, false);
            s_sdkDbg = sp.getBoolean(KEY_SDK_DBG, false);
            s_devenv = sp.getString(KEY_DEVENV, null);

            s_devTool = true;
        }
    }

    /**
     * Builds a summary of the DevTool flags, for example "sdkdbg:true \n logverb:false \n
     * autodbg:true \n devenv:null", logs it and shows it as a toast through nativeImpl.
     */
    protected static void ShowDevInfo() {
        String dev_info = String.format("%s:%s \n %s:%s \n %s:%s \n devenv:%s",
                KEY_SDK_DBG, s_sdkDbg,
                KEY_LOGVERB, s_logVerb,
                KEY_AUTODBG, s_autoDbg,
                s_devenv);

        CISApplication.LogD(CISApplication.LOG_TAG, dev_info);
        // nativeImpl is created in onCreate, so this must not run before then.
        nativeImpl.Receive_ShowToast("DevTool", dev_info);
    }

    /**
     * Applies query parameters from a devtoolui link, saves them, and shows the result.
     */
    protected static void ProcessDevTool(Uri uri) {
        Set<String> params_name = uri.getQueryParameterNames();
        String value;
        // Any devtoolui link marks DevTool mode for this run, even with no parameters.
        s_devTool = true;

        Boolean autoDbgToggle = !s_autoDbg;

        // A flag changes only when its parameter is present, and anything other than "true" turns
        // it off; for example "?logverb=1" sets s_logVerb to false.
        if (params_name.contains(KEY_SDK_DBG)) {
            value = uri.getQueryParameter(KEY_SDK_DBG);
            s_sdkDbg = value != null && value.equals("true");
        }

        if (params_name.contains(KEY_LOGVERB)) {
            value = uri.getQueryParameter(KEY_LOGVERB);
            s_logVerb = value != null && value.equals("true");
        }

        if (params_name.contains(KEY_AUTODBG)) {
            value = uri.getQueryParameter(KEY_AUTODBG);
            s_autoDbg = value != null && value.equals("true");
        }

        // devenv is cleared when the parameter is missing, unlike the boolean flags, which keep
        // their old values.
        if (params_name.contains(KEY_DEVENV)) {
            s_devenv = uri.getQueryParameter(KEY_DEVENV);
        } else {
            s_devenv = null;
        }

        // All four values are saved together, so the next startup's LoadDevToolSettings sees them
        // if autodbg is true.
        SharedPreferences.Editor editor = getSharedPrefernce().edit();
        editor.putBoolean(KEY_AUTODBG, s_autoDbg);
        editor.putBoolean(KEY_LOGVERB, s_logVerb);
        editor.putBoolean(KEY_SDK_DBG, s_sdkDbg);
        editor.putString(KEY_DEVENV, s_devenv);
        editor.apply();

        ShowDevInfo();
    }


    /**
     * Entry point for incoming URL strings; only a link whose host is "devtoolui" has an effect,
     * and any other host is ignored.
     */
    protected static void HandleURLQuery(String url_str) {
        if (url_str == null)
            return;

        if (url_str.equals(""))
            return;

        Uri uri = Uri.parse(url_str);

        LogD(LOG_TAG, uri.toString());

        if (uri == null) {
            return;
        }

        String host = uri.getHost();
        if (host == null)
            return;

        if (host.equals("devtoolui")) {
            ProcessDevTool(uri);
        }
    }

    // ====== Broadcaster ========
    public static void onMainActivityNewIntent(Activity act, Intent intent) {
        // register XCrash
        RegisterXCrash(act, intent);

        // The RegisterXCrash call above can react to a "shortcut" extra in this new intent; then
        // the intent goes only to SDKs that extend CISCustomSDK.
        for (ICIScustomSDK scs : CISApplication.getInstance().mSDKs) {
            if (scs instanceof CISCustomSDK) {
                ((CISCustomSDK) scs).onActivityNewIntent(act, intent);
            }
        }
    }

    /**
     * Each SDK gets one onActivityResult call, picked in this order: the Extend interface, then
     * ICIScustomSDK1, then CISCustomSDK, which is the only variant that also gets the activity.
     */
    public static void onMainActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        for (ICIScustomSDK scs : CISApplication.getInstance().mSDKs) {
            if (scs instanceof ICISCustomSDKExtend_OnActivityResult) {
                ((ICISCustomSDKExtend_OnActivityResult) scs).onActivityResult(requestCode, resultCode, data);
            } else if (scs instanceof ICIScustomSDK1) {
                ((ICIScustomSDK1) scs).onActivityResult(requestCode, resultCode, data);
            } else if (scs instanceof CISCustomSDK) {
                ((CISCustomSDK) scs).onActivityResult(act, requestCode, resultCode, data);
            }
        }
    }

    /**
     * This and the following forwarders reach only SDKs that extend CISCustomSDK; other SDK types
     * get nothing.
     */
    public static void onMainActivityWindowFocusChanged(Activity act, boolean changed) {
        for (ICIScustomSDK scs : CISApplication.getInstance().mSDKs) {
            if (scs instanceof CISCustomSDK) {
                ((CISCustomSDK) scs).onWindowFocusChanged(act, changed);
            }
        }
    }

    public static void onMainActivityConfigurationChanged(Activity act, Configuration config) {
        for (ICIScustomSDK scs : CISApplication.getInstance().mSDKs) {
            if (scs instanceof CISCustomSDK) {
                ((CISCustomSDK) scs).onActivityConfigurationChanged(act, config);
            }
        }
    }

    public static void onMainActivityRestart(Activity act) {
        for (ICIScustomSDK scs : CISApplication.getInstance().mSDKs) {
            if (scs instanceof CISCustomSDK) {
                ((CISCustomSDK) scs).onActivityRestart(act);
            }
        }
    }

    public static void onMainActivityBackPressed(Activity act) {
        for (ICIScustomSDK scs : CISApplication.getInstance().mSDKs) {
            if (scs instanceof CISCustomSDK) {
                ((CISCustomSDK) scs).onBackPressed(act);
            }
        }
    }

    public static void onMainActivityDestroy(Activity act) {
        for (ICIScustomSDK scs : CISApplication.getInstance().mSDKs) {
            if (scs instanceof CISCustomSDK) {
                ((CISCustomSDK) scs).onActivityDestroyed(act);
            }
        }
    }


    /**
     * The permission arrays are passed on as received, to each CISCustomSDK in list order.
     */
    public static void onMainActivityRequestPermissionsResult(Activity act, int requestCode,
            String[] permissions, int[] grantResults){
        for (ICIScustomSDK scs : CISApplication.getInstance().mSDKs) {
            if (scs instanceof CISCustomSDK) {
                ((CISCustomSDK) scs).onRequestPermissionsResult(act, requestCode, permissions, grantResults);
            }
        }
    }


    // ====== Static helpers
    public static SharedPreferences getSharedPrefernce() {
        // Needs the static app reference from attachBaseContext; the "ciscfg" file is opened once
        // and cached.
        if (s_sharedPref == null) {
            s_sharedPref = app.getSharedPreferences("ciscfg", Context.MODE_PRIVATE);
        }

        return s_sharedPref;
    }

    /**
     * Does nothing outside the main process, or if attachBaseContext never ran and mSDKs is null.
     */
    public void onTerminate(Application app) {
        boolean ismain = isMainProcess(app);
        if (ismain == false)
            return;

        // ----------- normal sdk stuff -------------------
        // call onTerminate
        if (mSDKs == null)
            return;

        for (ICIScustomSDK sdk : mSDKs) {
            CISApplication.LogD(CISApplication.LOG_TAG, "call onTerminate " + sdk.getClass().getName());
            try {
                // Only CISCustomSDK subclasses get onTerminate; a thrown exception is logged and
                // the loop goes on.
                if (sdk instanceof CISCustomSDK)
                    ((CISCustomSDK) sdk).onTerminate(app);
            } catch (Exception e) {
                CISApplication.LogE(CISApplication.LOG_TAG, "call onTerminate exception:" + e.getMessage());
            }
        }
    }


    /**
     * Same filters as onTerminate: main process only, and only CISCustomSDK subclasses.
     */
    public void onConfigurationChanged(Application application, Configuration config) {
        boolean ismain = isMainProcess(application);
        if (ismain == false)
            return;

        // ----------- normal sdk stuff -------------------
        // call onConfigurationChanged
        if (mSDKs == null)
            return;

        for (ICIScustomSDK sdk : mSDKs) {
            CISApplication.LogD(CISApplication.LOG_TAG, "call onConfigurationChanged " + sdk.getClass().getName());
            try {
                if (sdk instanceof CISCustomSDK)
                    ((CISCustomSDK) sdk).onConfigurationChanged(application, config);
            } catch (Exception e) {
                CISApplication.LogE(CISApplication.LOG_TAG, "call onConfigurationChanged exception:" + e.getMessage());
            }
        }
    }

    /**
     * True when called on the thread that owns the main Looper.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * The main process is the one whose process name equals the package name; a secondary process
     * such as "pkg:remote" gives false.
     */
    public boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName(context));
    }

    /**
     * Finds the current process name by the best method the platform offers, in three steps.
     */
    public static String getProcessName(Context context) {
        // From API 28 the public Application.getProcessName is used directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            // Before API 28 the name is read by reflection from the hidden ActivityThread; any
            // failure falls through to the process-list lookup.
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false, context.getClassLoader());
            // From API 18 a static currentProcessName method is used; older versions fetch the
            // current ActivityThread and call its getProcessName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Method packageName = activityThread.getDeclaredMethod("currentProcessName");
                packageName.setAccessible(true);
                Object result = packageName.invoke(null);
                if (result instanceof String) {
                    return (String) result;
                }
            } else {
                Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
                currentActivityThread.setAccessible(true);
                Method getProcessName = activityThread.getDeclaredMethod("getProcessName");
                getProcessName.setAccessible(true);
                Object result = getProcessName.invoke(currentActivityThread.invoke(null));
                if (result instanceof String) {
                    return (String) result;
                }
            }
        } catch (Throwable t) {
            Log.d(CISApplication.LOG_TAG, "Unable to check ActivityThread for processName", t);
        }

        // Fallback: finds this pid among the running app processes.
        int id = getProcessId();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses;
        if (manager != null) {
            runningAppProcesses = manager.getRunningAppProcesses();
            if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                    if (processInfo.pid == id) {
                        return processInfo.processName;
                    }
                }
            }
        }
        // An empty string is returned when no method works, so isMainProcess then reports false.
        return "";
    }

    public static int getProcessId() {
        return android.os.Process.myPid();
    }

    // ======== get data =======
    public static String getGlobalData(String key) {
        // Returns null both for an absent key and for a key stored with a null value.
        LogD(LOG_TAG, "get globalData " + key);
        if (globalData.containsKey(key)) {
            return globalData.get(key);
        }

        return null;
    }

    public static void setGlobalData(String key, String value) {
        LogD(LOG_TAG, "set globalData " + key + " val:" + value);
        globalData.put(key, value);
    }

    /**
     * Returns the full JSON entry for an SDK package name from the config asset, or null; it
     * throws if mApplication is null.
     */
    public static Object getSDKObject(String sdk_classname) {
        CISApplication app = mApplication;
        HashMap<String, JSONObject> sdkData = app.mSDKdata;
        if (sdkData == null)
            return null;

        if (sdkData.containsKey(sdk_classname)) {
            return sdkData.get(sdk_classname);
        }

        return null;
    }

    // ==== get internal data ===
    public static boolean getLogVerb() {
        return s_logVerb;
    }

    public static boolean getSDKDbg() {
        return s_sdkDbg;
    }

    public static boolean getIsDevTool() {
        return s_devTool;
    }

    /**
     * Reads the "privacy.granted" flag through CISNative's shared-preference helper.
     */
    public static boolean getPrivacyGranted() {
        return CISNative.SharedPrefGetBool(KEY_PRIVACY_GRANTED);
    }

    public static boolean getIsDefaultPortrait() {
        CISApplication.Log(CISApplication.LOG_TAG, "get getOrientation:" + s_orientation);

        // True only after onActivityCreated has set PORTRAIT; LANDSCAPE and the initial SENSOR
        // value both give false.
        return s_orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }


    /**
     * Looks up a top-level config value; it returns null when no instance exists or the key is
     * absent, and also when the stored value itself is null.
     */
    public static String GetConfigData(String key) {
        CISApplication app = mApplication;
        if (app == null) {
            LogE(CISApplication.LOG_TAG, "get config error: app is null");
            return null;
        }

        // mConfig is null if the config asset could not be read, so this lookup would then throw.
        if (app.mConfig.containsKey(key) == false) {
            LogE(CISApplication.LOG_TAG, "get config error: " + key + " data not found");
            return null;
        }

        return CISApplication.mApplication.mConfig.get(key);
    }

    /**
     * Looks up a key inside the "data" object of one SDK's config entry.
     */
    public static String GetConfigData(String sdk_package, String key) {
        CISApplication app = mApplication;
        if (app == null) {
            LogE(CISApplication.LOG_TAG, "get config error: app is null");
            return null;
        }

        if (app.mSDKdata.containsKey(sdk_package) == false) {
            LogE(CISApplication.LOG_TAG, "get config error: " + sdk_package + " data not found");
            return null;
        }

        try {
            // An entry with no "data" object throws here and is caught below, so the result is
            // null.
            JSONObject data = CISApplication.mApplication.mSDKdata.get(sdk_package).getJSONObject("data");

            if (data.has(key) == false) {
                CISApplication.LogE(CISApplication.LOG_TAG, "get config error: data for key " + key + " in " + sdk_package + " not found");
                return null;
            }

            String ret = null;
            // getString coerces numbers and booleans to text, so a value of 5 returns "5".
            try {
                ret = data.getString(key);
                CISApplication.LogD(CISApplication.LOG_TAG, "get config success:" + key);
            } catch (JSONException e) {
                CISApplication.LogE(CISApplication.LOG_TAG, "not data:" + key + " p:" + sdk_package);
                ret = null;
            }

            return ret;
        } catch (Exception e) {
            CISApplication.LogE(CISApplication.LOG_TAG, "get config error: " + sdk_package + " " + e);
        }
        return null;
    }


    // ======== Singleton =========
    public CISApplication() {

    }

    /**
     * Creates the instance lazily on first call; there is no locking, so it should first be called
     * from one thread, such as the host Application's startup.
     */
    public static CISApplication getInstance() {
        if (mApplication == null)
            mApplication = new CISApplication();
        return mApplication;
    }


    // ================== User Impl Interface =========================
    private static INativeMethod nativeMethod;

    /**
     * Stores one INativeMethod implementation; a later call replaces the earlier one.
     */
    public static void RegistNativeMothod(INativeMethod implNativeMethod) {
        nativeMethod = implNativeMethod;
    }

    public static INativeMethod GetNativeMethod() {
        return nativeMethod;
    }


    /**
     * Returns at once unless InitXCrash has stored a class in this process; otherwise it calls
     * that class's static Register method when the intent's "shortcut" extra is "xcrash".
     */
    private static void RegisterXCrash(Activity act, Intent intent) {
        if (cls_xcrash == null)
            return;

        if (act == null)
            return;

        // A null intent, as passed from onActivityCreated, means the activity's own launch intent
        // is checked.
        if (intent == null) {
            intent = act.getIntent();
        }

        String shortcut = intent.getStringExtra("shortcut");
        if (shortcut != null && shortcut.equals("xcrash")) {
            try {
                Method meth = cls_xcrash.getMethod("Register");
                if (meth != null) {
                    meth.invoke(null);
                }
            } catch (Exception ex) {
                LogE("CISXCrash", ex);
            }
        }
    }

    /**
     * Loads the optional com.gallaria.xcrash.CISXcrash class if it is present and calls its static
     * InitAttachBaseContext(Context, Class).
     */
    private static void InitXCrash(Context base) {
        Class cls = null;
        try {
            // A missing class is not an error; the step is logged as not enabled and skipped.
            cls = Class.forName("com.gallaria.xcrash.CISXcrash");
        } catch (ClassNotFoundException ex) {
            CISApplication.Log("CISXCrash", "not enabled");
            return;
        }

        if (cls != null) {
            try {
                cls_xcrash = cls;
                // mainActivityClass was loaded just before this call in attachBaseContext, and it
                // is passed as the second argument.
                Method meth = cls.getMethod("InitAttachBaseContext", Context.class, Class.class);
                if (meth != null) {
                    meth.invoke(null, base, mainActivityClass);
                }
            } catch (Exception ex) {
                LogE("CISXCrash", ex);
            }
        }
    }

    // ================= Activity Lifecycle ====================
    public class CISActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Forwards lifecycle events to mSDKs, but only for the activity whose class name equals
         * mainActName.
         */
        public CISActivityLifecycleCallbacks(String mainActivityName) {
            mainActName = mainActivityName;
        }

        public String mainActName;

        /**
         * Runs for every activity, but only the orientation step applies to activities other than
         * the main one.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            CISApplication.LogD(CISApplication.LOG_TAG, activity + "   " + mainActName);

            // The orientation setting is read on every activity creation, before the main-activity
            // filter.
            String orientation_str = GetConfigData("android-orientation");

            if (orientation_str != null) {
                switch (orientation_str) {
                    case "Landscape": {
                        CISApplication.s_orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                    break;

                    case "Portrait": {
                        CISApplication.s_orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    break;

                    // Any other setting uses the activity's requested orientation: LANDSCAPE stays
                    // landscape, and everything else, SENSOR included, is recorded as PORTRAIT.
                    default: {
                        int ori = activity.getRequestedOrientation();
                        CISApplication.s_orientation = ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    break;
                }

                CISApplication.Log(CISApplication.LOG_TAG, "orientation:" + orientation_str);
            }


            // An exact class-name match is needed; a subclass of the main activity does not count.
            if (activity.getClass().getName().compareTo(mainActName) != 0)
                return;


            // The activity's own intent is checked for the "shortcut" extra.
            CISApplication.RegisterXCrash(activity, null);


            // Fallback for when loadClass failed in attachBaseContext.
            if (mainActivityClass == null) {
                mainActivityClass = activity.getClass();
            }

            // Each SDK's failure is logged and does not stop the others, unlike the callbacks
            // below.
            for (ICIScustomSDK scs : mSDKs) {
                try {
                    CISApplication.LogD(CISApplication.LOG_TAG, "on activity create:" + scs);
                    scs.onActivityCreated(activity);
                } catch (Exception ex) {
                    CISApplication.LogE(CISApplication.LOG_TAG, "call activity oncreate failed:" + ex.getMessage());
                }
            }

            // With autodbg saved as on, the DevTool summary toast appears each time the main
            // activity is created.
            if (s_autoDbg) {
                ShowDevInfo();
            }
        }

        /**
         * This and the following callbacks have no try/catch, so an exception from one SDK stops
         * the loop and reaches the framework.
         */
        @Override
        public void onActivityStarted(Activity activity) {
            if (activity.getClass().getName().compareTo(mainActName) != 0)
                return;

            for (ICIScustomSDK s : mSDKs) {
                s.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            CISApplication.LogD(CISApplication.LOG_TAG, "onActivityResume");

            if (activity.getClass().getName().compareTo(mainActName) != 0)
                return;

            for (ICIScustomSDK s : mSDKs) {
                s.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity.getClass().getName().compareTo(mainActName) != 0)
                return;

            for (ICIScustomSDK s : mSDKs) {
                s.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity.getClass().getName().compareTo(mainActName) != 0)
                return;

            for (ICIScustomSDK s : mSDKs) {
                s.onActivityStopped(activity);
            }
        }

        /**
         * Saved-state events are not forwarded to SDKs.
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity.getClass().getName().compareTo(mainActName) != 0)
                return;

            for (ICIScustomSDK s : mSDKs) {
                s.onActivityDestroyed(activity);
            }
        }
    }
}
