/*
 * Stand-in for the ThinkingData analytics SDK (not served here). One instance per app id keeps its
 * distinct id, account id and super properties, and every tracked event (name, ids, properties with
 * the super properties, time) is written to the Android log under the tag ThinkingAnalytics instead
 * of being sent to the analytics server.
 */
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    public static final String TAG = "ThinkingAnalytics";
    private static final HashMap<String, ThinkingAnalyticsSDK> s_instances = new HashMap<>();
    private static final String s_deviceId = UUID.randomUUID().toString();

    private final TDConfig config;
    /**
     * The distinct id, account id and super properties live only in this object and start over in
     * each process, whereas the SDK saves them on the device across launches.
     */
    private String distinctId = s_deviceId;
    private String accountId;
    private final JSONObject superProperties = new JSONObject();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = s_instances.get(config.appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
            s_instances.put(config.appId, instance);
        }
        return instance;
    }

    public String getDeviceId() {
        return s_deviceId;
    }

    /**
     * This stub only logs the types, while the SDK passes its ids on to the chosen third-party
     * SDKs.
     */
    public void enableThirdPartySharing(int types) {
        Log.i(TAG, config.appId + " third party sharing: " + types);
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout() {
        accountId = null;
    }

    public void setSuperProperties(JSONObject properties) {
        copy(properties, superProperties);
    }

    public void unsetSuperProperty(String key) {
        superProperties.remove(key);
    }

    public void track(String eventName, JSONObject properties, Date time, TimeZone timeZone) {
        write(eventName, properties, time, timeZone, null);
    }

    public void track(TDFirstEvent event) {
        String checkId = event.firstCheckId != null ? event.firstCheckId : s_deviceId;
        write(event.eventName, event.properties, event.time, event.timeZone, checkId);
    }

    private void write(String eventName, JSONObject properties, Date time, TimeZone timeZone, String firstCheckId) {
        // Super properties go with every event; the event's own properties win on a clash.
        JSONObject all = new JSONObject();
        copy(superProperties, all);
        copy(properties, all);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(timeZone);
        Log.i(TAG, "track app:" + config.appId + " mode:" + config.mode + " event:" + eventName
                + (firstCheckId != null ? " first_check_id:" + firstCheckId : "")
                + " distinct_id:" + distinctId + " account_id:" + accountId
                + " time:" + format.format(time)
                + " properties:" + all);
    }

    private static void copy(JSONObject from, JSONObject to) {
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                to.put(key, from.opt(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "property not kept", e);
        }
    }
}
