/*
 * Routes messages from the CIS dispatcher to analytics operations that a concrete subclass
 * implements. processMessage maps one-way tags to the Receive_ methods, unpacking typed properties
 * from the message. processMessageCall handles request-reply tags and returns a CISApiMessage.
 * After each switch, the message goes to the Dispatch_ hooks, which do nothing by default, so a
 * subclass can handle extra tags. Exceptions are caught and logged, not propagated.
 */
package com.gallaria.thinkingdata;

import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.Defines;

import java.util.HashMap;

abstract class CISThinkingDataProtocol implements CISApiDispatcher.CISApiProtocol {
    /**
     * Protocol name used by Ret_GetSDKIdRet for replies; it is not final, so reassigning it
     * changes the tag of every later reply.
     */
    public static String PROTOCOL = "com.gallaria.thinkingdata";
    public static final String PROTOCOL_ANALYTICS = "com.gallaria.analytics";
    //region abstract API functions
    abstract void Receive_SDKInit(HashMap data, Defines.ProtocolCategory category); //initializes the SDK
    abstract void Receive_LogEvent(String eventName, HashMap eventData); //logs a basic event
    abstract void Receive_LogTransection(String item, String transId, String sku, double price, String currencyCode, HashMap eventData); //logs a transection
    abstract void Receive_LogException(String desc, boolean isFatal, String exceptType, String stackTrace, HashMap customData); //logs an exception
    abstract void Receive_LogSpecialEvent(Defines.AnalyticsSpecialEvent eventId, HashMap eventData); //logs a special event
    abstract void Receive_LogUserData(String userId, String gender, int age, String version); //logs user data
    abstract void Receive_StartSession(String userId);
    abstract void Receive_EndSession(String userId);
    abstract void Receive_RegisterAccount(String accountId);
    abstract void Receive_RegistSuperProperty(HashMap superProps);
    abstract void Receive_UnregisterSuperProperty(String[] props);
    abstract CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);
    //endregion

    //region messages to dispatch functions
    public boolean Dispatch_Message(String message, CISApiMessage data){
    // processMessage calls this after every tag, including ones the switch already handled, so an
    // override sees all messages; its boolean result is ignored there.
    return false;
    }
    public CISApiMessage Dispatch_MessageCall(String message, CISApiMessage data){
    // Reached only for tags that the switch in processMessageCall does not return for; null means
    // no reply, the same value the caller gets after an exception.
    return null;
    }
    //endregion

    //region return messages
    public CISApiMessage Ret_GetSDKIdRet(String sdkId){
        // A reply is always built; when sdkId is null the "id" property is simply absent, so the
        // receiver must test for a missing key, not a null value.
        CISApiMessage ret = CISApiMessage.create(PROTOCOL, "ret");
        if(sdkId != null){
            ret.putProperty("id", sdkId);
        }
        return ret;
    }
    //endregion

    //region protocol implementation functions
    public void Log (String str){
        Log.d("CISThinkingData", str);
    }

    @Override
    public void processMessage(String messageTag, CISApiMessage fullMessage) {
        // Any exception from reading properties, converting enums or a subclass handler lands in
        // the catch below, and Dispatch_Message is then skipped because it follows the switch.
        try {
            switch (messageTag) {
                case "SDKInit":
                    // Category travels as an integer and is mapped back to the enum with
                    // fromInteger before the subclass sees it.
                    Receive_SDKInit(fullMessage.getProperty("data", HashMap.class), Defines.ProtocolCategory.fromInteger(fullMessage.getPropertyInt("category")));
                    break;
                case "LogEvent":
                    Receive_LogEvent(fullMessage.getPropertyString("name"), fullMessage.getProperty("data", HashMap.class));
                    break;
                case "LogTransection":
                    Receive_LogTransection(fullMessage.getPropertyString("item"), fullMessage.getPropertyString("transId"), fullMessage.getPropertyString("sku"), fullMessage.getPropertyDouble("price"), fullMessage.getPropertyString("currencyCode"), fullMessage.getProperty("data", HashMap.class));
                    break;
                case "LogException":
                    Receive_LogException(fullMessage.getPropertyString("desc"), fullMessage.getPropertyBool("isFatal"), fullMessage.getPropertyString("exceptType"), fullMessage.getPropertyString("stackTrace"), fullMessage.getProperty("data", HashMap.class));
                    break;
                case "LogSpecialEvent":
                    // The special event arrives as an integer under "eventType" and is converted
                    // to the enum here.
                    Receive_LogSpecialEvent(Defines.AnalyticsSpecialEvent.fromInteger(fullMessage.getPropertyInt("eventType")), fullMessage.getProperty("data", HashMap.class));
                    break;
                case "LogUserData":
                    Receive_LogUserData(fullMessage.getPropertyString("userId"), fullMessage.getPropertyString("gender"), fullMessage.getPropertyInt("age"), fullMessage.getPropertyString("version"));
                    break;
                case "RegisterAccount":
                    // The account id is read from the "userId" key, the same key used by the
                    // session messages.
                    Receive_RegisterAccount(fullMessage.getPropertyString("userId"));
                    break;
                case "StartSession":
                    Receive_StartSession(fullMessage.getPropertyString("userId"));
                    break;
                case "EndSession":
                    Receive_EndSession(fullMessage.getPropertyString("userId"));
                    break;
                case "RegistSuperProperty":
                    Receive_RegistSuperProperty(fullMessage.getProperty("data", HashMap.class));
                    break;
                case "UnregisterSuperProperty":
                    // The keys must arrive as a String[] property named "keys", not inside a map.
                    Receive_UnregisterSuperProperty(fullMessage.getProperty("keys", String[].class));
                    break;
                // Unknown tags do nothing here and are left to Dispatch_Message.
                default:
                    break;
            }
            Dispatch_Message(messageTag, fullMessage);
        } catch (Exception ex) {
            // Logged under the incoming message's protocol name, with the tag, so failures can be
            // traced to a message type.
            Log.e(fullMessage.Protocol, "ProcessMsg - " + messageTag + "\n " + ex);
            ex.printStackTrace();
        }
    }

    @Override
    public CISApiMessage processMessageCall(String messageTag, CISApiMessage fullMessage) {
        try {
            switch (messageTag) {
                case "GetSDKId":
                    // Returns directly, so Dispatch_MessageCall never sees "GetSDKId".
                    return Receive_GetSDKId(Defines.ProtocolCategory.fromInteger(fullMessage.getPropertyInt("category")));
                default:
                    break;
            }
            return Dispatch_MessageCall(messageTag, fullMessage);
        } catch (Exception ex) {
            Log.e(fullMessage.Protocol, "ProcessMsg - " + messageTag + "\n " + ex);
            ex.printStackTrace();
        }
        // Reached only after an exception, giving the caller the same null as an unhandled tag.
        return null;
    }
    //endregion
}
