/*
 * Forwards CIS analytics (GA) messages to the ThinkingAnalytics SDK. onCreate restores the debug
 * and submit flags from shared preferences and registers with CISApiDispatcher. Receive_SDKInit
 * then creates a release instance and, when a distinct DebugAppID is configured, a debug instance.
 * Events go to thinkSDK, the selected instance, which stays null until a SetSDKConfig message with
 * UseDebugApp picks one; until then events are queued in s_eventCache and replayed on selection.
 * Tracking id, login, logout and super properties are applied to both instances directly, and
 * SubmitData decides whether events are sent at all.
 */
package com.gallaria.thinkingdata;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.ICIScustomSDK;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class CISThinkingData extends CISThinkingDataProtocol implements ICIScustomSDK {
    private static final String TAG = "CISThinkingData";
    /**
     * Holds a TrackingId that arrived before init; Receive_SDKInit applies it once the instances
     * exist. A later id received before init overwrites it.
     */
    private static String s_pendingTrackingId;
    /**
     * Static, so after the first Receive_SDKInit any further init call returns at once and no
     * instances are created again.
     */
    private static boolean s_inited;
    /**
     * Queue of events logged while no instance is selected; FlushCacheEvents replays it in arrival
     * order.
     */
    private ArrayList<EventCacheObject> s_eventCache = new ArrayList<>();
    /**
     * Defaults to true; onCreate replaces it with the stored preference when preferences are
     * available.
     */
    private static boolean s_submitData = true;
    /**
     * onCreate reads this with a default of false, so the initial true holds only when preferences
     * are unavailable.
     */
    private static boolean s_useDebugApp = true;

    private static final String KEY_USE_DEBUG_APP = "cis.thinkingdata.debug";
    private static final String KEY_SUBMIT_DATA = "cis.thinkingdata.submit";
    /**
     * The event name, or the check id for check-id first events, is appended to this prefix to
     * form the preference flag that marks the first event as sent.
     */
    private static final String KEY_FIRSTEVENT = "cis.td.firstevent.";
    /**
     * Read in Receive_SDKInit; only the exact string "true" enables sharing.
     */
    private static final String KEY_ENABLEAFSHARING = "EnableAFSharing";


    enum TDEventType {
        Event,
        FirstEvent
    }

    /**
     * For Event entries name, obj and date are used; for FirstEvent entries name is the
     * deduplication key and firstEvent is the prepared SDK event.
     */
    private static class EventCacheObject {
        public TDEventType type;
        public String name;
        public JSONObject obj;
        public TDFirstEvent firstEvent;
        public Date date;

        public EventCacheObject(String _name, JSONObject _obj, Date _date) {
            name = _name;
            obj = _obj;
            date = _date;
            type = TDEventType.Event;
        }

        public EventCacheObject(String _name, TDFirstEvent _firstEvent) {
            name = _name;
            firstEvent = _firstEvent;
            type = TDEventType.FirstEvent;
        }
    }

    private ThinkingAnalyticsSDK thinkSDK_debug;
    private ThinkingAnalyticsSDK thinkSDK_release;
    /**
     * Either thinkSDK_debug or thinkSDK_release once ProcessSDKConfig selects one; while it is
     * null, every event is cached.
     */
    private ThinkingAnalyticsSDK thinkSDK;
    private static boolean s_enableAFSharing;

    @Override
    public void onCreate(Application app) {
        // When preferences are null, the static defaults are kept.
        SharedPreferences sharedPrefernce = CISApplication.getSharedPrefernce();
        if (null != sharedPrefernce) {
            s_useDebugApp = sharedPrefernce.getBoolean(KEY_USE_DEBUG_APP, false);
            s_submitData = sharedPrefernce.getBoolean(KEY_SUBMIT_DATA, true);
        }
        CISApiDispatcher.RegistReceiver(PROTOCOL, this);
    }

    /**
     * Does not check s_submitData itself; Receive_LogEvent checks it before calling. With no
     * instance selected the event is queued with its original date, so the replay keeps the
     * intended time.
     */
    void SubmitEvents(String evtName, JSONObject _jsonObject, Date _date) {
        if (null == thinkSDK) {
            s_eventCache.add(new EventCacheObject(evtName, _jsonObject, _date));
            return;
        }
        CISApplication.LogD(TAG, "trackevt:" + evtName);
        thinkSDK.track(evtName, _jsonObject, _date, defaultTimeZone);
    }

    /**
     * Every event time is tracked in GMT, both for direct submissions and for replayed ones.
     */
    private static final TimeZone defaultTimeZone = TimeZone.getTimeZone("GMT");

    /**
     * Does nothing until an instance is selected. When submission is disabled the queue is
     * discarded rather than sent. Otherwise the list is swapped for a fresh one before iterating,
     * so the loop runs over a detached snapshot and the queue is left empty.
     */
    void FlushCacheEvents() {
        if (null == thinkSDK) {
            return;
        }
        int cnt = s_eventCache.size();
        if (!s_submitData) {
            CISApplication.LogD(TAG, "Clear Cached Events: " + cnt);
            s_eventCache.clear();
        } else if (cnt > 0) {
            CISApplication.LogD(TAG, "Flush Events: " + cnt);
            ArrayList<EventCacheObject> _events = s_eventCache;
            s_eventCache = new ArrayList<>();
            for (EventCacheObject obj : _events) {
                CISApplication.LogD(TAG, "Flush Events type: " + obj.type);
                switch (obj.type) {
                    case Event:
                        thinkSDK.track(obj.name, obj.obj, obj.date, defaultTimeZone);
                        break;
                    case FirstEvent:
                        // The preference is checked again at replay, so duplicates queued before
                        // selection are sent once. For example, two queued "login" first events:
                        // the first check returns false and sets the flag, so the second returns
                        // true and is skipped.
                        if (!checkIsEmittedFirstEventByPref(obj.name)) {
                            thinkSDK.track(obj.firstEvent);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Works as a test-and-set: it returns the stored flag and, if that flag was false, writes true
     * right away. The first call for a name returns false and later calls return true. Without
     * preferences it always returns false, so nothing is deduplicated.
     */
    private boolean checkIsEmittedFirstEventByPref(String name) {
        SharedPreferences sharedPrefernce = CISApplication.getSharedPrefernce();
        String firstName = KEY_FIRSTEVENT + name;
        boolean ret = false;
        if (null != sharedPrefernce) {
            ret = sharedPrefernce.getBoolean(firstName, false);
            if (!ret) {
                CISApplication.LogD(TAG, "checkFirstEvent name:" + firstName + "set pref to true");
                //发送事件生效前才设置值
                sharedPrefernce.edit().putBoolean(firstName, true).apply();
            }
        }
        CISApplication.LogD(TAG, "checkFirstEvent name:" + firstName + "return " + ret);
        return ret;
    }

    /**
     * Event time comes from the map's "timestamp" entry, a string in seconds that is multiplied by
     * 1000 into milliseconds; for example "120" becomes 120000 ms. A missing entry keeps the
     * current time; a non-string value, an unparsable string or a null map throws, the exception
     * is logged and the current time is kept.
     */
    private void SubmitFirstEvents(String evtName, TDFirstEvent _event, HashMap map) {

        Date d = new Date();
        try {
            String timespan = (String) map.get("timestamp");
            if (null != timespan) {
                long timestamp = Long.parseLong(timespan) * 1000;
                d = new Date(timestamp);
            }
        } catch (Exception ex) {
            CISApplication.LogE(TAG, ex);
        }
        _event.setEventTime(d, defaultTimeZone);
        // As in Receive_LogEvent, first events are dropped when submission is disabled.
        if (!s_submitData) {
            CISApplication.LogD(TAG, "SkipSubmitFirstEvent:" + evtName);
            return;
        }
        // The submission check comes first, so a disabled state drops the event instead of
        // queueing it.
        if (null == thinkSDK) {
            CISApplication.LogD(TAG, "LogFirstEvent thinkSDK instance is null -> cache and return");
            s_eventCache.add(new EventCacheObject(evtName, _event));
            return;
        }

        // evtName is the deduplication key; for LogFirstEventWithCheckId it is the check id rather
        // than the event key.
        if (!checkIsEmittedFirstEventByPref(evtName)) {
            thinkSDK.track(_event);
        }
    }

    /**
     * Applied to each instance that exists, so either one carries the id after selection.
     */
    private void setTrackingId(String _trackingId) {
        CISApplication.LogD(TAG, "set trackingId:" + _trackingId);
        if (null != thinkSDK_release) {
            thinkSDK_release.identify(_trackingId);
        }
        if (null != thinkSDK_debug) {
            thinkSDK_debug.identify(_trackingId);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    ///////////////////////////////////// HANDLE MESSAGE
    @Override
    CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category) {
        // Only the GA category gets an id; other categories get null.
        if (category == Defines.ProtocolCategory.GA) {
            return Ret_GetSDKIdRet(Defines.GASDKEnum.ThinkingDataGASDKInfo.toString());
        }
        return null;
    }

    @Override
    void Receive_SDKInit(HashMap vars, Defines.ProtocolCategory category) {
        if (s_inited) {
            return;
        }
        CISApplication.LogD(TAG, "useDebugApp:" + s_useDebugApp);
        String appId = CISApplication.GetConfigData(this.getClass().getName(), "AppID");
        String serverUrl = CISApplication.GetConfigData(this.getClass().getName(), "ServerURL");
        String debugAppID = CISApplication.GetConfigData(this.getClass().getName(), "DebugAppID");
        s_enableAFSharing = "true".equals(CISApplication.GetConfigData(this.getClass().getName(), KEY_ENABLEAFSHARING));
        CISApplication.LogD(TAG, "url:" + serverUrl + " | " + KEY_ENABLEAFSHARING + ": " + s_enableAFSharing);
        // The release instance runs in NORMAL mode, the debug instance in DEBUG mode.
        TDConfig td = TDConfig.getInstance(CISApplication.getApplication(), appId, serverUrl);
        td.setMode(TDConfig.ModeEnum.NORMAL);
        CISApplication.LogD(TAG, "Create release instance appid:" + appId);
        thinkSDK_release = ThinkingAnalyticsSDK.sharedInstance(td);

        // With EnableAFSharing set, enableThirdPartySharing(1) is called on each instance right
        // after creation and again on every login.
        if (s_enableAFSharing){
            thinkSDK_release.enableThirdPartySharing(1);
        }
        if (null != thinkSDK_release)
            CISApplication.LogD(TAG, "Release get deviceid:" + thinkSDK_release.getDeviceId());

        // The debug instance is created only for a non-empty DebugAppID that differs from AppID.
        // Otherwise thinkSDK_debug stays null, UseDebugApp=True then selects nothing, and events
        // remain queued.
        if (null != debugAppID && !debugAppID.equals("") && !debugAppID.equals(appId)) {
            td = TDConfig.getInstance(CISApplication.getApplication(), debugAppID, serverUrl);
            td.setMode(TDConfig.ModeEnum.DEBUG);
            CISApplication.LogD(TAG, "Create debug instance appid:" + debugAppID);
            thinkSDK_debug = ThinkingAnalyticsSDK.sharedInstance(td);

            if (s_enableAFSharing) {
                thinkSDK_debug.enableThirdPartySharing(1);
            }

            if (null != thinkSDK_debug)
                CISApplication.LogD(TAG, "Debug get deviceid:" + thinkSDK_debug.getDeviceId());
        }

        // The pending id is applied only after both instances exist, so both receive it.
        if (null != s_pendingTrackingId && !s_pendingTrackingId.equals("")) {
            setTrackingId(s_pendingTrackingId);
            s_pendingTrackingId = null;
        }
        // Set last, so a TrackingId arriving during init is still stored as pending.
        s_inited = true;
    }

    @Override
    void Receive_StartSession(String userId) {

        // A null userId is ignored and leaves the login state unchanged.
        if (userId != null) {
            CISApplication.LogD(TAG, "accountId:" + userId);
            if (null != thinkSDK_release) {
                thinkSDK_release.login(userId);
                if (s_enableAFSharing)
                    thinkSDK_release.enableThirdPartySharing(1);
            }
            if (null != thinkSDK_debug) {
                thinkSDK_debug.login(userId);
                if (s_enableAFSharing)
                thinkSDK_debug.enableThirdPartySharing(1);
            }
        }
    }

    @Override
    void Receive_EndSession(String userId) {
        // The userId argument is not used; both instances log out.
        CISApplication.LogD(TAG, "logout");
        if (null != thinkSDK_release) {
            thinkSDK_release.logout();
        }
        if (null != thinkSDK_debug) {
            thinkSDK_debug.logout();
        }
    }

    @Override
    void Receive_RegisterAccount(String accountId) {
        // The registered account is logged in as StartSession does.
        Receive_StartSession(accountId);
    }

    @Override
    void Receive_LogEvent(String evtName, HashMap map) {
        // When submission is disabled, events are dropped and never reach the queue.
        if (!s_submitData) {
            CISApplication.LogD(TAG, "SkipSubmitEvent:" + evtName);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(map);
            CISApplication.LogD(TAG, "logevt:" + evtName);
            Date d = new Date();
            try {
                // Same seconds-to-milliseconds conversion as for first events; a bad value leaves
                // the current time.
                String timespan = (String) map.get("timestamp");
                if (null != timespan) {
                    long timestamp = Long.parseLong(timespan) * 1000;
                    d = new Date(timestamp);
                }
            } catch (Exception ex) {
                CISApplication.LogE(TAG, ex);
            }
            SubmitEvents(evtName, jsonObject, d);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * checkId serves two purposes: it is set on the SDK event through setFirstCheckId and it is
     * the preference key used for deduplication.
     */
    public void LogFirstEventWithCheckId(String firstEventKey, String checkId, HashMap map) {
        CISApplication.LogD(TAG, "ThinkingData_LogFirstEventWithCheckId: " + firstEventKey + " CheckId: " + checkId);
        try {
            JSONObject jsonObject = new JSONObject(map);
            TDFirstEvent event = new TDFirstEvent(firstEventKey, jsonObject);
            event.setFirstCheckId(checkId);
            SubmitFirstEvents(checkId, event, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void LogFirstEvent(String firstEventKey, HashMap map) {
        CISApplication.LogD(TAG, "ThinkingData_LogFirstEvent: " + firstEventKey);
        try {
            JSONObject jsonObject = new JSONObject(map);
            SubmitFirstEvents(firstEventKey, new TDFirstEvent(firstEventKey, jsonObject), map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void Receive_LogException(String desc, boolean isFatal, String exceptType, String stackTrace, HashMap customData) {
        // Sent as an event, keyed as the message carries it, so SubmitData and caching hold.
        HashMap map = customData != null ? new HashMap(customData) : new HashMap();
        // The custom data is copied first so the caller's map is not changed; these fixed keys
        // overwrite any entries of the same name.
        map.put("desc", desc);
        map.put("isFatal", isFatal);
        map.put("exceptType", exceptType);
        map.put("stackTrace", stackTrace);
        Receive_LogEvent("exception", map);
    }

    @Override
    void Receive_LogUserData(String userId, String gender, int age, String version) {
        HashMap map = new HashMap();
        map.put("userId", userId);
        map.put("gender", gender);
        // age is stored boxed as an Integer in the event properties.
        map.put("age", age);
        map.put("version", version);
        Receive_LogEvent("user_data", map);
    }

    @Override
    void Receive_RegistSuperProperty(HashMap map) {
        // Both instances get the properties, so whichever one is selected carries them.
        if (null != thinkSDK_release) {
            // Each instance gets its own JSONObject built from the same map.
            thinkSDK_release.setSuperProperties(new JSONObject(map));
        }
        if (null != thinkSDK_debug) {
            thinkSDK_debug.setSuperProperties(new JSONObject(map));
        }
    }

    ////////////////////////////////////////////////////////////
    @Override
    void Receive_UnregisterSuperProperty(String[] keys) {
        // Each key is removed from every existing instance; a null keys array throws.
        for (String key : keys) {
            if (null != thinkSDK_release) {
                thinkSDK_release.unsetSuperProperty(key);
            }
            if (null != thinkSDK_debug) {
                thinkSDK_debug.unsetSuperProperty(key);
            }
        }
    }

    @Override
    void Receive_LogSpecialEvent(Defines.AnalyticsSpecialEvent specialType, HashMap map) {
        // The event is named after its type, e.g. AchieveLevel.
        Receive_LogEvent(specialType.toString(), map != null ? map : new HashMap());
    }

    @Override
    void Receive_LogTransection(String item, String transId, String sku, double price, String currencyCode, HashMap map) {
        // The caller's map is copied; the five fixed keys overwrite any entries of the same name.
        HashMap props = map != null ? new HashMap(map) : new HashMap();
        props.put("item", item);
        props.put("transId", transId);
        props.put("sku", sku);
        props.put("price", price);
        props.put("currencyCode", currencyCode);
        Receive_LogEvent("transaction", props);
    }

    @Override
    public void processMessage(String action, CISApiDispatcher.CISApiMessage msg) {
        // The superclass handles the standard messages first; this switch adds three more actions
        // and ignores any other action.
        super.processMessage(action, msg);
        switch (action) {
            case "SetSDKConfig":
                // The config is read as a string-to-string map, so every value, including flags,
                // arrives as text.
                HashMap<String, String> data = msg.getProperty("config", new TypeToken<HashMap<String, String>>() {}.getType());
                ProcessSDKConfig(data);
                break;
            case "LogFirstEventWithCheckId":
                CISApplication.LogD(TAG, "LogFirstEventWithCheckId");
                // The "extra" property becomes the event properties and also supplies the optional
                // timestamp.
                LogFirstEventWithCheckId(msg.getPropertyString("firstEventKey"), msg.getPropertyString("firstCheckId"), msg.getProperty("extra", HashMap.class));
                break;
            case "LogFirstEvent":
                CISApplication.LogD(TAG, "LogFirstEvent");
                LogFirstEvent(msg.getPropertyString("firstEventKey"), msg.getProperty("extra", HashMap.class));
                break;
        }
    }

    /**
     * Each config key is optional and handled on its own. SubmitData and UseDebugApp become true
     * only for the exact string "True", so "true" turns them off. Both flags are saved to
     * preferences, and onCreate restores them on the next launch.
     */
    private void ProcessSDKConfig(HashMap<String, String> data) {
        CISApplication.LogD(TAG, "set sdk config:" + data);
        String trackingId = data.get("TrackingId");
        if (null != trackingId && !trackingId.equals("")) {
            // Before init the id can only be held as pending, because no instance exists yet to
            // identify.
            if (!s_inited) {
                s_pendingTrackingId = trackingId;
            } else {
                setTrackingId(trackingId);
            }
        }
        String submitData = data.get("SubmitData");
        if (null != submitData) {
            s_submitData = submitData.equals("True");
            SharedPreferences sharedPrefernce = CISApplication.getSharedPrefernce();
            if (null != sharedPrefernce) {
                sharedPrefernce.edit().putBoolean(KEY_SUBMIT_DATA, s_submitData).apply();
                CISApplication.LogD(TAG, "set submitData:" + s_submitData);
            }

        }
        String useDebugApp = data.get("UseDebugApp");
        if (null != useDebugApp) {
            s_useDebugApp = useDebugApp.equals("True");
            SharedPreferences sharedPrefernce = CISApplication.getSharedPrefernce();
            if (null != sharedPrefernce) {
                sharedPrefernce.edit().putBoolean(KEY_USE_DEBUG_APP, s_useDebugApp).apply();
            }

            // Selecting an instance immediately flushes the queue into it. If the requested
            // instance does not exist, thinkSDK keeps its previous value and no flush happens.
            if (s_useDebugApp) {
                if (null != thinkSDK_debug) {
                    CISApplication.LogD(TAG, "set instance : debug");
                    thinkSDK = thinkSDK_debug;
                    FlushCacheEvents();
                }
            } else {
                if (null != thinkSDK_release) {
                    CISApplication.LogD(TAG, "set instance : release");
                    thinkSDK = thinkSDK_release;
                    FlushCacheEvents();
                }
            }
        }
    }
}
