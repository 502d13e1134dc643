/*
 * Stand-in for the ThinkingData analytics SDK's first event (the SDK is not served here): an event
 * the service counts once per check id, by default once per device.
 */
package cn.thinkingdata.android;

import org.json.JSONObject;

import java.util.Date;
import java.util.TimeZone;

public class TDFirstEvent {
    final String eventName;
    final JSONObject properties;
    String firstCheckId;
    Date time;
    TimeZone timeZone;

    public TDFirstEvent(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public void setFirstCheckId(String firstCheckId) {
        this.firstCheckId = firstCheckId;
    }

    public void setEventTime(Date time, TimeZone timeZone) {
        this.time = time;
        this.timeZone = timeZone;
    }
}
