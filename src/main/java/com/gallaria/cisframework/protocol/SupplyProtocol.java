/*
 * Routes messages between CISApiDispatcher and supplementary SDK implementations registered by
 * name, and builds the messages those implementations send back. RegisterProtocol stores an
 * implementation in the static SDKProtocolDict and subscribes one shared receiver for that name.
 * Incoming traffic then reaches processMessage or processMessageCall. These look the
 * implementation up by msg.Protocol and pass it through chains of per-interface helpers that test
 * instanceof and switch on msg.Method. Send_ methods push results through the dispatcher, while
 * Ret_ methods build "ret" messages that Receive_ call handlers return. The nested enums and plain
 * classes carry the int codes and structured values these messages exchange.
 */
package com.gallaria.cisframework.protocol;

import android.util.Log;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApiDispatcher.CISApiProtocol;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps no per-instance state: the registry and the singleton are static. Every registered
 * implementation is therefore served by one receiver object, and the receiver tells them apart
 * only by the Protocol of each incoming message.
 */
public final class SupplyProtocol implements CISApiProtocol {
    /**
     * Protocol name stamped on every outgoing message built by the Send_ and Ret_ methods below.
     * Incoming lookups do not use it; they go by msg.Protocol, so changing this value renames
     * outgoing traffic only. It is not final, so a reassignment affects every message created
     * afterwards.
     */
    public static String PROTOCOL = "com.gallaria.supply";
    /**
     * String form of the Supply category. RegisterProtocol passes the enum constant itself to the
     * dispatcher, not this string.
     */
    public final static String CATEGORY = Defines.ProtocolCategory.Supply.toString();
    /**
     * Maps the name given to RegisterProtocol to its implementation. Both dispatch paths read it
     * with msg.Protocol as the key, so a message reaches an implementation only when its Protocol
     * equals a registered name exactly. HashMap.put replaces any earlier entry under the same
     * name, leaving one implementation per name.
     */
    private static HashMap<String, ISupplyProtocol> SDKProtocolDict = new HashMap<>();

    /**
     * Must run before messages for name arrive, because until then the lookups in processMessage
     * and processMessageCall find nothing. The map entry is written before the dispatcher
     * registration, so the implementation is already in place once the receiver can be reached.
     * Registering a name twice replaces the implementation and calls RegistReceiver again; what
     * the dispatcher does with the repeat is up to RegistReceiver.
     */
    public static void RegisterProtocol(String name, ISupplyProtocol proto){
        SDKProtocolDict.put(name, proto);
        CISApplication.Log("CIS", "Supply regist:" + proto);
        // GetInstance hands the same SupplyProtocol object to the dispatcher for every name, and
        // the Supply category is passed as a one-element array.
        CISApiDispatcher.RegistReceiver(name, GetInstance(), new Defines.ProtocolCategory[]{Defines.ProtocolCategory.Supply});
    }

    /**
     * Pushes an "SDKInitResult" message through the dispatcher rather than returning it. sdkId and
     * extra are added only when non-null, so a receiver must treat a missing key as an absent
     * value. success is a primitive and is always present, false included.
     */
    public static void Send_SDKInitResult(String sdkId, boolean success, HashMap extra){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "SDKInitResult");

        if(sdkId != null)
            msg.putProperty("sdkId", sdkId);

        msg.putProperty("success", success);

        if(extra != null)
            msg.putProperty("extra", extra);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Builds a call answer instead of sending it. Every Ret_ method names its message "ret" and
     * returns it, so a Receive_ handler can hand it back up through processMessageCall. This one
     * suits Receive_GetSDKId, and it leaves out the "id" key when id is null instead of storing a
     * null.
     */
    public static CISApiMessage Ret_GetSDKIdRet(String id){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        if(id != null)
            msg.putProperty("id", id);

        return msg;
    }

    /**
     * Answer for Receive_GetSDKConfig. As in the id variant, a null value omits the "value" key,
     * so a key with no config entry shows up on the other side as a missing property.
     */
    public static CISApiMessage Ret_GetSDKConfigRet(String value){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        if(value != null)
            msg.putProperty("value", value);

        return msg;
    }

    /**
     * Call-style answer for Location_InitLocation. Send_Location_InitLocationRet below carries the
     * same "success" key, but as a pushed message named "Location_InitLocationRet", for results
     * that are known only after the call has returned.
     */
    public static CISApiMessage Ret_Location_InitLocationRet(boolean success){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("success", success);

        return msg;
    }

    /**
     * Pushed form of the location-init result, sent through the dispatcher. An implementation that
     * finishes initialising after Receive_Location_InitLocation has returned can report here
     * instead.
     */
    public static void Send_Location_InitLocationRet(boolean success){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Location_InitLocationRet");

        msg.putProperty("success", success);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * status must not be null, because getValue is called on it directly and a null throws
     * NullPointerException. The int that goes out is the enum's own value, e.g. PermissionRequired
     * becomes 2 and Timeout becomes 3. isoCountry is optional.
     */
    public static CISApiMessage Ret_Location_GetTelephonyCountryCodeRet(LocationQueryStatus status, String isoCountry){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("status", status.getValue());

        if(isoCountry != null)
            msg.putProperty("isoCountry", isoCountry);

        return msg;
    }

    /**
     * Pushed counterpart of the call answer above with identical keys. status goes out as its int,
     * and isoCountry is dropped when null.
     */
    public static void Send_Location_GetTelephonyCountryCodeRet(LocationQueryStatus status, String isoCountry){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Location_GetTelephonyCountryCodeRet");

        msg.putProperty("status", status.getValue());

        if(isoCountry != null)
            msg.putProperty("isoCountry", isoCountry);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Carries the outcome of Receive_Location_RequestLocation, which itself returns nothing. The
     * three strings are optional keys, but longitude and latitude are doubles and always sent. On
     * a Failed or Timeout status they still arrive, holding whatever the caller passed, such as
     * 0.0.
     */
    public static void Send_Location_RequestLocationRet(LocationQueryStatus status, String isoCountry, String locality, String subLocality, double longitude, double latitude){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Location_RequestLocationRet");

        msg.putProperty("status", status.getValue());

        if(isoCountry != null)
            msg.putProperty("isoCountry", isoCountry);

        if(locality != null)
            msg.putProperty("locality", locality);

        if(subLocality != null)
            msg.putProperty("subLocality", subLocality);

        msg.putProperty("longitude", longitude);

        msg.putProperty("latitude", latitude);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Answer for Rating_IsSupportInGameRating. "res" is a primitive boolean, so it is present in
     * every reply.
     */
    public static CISApiMessage Ret_Rating_IsSupportInGameRatingRet(boolean res){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("res", res);

        return msg;
    }

    /**
     * Result of Receive_Rating_LaunchInGameRating, which returns void. status is required and sent
     * as its int, e.g. SystemUnavailable as 3 and Timeout as 4.
     */
    public static void Send_Rating_LaunchInGameRatingRet(RatingQueryStatus status){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Rating_LaunchInGameRatingRet");

        msg.putProperty("status", status.getValue());

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Same shape as the in-game result but under its own method name, so receivers can tell the
     * two rating launches apart by name alone.
     */
    public static void Send_Rating_LaunchPlatformRatingRet(RatingQueryStatus status){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Rating_LaunchPlatformRatingRet");

        msg.putProperty("status", status.getValue());

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Result of Receive_Image_PickImage. Unlike most Send_ methods here, it puts the APIResult
     * without a null check, so what a null image turns into is decided by putProperty.
     */
    public static void Send_Image_PickImageRet(APIResult<CISImageInfo> image){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Image_PickImageRet");

        msg.putProperty("image", image);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Unlike the stop and display results, this one skips the "ret" key when ret is null. Its
     * APIResult also carries no type argument, because only success or failure is reported.
     */
    public static void Send_Image_StartRecordingRet(APIResult ret){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Image_StartRecordingRet");

        if(ret != null)
            msg.putProperty("ret", ret);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Result of Receive_Image_StopRecording, with image details in a CISImageInfo. "ret" is put
     * even when null.
     */
    public static void Send_Image_StopRecordingRet(APIResult<CISImageInfo> ret){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Image_StopRecordingRet");

        msg.putProperty("ret", ret);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Same shape as the stop result, for Receive_Image_DisplayRecorded. It names CISApiMessage
     * through its outer class, which is the same nested type the import brings in.
     */
    public static void Send_Image_DisplayRecordedRet(APIResult<CISImageInfo> ret){
        CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "Image_DisplayRecordedRet");

        msg.putProperty("ret", ret);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Result of Receive_Image_SaveImage, whose payload is a String. The key is "result", not "ret"
     * as in the recording results, so receivers must read it by that name.
     */
    public static void Send_Image_SaveImageRet(APIResult<String> result){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Image_SaveImageRet");

        msg.putProperty("result", result);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Event message, not a reply to a call. It is named "Screenshot_OnScreenshotEvent", and its
     * "path" key is left out when path is null.
     */
    public static void Send_Screenshot_OnScreenshotEvent(String path){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Screenshot_OnScreenshotEvent");

        if(path != null)
            msg.putProperty("path", path);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Answer for LocalNotification_HasLocalNotificationPermission, the only call-style method of
     * ISupplyLocalNotificationProtocol.
     */
    public static CISApiMessage Ret_LocalNotification_HasLocalNotificationPermissionRet(boolean permission){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("permission", permission);

        return msg;
    }

    /**
     * Keyboard state event. A CISKeyboardListenState goes out inside the APIResult, and the
     * "state" key is put even when the argument is null.
     */
    public static void Send_Keyboard_OnKeyboardEvent(APIResult<CISKeyboardListenState> state){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Keyboard_OnKeyboardEvent");

        msg.putProperty("state", state);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * The AAID, OAID and VAID answers each use a different upper-case key equal to the identifier
     * name. A reader must therefore look up "AAID", "OAID" or "VAID" rather than one shared key.
     */
    public static CISApiMessage Ret_GetAAIDRet(APIResult<String> aaid){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("AAID", aaid);

        return msg;
    }

    /**
     * Answer for GetOAID, stored under "OAID".
     */
    public static CISApiMessage Ret_GetOAIDRet(APIResult<String> oaid){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("OAID", oaid);

        return msg;
    }

    /**
     * Answer for GetVAID, stored under "VAID".
     */
    public static CISApiMessage Ret_GetVAIDRet(APIResult<String> vaid){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("VAID", vaid);

        return msg;
    }

    /**
     * Answer for ScreenFit_GetNotchHeight. The int goes out unchanged under "notchHeight", so 0 is
     * sent as a real value, not as a missing one.
     */
    public static CISApiMessage Ret_ScreenFit_GetNotchHeightRet(int notchHeight){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("notchHeight", notchHeight);

        return msg;
    }

    /**
     * Answer for ScreenFit_GetStatusHeight, stored under "statusHeight" with the same
     * always-present int rule.
     */
    public static CISApiMessage Ret_ScreenFit_GetStatusHeightRet(int statusHeight){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("statusHeight", statusHeight);

        return msg;
    }

    /**
     * Answer for PAD_GetAssetLocation. The CISAssetLocation inside the APIResult carries path,
     * offset and size.
     */
    public static CISApiMessage Ret_PAD_GetAssetLocationRet(APIResult<CISAssetLocation> assetLocation){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("assetLocation", assetLocation);

        return msg;
    }

    /**
     * Answer for TapTapAntiAddiction_GetUserType. The user type is a bare Integer inside the
     * APIResult, and no enum in this class converts it.
     */
    public static CISApiMessage Ret_TapTapAntiAddiction_GetUserTypeRet(APIResult<Integer> userType){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("userType", userType);

        return msg;
    }

    /**
     * The text parameter is named msg, so the message being built is called _msg, because a local
     * cannot reuse a parameter name. resultCode goes out as a raw int;
     * AntiAddictionResultCode.fromInteger is not applied here, so any int passes through
     * unchanged.
     */
    public static void Send_TapTapAntiAddiction_AntiAddicCallBackRet(int resultCode, String msg){
        CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "TapTapAntiAddiction_AntiAddicCallBackRet");

        _msg.putProperty("resultCode", resultCode);

        if(msg != null)
            _msg.putProperty("msg", msg);

        CISApiDispatcher.SendMessage(_msg);
    }

    /**
     * Answer for WebView_IsSupported, with a boolean that is always present.
     */
    public static CISApiMessage Ret_WebView_IsSupportedRet(boolean supported){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("supported", supported);

        return msg;
    }

    /**
     * Answer for WebView_GetScreenSize. width and height are floats, the same type as the
     * WebViewFrameConfig size fields.
     */
    public static CISApiMessage Ret_WebView_GetScreenSizeRet(float width, float height){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("width", width);

        msg.putProperty("height", height);

        return msg;
    }

    /**
     * Sends the map under "hashtable", the same key that Dispatch_ISupplyWebViewProtocol reads for
     * WebView_Open, and omits that key when ret is null.
     */
    public static void Send_WebView_OnClose(HashMap ret){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "WebView_OnClose");

        if(ret != null)
            msg.putProperty("hashtable", ret);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Pushes a protocol string under "GameSvc_RegisterImpl". The "protocol" key is dropped when
     * the argument is null.
     */
    public static void Send_GameSvc_RegisterImpl(String protocol){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "GameSvc_RegisterImpl");

        if(protocol != null)
            msg.putProperty("protocol", protocol);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Result of Receive_GameSvc_ReportScore. A null APIResult leaves the "result" key out
     * entirely.
     */
    public static void Send_GameSvc_ReportScoreResult(APIResult result){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "GameSvc_ReportScoreResult");

        if(result != null)
            msg.putProperty("result", result);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Answer for GameSvc_IsPlayerAuthenticated, the only call-style method in
     * ISupplyGameSvcProtocol.
     */
    public static CISApiMessage Ret_GameSvc_IsPlayerAuthenticatedRet(boolean result){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "ret");

        msg.putProperty("result", result);

        return msg;
    }

    /**
     * Result of Receive_GameSvc_LoadScores, as a list of CISGameSvcLeaderBoardScore. A null list
     * drops the key, while an empty list is still sent as an empty value.
     */
    public static void Send_GameSvc_LoadScoresResult(ArrayList<CISGameSvcLeaderBoardScore> scores){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "GameSvc_LoadScoresResult");

        if(scores != null)
            msg.putProperty("scores", scores);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Result of Receive_GameSvc_ReportProgress. The "result" key is omitted when null.
     */
    public static void Send_GameSvc_ReportProgressResult(APIResult result){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "GameSvc_ReportProgressResult");

        if(result != null)
            msg.putProperty("result", result);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Result of Receive_GameSvc_LoadAchievement, as CISGameSvcAchievement entries. Here too a null
     * list omits the key and an empty one is sent.
     */
    public static void Send_GameSvc_LoadAchievementResult(ArrayList<CISGameSvcAchievement> achievements){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "GameSvc_LoadAchievementResult");

        if(achievements != null)
            msg.putProperty("achievements", achievements);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Result of Receive_GameSvc_LoadAchievementDesc, as CISGameSvcAchievementDesc entries under
     * "descs".
     */
    public static void Send_GameSvc_LoadAchievementDescResult(ArrayList<CISGameSvcAchievementDesc> descs){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "GameSvc_LoadAchievementDescResult");

        if(descs != null)
            msg.putProperty("descs", descs);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Result of Receive_GameSvc_LocalPlayerAuth. A null APIResult omits the key.
     */
    public static void Send_GameSvc_LocalPlayerAuthResult(APIResult result){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "GameSvc_LocalPlayerAuthResult");

        if(result != null)
            msg.putProperty("result", result);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * As in the anti-addiction callback, the text parameter is msg, so the message is _msg. code
     * goes out as a raw int and "msg" only when non-null.
     */
    public static void Send_TapTapMoment_CallbackRet(int code, String msg){
        CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "TapTapMoment_CallbackRet");

        _msg.putProperty("code", code);

        if(msg != null)
            _msg.putProperty("msg", msg);

        CISApiDispatcher.SendMessage(_msg);
    }

    /**
     * Result of Receive_Facebook_IsLikeTo. "ret" is put without a null check.
     */
    public static void Send_Facebook_IsLikeToRet(APIResult<Boolean> ret){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Facebook_IsLikeToRet");

        msg.putProperty("ret", ret);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * The outgoing name keeps the exact spelling HealthKit_CheckPermssionRet, so receivers must
     * match that string character for character.
     */
    public static void Send_HealthKit_CheckPermssionRet(APIResult<Boolean> ret){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "HealthKit_CheckPermssionRet");

        msg.putProperty("ret", ret);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Result of Receive_HealthKit_RequirePermssion, under the exact name
     * HealthKit_RequirePermssionRet.
     */
    public static void Send_HealthKit_RequirePermssionRet(APIResult<Boolean> ret){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "HealthKit_RequirePermssionRet");

        msg.putProperty("ret", ret);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * The outgoing name is spelled HealthKit_RequestStepCounthRet. This is not the incoming name
     * plus "Ret", so receivers must use this exact string. The step count travels as an Integer
     * inside the APIResult.
     */
    public static void Send_HealthKit_RequestStepCounthRet(APIResult<Integer> ret){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "HealthKit_RequestStepCounthRet");

        msg.putProperty("ret", ret);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Result of Receive_Twitter_IsFollowingTo, put under "ret" without a null check.
     */
    public static void Send_Twitter_IsFollowingToRet(APIResult<Boolean> ret){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Twitter_IsFollowingToRet");

        msg.putProperty("ret", ret);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Result of Receive_Twitter_NavigateToHomepage, in the same shape as the following check.
     */
    public static void Send_Twitter_NavigateToHomepageRet(APIResult<Boolean> ret){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL, "Twitter_NavigateToHomepageRet");

        msg.putProperty("ret", ret);

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Created on the first GetInstance call and then reused, so the dispatcher holds the same
     * receiver for every registered name.
     */
    private static SupplyProtocol instance;

    /**
     * Creates the receiver on first use. RegisterProtocol is the only caller here, so no receiver
     * exists until the first registration.
     */
    private static SupplyProtocol GetInstance() {
        if (instance == null)
            instance = new SupplyProtocol();
        return instance;
    }

    /**
     * Handles messages that expect no reply. "SDKInit_Supply" is matched on the message argument
     * and goes straight to the implementation's Receive_SDKInit. Afterwards the message still runs
     * through Dispatch_Message, whose helpers switch on msg.Method instead of message.
     */
    @Override
    public void processMessage(String message, CISApiMessage msg) {
        try {
            switch (message) {
                case "SDKInit_Supply":
                    // "data" is read as a raw HashMap, and "category" as an int that
                    // Defines.ProtocolCategory.fromInteger turns into the enum Receive_SDKInit
                    // expects.
                    HashMap data = msg.getProperty("data", HashMap.class);
                    int category = msg.getPropertyInt("category");
                    Defines.ProtocolCategory enum_category = Defines.ProtocolCategory.fromInteger(category);
                    // There is no null check on the lookup. If nothing is registered under
                    // msg.Protocol, get returns null and the call throws NullPointerException,
                    // which the catch below logs.
                    SDKProtocolDict.get(msg.Protocol).Receive_SDKInit(data, enum_category);
                    break;
            }

            // Runs for every message, SDKInit_Supply included, after the switch above.
            if (Dispatch_Message(message, msg))
                return;

        } catch (Exception e) {
            // Any Exception from lookup, property parsing or an implementation is logged with
            // msg.Protocol as the tag, printed, and not rethrown, so the dispatcher does not see
            // it.
            Log.e(msg.Protocol, "ProcessMsg - " + message + "\n " + e);
            e.printStackTrace();
        }

    }


    /**
     * Handles calls that expect a reply message. "GetSDKId" is answered directly by the
     * implementation's Receive_GetSDKId, and every other name goes through Dispatch_MessageCall.
     * The caller gets null when no handler answered or when an exception was caught.
     */
    @Override
    public CISApiMessage processMessageCall(String message, CISApiMessage msg) {
        try {
            switch (message) {
                case "GetSDKId":
                    int category = msg.getPropertyInt("category");
                    Defines.ProtocolCategory enum_category = Defines.ProtocolCategory.fromInteger(category);
                    // Returned as is. An implementation answering with Ret_GetSDKIdRet therefore
                    // yields a "ret" message with an optional "id" key.
                    return SDKProtocolDict.get(msg.Protocol).Receive_GetSDKId(enum_category);
            }

            return Dispatch_MessageCall(message, msg);

        } catch (Exception e) {
            Log.e(msg.Protocol, "ProcessMsg - " + message + "\n " + e);
            e.printStackTrace();
            // On failure callers get null, the same result as for an unhandled method, so the two
            // cases cannot be told apart from the return value.
            return null;
        }
    }

    /**
     * Base contract for every registered implementation; the registry holds this type. The
     * sub-interfaces below add feature sets that the dispatch helpers detect by instanceof, so one
     * implementation can serve several features by implementing several of them.
     */
    public interface ISupplyProtocol {
        /**
         * Called for "SDKInit_Supply" with the message's "data" map and its converted category.
         */
        void Receive_SDKInit(HashMap data, Defines.ProtocolCategory category);

        /**
         * Answer for "GetSDKId". Ret_GetSDKIdRet builds a message with the optional "id" key for
         * this.
         */
        CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);
    }

    /**
     * SetSDKConfig delivers a String-to-String map read through a TypeToken. GetSDKConfig receives
     * one key from the "key" property, and Ret_GetSDKConfigRet builds its answer.
     */
    public interface ISDKConfigProtocol extends ISupplyProtocol {
        void Receive_SetSDKConfig(HashMap<String, String> config);

        CISApiMessage Receive_GetSDKConfig(String key);
    }

    /**
     * InitLocation and GetTelephonyCountryCode are calls with a reply. RequestLocation returns
     * nothing, and its result has to go out separately, for example through
     * Send_Location_RequestLocationRet.
     */
    public interface ISupplyLocationProtocol extends ISupplyProtocol {
        CISApiMessage Receive_Location_InitLocation();

        CISApiMessage Receive_Location_GetTelephonyCountryCode();

        void Receive_Location_RequestLocation();
    }

    /**
     * platform arrives as RatingPlatform.fromInteger of the message's int, so it is null for any
     * value other than 1, 2 or 3, and implementations must handle that. Only IsSupportInGameRating
     * returns a reply.
     */
    public interface ISupplyRatingProtocol extends ISupplyProtocol {
        void Receive_Rating_LaunchInGameRating(String appId, RatingPlatform platform);

        void Receive_Rating_LaunchPlatformRating(String appId, RatingPlatform platform);

        CISApiMessage Receive_Rating_IsSupportInGameRating(RatingPlatform platform);
    }

    /**
     * All six methods return nothing, and only SaveImage takes an argument. Results go back as
     * separate messages such as the Send_Image_ methods above.
     */
    public interface ISupplyImageProtocol extends ISupplyProtocol {
        void Receive_Image_PickImage();

        void Receive_Image_StartRecording();

        void Receive_Image_StopRecording();

        void Receive_Image_DisplayRecorded();

        void Receive_Image_SaveImage(String filePath);

        void Receive_Image_DiscardRecorded();
    }

    /**
     * A single trigger with no arguments and no reply.
     */
    public interface ISupplyScreenshotProtocol extends ISupplyProtocol {
        void Receive_Screenshot_Register();
    }

    /**
     * ScheduleNotification receives a CISLocalNotificationData built from the "data" property.
     * HasLocalNotificationPermission is the only method here that is answered with a reply.
     */
    public interface ISupplyLocalNotificationProtocol extends ISupplyProtocol {
        void Receive_LocalNotification_ScheduleNotification(CISLocalNotificationData data);
        void Receive_LocalNotification_RegisterNotification();
        void Receive_LocalNotification_CleanAllNotifications();
        CISApiMessage Receive_LocalNotification_HasLocalNotificationPermission();
    }

    /**
     * listen comes from the "bListen" boolean property.
     */
    public interface ISupplyKeyboardProtocol extends ISupplyProtocol {
        void Receive_Keyboard_Register(boolean listen);
    }

    /**
     * Only calls, with no fire-and-forget methods. Ret_GetAAIDRet, Ret_GetOAIDRet and
     * Ret_GetVAIDRet build the matching answers.
     */
    public interface ISupplyMSAAndroidIdsProtocol extends ISupplyProtocol {
        CISApiMessage Receive_GetAAID();

        CISApiMessage Receive_GetOAID();

        CISApiMessage Receive_GetVAID();
    }

    /**
     * SetFullScreen reads "bFullScreen". The two getters answer calls with int heights.
     */
    public interface ISupplyAndroidScreenFitProtocol extends ISupplyProtocol {
        void Receive_ScreenFit_SetFullScreen(boolean bFullScreen);

        //return ret : int
        CISApiMessage Receive_ScreenFit_GetNotchHeight();

        //return ret : int
        CISApiMessage Receive_ScreenFit_GetStatusHeight();
    }

    /**
     * packName and assetName come from string properties with those same names.
     */
    public interface IPADProtocol extends ISupplyProtocol {
        CISApiMessage Receive_PAD_GetAssetLocation(String packName, String assetName);
    }

    /**
     * orientation is passed on as the raw int from the "orientation" property; no enum converts
     * it.
     */
    public interface ISupplyTapTapForumProtocol extends ISupplyProtocol {
        void Receive_TapTapForum_OpenTapTapForum(int orientation);
    }

    /**
     * amount arrives as an int from the "amount" key, both for the limit check and for the
     * pay-success report. GetUserType is the only call with a reply.
     */
    public interface ISupplyTapTapAntiAddictionProtocol extends ISupplyProtocol {
        void Receive_TapTapAntiAddiction_CheckState();

        void Receive_TapTapAntiAddiction_CheckPayLimit(int amount);

        void Receive_TapTapAntiAddiction_PaySuccess(int amount);

        CISApiMessage Receive_TapTapAntiAddiction_GetUserType();
    }

    /**
     * All three take no arguments and return nothing, so anything they report has to leave as a
     * separate message.
     */
    public interface ISupplyTapTapMomentProtocol extends ISupplyProtocol {
        void Receive_TapTapMoment_Open();

        void Receive_TapTapMoment_Close();

        void Receive_TapTapMoment_FetchNotification();
    }

    /**
     * Open reads "url", the "hashtable" map and a WebViewFrameConfig from "config", while Show
     * reuses only the config. IsSupported and GetScreenSize are answered as calls.
     */
    public interface ISupplyWebViewProtocol extends ISupplyProtocol {
        void Receive_WebView_Open(String url, HashMap hashMap, WebViewFrameConfig config);

        void Receive_WebView_Show(WebViewFrameConfig config);

        void Receive_WebView_Hide();

        CISApiMessage Receive_WebView_IsSupported();

        CISApiMessage Receive_WebView_GetScreenSize();
    }

    /**
     * Only IsPlayerAuthenticated is a call; the rest return nothing. ReportScore takes its value
     * from the long "score" property, and ReportProgress takes a double between reports.
     */
    public interface ISupplyGameSvcProtocol extends ISupplyProtocol {
        void Receive_GameSvc_ReportScore(long value, String leaderboardIdentifier);

        CISApiMessage Receive_GameSvc_IsPlayerAuthenticated();

        void Receive_GameSvc_LoadScores(CISGameSvcLeaderBoard leaderboard);

        void Receive_GameSvc_ShowLeaderBoardUI(String leaderboardIdentifier);

        void Receive_GameSvc_LocalPlayerAuth();

        void Receive_GameSvc_ReportProgress(String achievementIdentifier, double progress);

        void Receive_GameSvc_LoadAchievement();

        void Receive_GameSvc_LoadAchievementDesc();

        void Receive_GameSvc_ShowAchievementsUI();
    }

    /**
     * type is AppPreferenceType.fromInteger of the "type" property, so any int outside 0 to 4
     * arrives here as null.
     */
    public interface IAppPreferenceProtocol extends ISupplyProtocol {
        void Receive_AppPreference_OpenPage(AppPreferenceType type);
    }

    /**
     * RequestStepCount gets start and end from the long "start_time" and "end_time" properties, in
     * that order. The method names must match the incoming strings exactly, including the
     * Permssion spelling.
     */
    public interface IHealthKitProtocol extends ISupplyProtocol {
        void Receive_HealthKit_CheckPermssion();

        void Receive_HealthKit_RequirePermssion();

        void Receive_HealthKit_RequestStepCount(long start, long end);
    }

    /**
     * userId comes from the "userId" string property.
     */
    public interface ICustomerServiceProtocol extends ISupplyProtocol {
        void Receive_CustomerService_Open(String userId);
    }

    /**
     * Both methods read the "id" string property.
     */
    public interface ITwitterProtocol extends ISupplyProtocol {
        void Receive_Twitter_NavigateToHomepage(String id);

        void Receive_Twitter_IsFollowingTo(String id);
    }

    /**
     * Both methods read "targetId", not "id" as ITwitterProtocol does.
     */
    public interface IFacebookProtocol extends ISupplyProtocol{
        void Receive_Facebook_NavigateToHomepage(String id);

        void Receive_Facebook_IsLikeTo(String id);
    }

    /**
     * Supplementary SDK enum
     */
    public enum SupplementarySDKEnum {
        /**
         * The constants carry consecutive values 0 to 42 in declaration order. fromInteger lists
         * the same pairs by hand, so a new constant needs both a value here and a case there.
         */
        DummySupplementarySDKInfo(0),
        QRLaunchSupplementarySDKInfo(1),
        QRScanSupplementarySDKInfo(2),
        RatingSupplementarySDKInfo(3),
        LocaleInfoSupplementarySDKInfo(4),
        LocalNotificationSupplementarySDKInfo(5),
        ImagePickerSupplementarySDKInfo(6),
        FacebookAdvertisingSupplementarySDKInfo(7),
        QRScanLiteSupplementarySDKInfo(8),
        UGUIDialogBoxSupplementarySDKInfo(9),
        SaveImageSupplementarySDKInfo(10),
        TapjoySupplementarySDKInfo(11),
        TapTapAntiAddictionSupplementarySDKInfo(12),
        AdjustSupplementarySDKInfo(13),
        PasteboardSupplementarySDKInfo(14),
        WebViewSupplementarySDKInfo(15),
        TapTapForumSupplementarySDKInfo(16),
        MSDKSupplementarySDKInfo(17),
        LocationSupplementarySDKInfo(18),
        OBBSupplementarySDKInfo(19),
        ScreenShotSupplementarySDKInfo(20),
        ImageSupplementarySDKInfo(21),
        XcrashSupplementarySDKInfo(22),
        GMSGamesSupplementarySDKInfo(23),
        KeyboardSupplementarySDKInfo(24),
        AppleADsSupplementarySDKInfo(25),
        MSAAndroidIdsSDKInfo(26),
        AppPreferenceSupplementarySDKInfo(27),
        AndroidScreenFitSupplementarySDKInfo(28),
        ATTSupplementarySDKInfo(29),
        GameCenterSupplementarySDKInfo(30),
        PADSupplementarySDKInfo(31),
        XcodeAppExtSupplementarySDKInfo(32),
        HealthKitSupplementarySDKInfo(33),
        CustomerServiceSupplementarySDKInfo(34),
        TapTapSDKMomentSupplementarySDKInfo(35),
        GoogleHealthKitSupplementarySDKInfo(36),
        HuaweiHealthKitSupplementarySDKInfo(37),
        XiaomiHealthKitSupplementarySDKInfo(38),
        ZendeskSupplementarySDKInfo(39),
        TwitterSupplementarySDKInfo(40),
        PrivacySupplementarySDKInfo(41),
        FacebookSupplementarySDKInfo(42)

        ;

        /**
         * The int used on the wire. getValue returns it and fromInteger maps it back.
         */
        private final int value;

        SupplementarySDKEnum(int value) {
            this.value = value;
        }

        /**
         * Reverse lookup by value: 23 gives GMSGamesSupplementarySDKInfo, while 43 or -1 fall to
         * default and give null, which callers must check before use.
         */
        public static SupplementarySDKEnum fromInteger(int value) {
            switch(value) {
                case 0:
                    return DummySupplementarySDKInfo;
                case 1:
                    return QRLaunchSupplementarySDKInfo;
                case 2:
                    return QRScanSupplementarySDKInfo;
                case 3:
                    return RatingSupplementarySDKInfo;
                case 4:
                    return LocaleInfoSupplementarySDKInfo;
                case 5:
                    return LocalNotificationSupplementarySDKInfo;
                case 6:
                    return ImagePickerSupplementarySDKInfo;
                case 7:
                    return FacebookAdvertisingSupplementarySDKInfo;
                case 8:
                    return QRScanLiteSupplementarySDKInfo;
                case 9:
                    return UGUIDialogBoxSupplementarySDKInfo;
                case 10:
                    return SaveImageSupplementarySDKInfo;
                case 11:
                    return TapjoySupplementarySDKInfo;
                case 12:
                    return TapTapAntiAddictionSupplementarySDKInfo;
                case 13:
                    return AdjustSupplementarySDKInfo;
                case 14:
                    return PasteboardSupplementarySDKInfo;
                case 15:
                    return WebViewSupplementarySDKInfo;
                case 16:
                    return TapTapForumSupplementarySDKInfo;
                case 17:
                    return MSDKSupplementarySDKInfo;
                case 18:
                    return LocationSupplementarySDKInfo;
                case 19:
                    return OBBSupplementarySDKInfo;
                case 20:
                    return ScreenShotSupplementarySDKInfo;
                case 21:
                    return ImageSupplementarySDKInfo;
                case 22:
                    return XcrashSupplementarySDKInfo;
                case 23:
                    return GMSGamesSupplementarySDKInfo;
                case 24:
                    return KeyboardSupplementarySDKInfo;
                case 25:
                    return AppleADsSupplementarySDKInfo;
                case 26:
                    return MSAAndroidIdsSDKInfo;
                case 27:
                    return AppPreferenceSupplementarySDKInfo;
                case 28:
                    return AndroidScreenFitSupplementarySDKInfo;
                case 29:
                    return ATTSupplementarySDKInfo;
                case 30:
                    return GameCenterSupplementarySDKInfo;
                case 31:
                    return PADSupplementarySDKInfo;
                case 32:
                    return XcodeAppExtSupplementarySDKInfo;
                case 33:
                    return HealthKitSupplementarySDKInfo;
                case 34:
                    return CustomerServiceSupplementarySDKInfo;
                case 35:
                    return TapTapSDKMomentSupplementarySDKInfo;
                case 36:
                    return GoogleHealthKitSupplementarySDKInfo;
                case 37:
                    return HuaweiHealthKitSupplementarySDKInfo;
                case 38:
                    return XiaomiHealthKitSupplementarySDKInfo;
                case 39:
                    return ZendeskSupplementarySDKInfo;
                case 40:
                    return TwitterSupplementarySDKInfo;
                case 41:
                    return PrivacySupplementarySDKInfo;
                case 42:
                    return FacebookSupplementarySDKInfo;

                default:
                    return null;
            }
        }

        public int getValue() { return value; }
    }

    /**
     * Values start at 1 with no constant for 0, so fromInteger(0) yields null, as does anything
     * above 3.
     */
    public enum RatingPlatform {
        AppStore(1),
        GooglePlay(2),
        Taptap(3)

        ;

        private final int value;

        RatingPlatform(int value) {
            this.value = value;
        }

        /**
         * The dispatch helpers pass its result on unchecked: a message with "platform" 2 reaches
         * the implementation as GooglePlay, and one with 7 as null.
         */
        public static RatingPlatform fromInteger(int value) {
            switch(value) {
                case 1:
                    return AppStore;
                case 2:
                    return GooglePlay;
                case 3:
                    return Taptap;
                default:
                    return null;
            }
        }

        public int getValue() { return value; }
    }

    /**
     * Unknown is a real constant with value 0. fromInteger returns null only for values outside 0
     * to 3, so a 0 is never confused with a missing mapping.
     */
    public enum CISImagePickerSource {
        Unknown(0),
        Photo(1),
        Camera(2),
        SaveedPhotosAlbum(3)
        ;

        private final int value;

        CISImagePickerSource(int value) { this.value = value; }

        /**
         * Maps 0 to 3 back to constants, e.g. 2 gives Camera; any other int gives null.
         */
        public static CISImagePickerSource fromInteger(int value){
            switch(value) {
                case 0:
                    return Unknown;
                case 1:
                    return Photo;
                case 2:
                    return Camera;
                case 3:
                    return SaveedPhotosAlbum;
                default:
                    return null;
            }
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * The values are sparse: five codes between 1020 and 1050 and two at 3000 and 3500, with gaps
     * between them.
     */
    public enum AntiAddictionResultCode {
        PAY_NO_LIMIT(1020),
        PAY_LIMIT(1025),
        TIME_LIMIT(1030),
        CHECK_SUCCESS(1040),
        NIGHT_STRICT(1050),

        SUBMIT_PAY_SUCCESS(3000),
        SUBMIT_PAY_FAIL(3500)
        ;

        private final int value;

        AntiAddictionResultCode(int value){ this.value = value; }

        /**
         * Matches only the seven exact values: 1025 gives PAY_LIMIT, while 1021 or 2000 give null.
         */
        public static AntiAddictionResultCode fromInteger(int value){
            switch(value){
                case 1020:
                    return PAY_NO_LIMIT;
                case 1025:
                    return PAY_LIMIT;
                case 1030:
                    return TIME_LIMIT;
                case 1040:
                    return CHECK_SUCCESS;
                case 1050:
                    return NIGHT_STRICT;
                case 3000:
                    return SUBMIT_PAY_SUCCESS;
                case 3500:
                    return SUBMIT_PAY_FAIL;
                default:
                    return null;
            }
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * Read as part of WebViewFrameConfig.style.
     */
    public enum WebViewStyle {
        FullScreen(0),
        Popover(1),
        Custom(2)
        ;

        private final int value;

        WebViewStyle(int value){ this.value = value; }

        /**
         * 0, 1 and 2 map to FullScreen, Popover and Custom; any other int gives null.
         */
        public static WebViewStyle fromInteger(int value){
            switch(value){
                case 0:
                    return FullScreen;
                case 1:
                    return Popover;
                case 2:
                    return Custom;
                default:
                    return null;
            }
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * Target class of getProperty for the "config" property of WebView_Open and WebView_Show. x,
     * y, width and height are floats. style is filled during that same conversion, and
     * WebViewStyle.fromInteger is not called on this path.
     */
    public static class WebViewFrameConfig {
        public float x;
        public float y;
        public float width;
        public float height;
        public WebViewStyle style;
    }

    /**
     * Scope field of CISGameSvcLeaderBoard.
     */
    public enum CISGameSvcUserScope {
        Global(0),
        FriendsOnly(1)
        ;

        private final int value;

        CISGameSvcUserScope(int value) { this.value = value; }

        /**
         * 0 gives Global and 1 gives FriendsOnly; anything else gives null.
         */
        public static CISGameSvcUserScope fromInteger(int value) {
            switch (value) {
                case 0:
                    return Global;
                case 1:
                    return FriendsOnly;

                default:
                    return null;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Time-range field of CISGameSvcLeaderBoard.
     */
    public enum CISGameSvcTimeScope {
        Today(0),
        Week(1),
        AllTime(2)
        ;

        private final int value;

        CISGameSvcTimeScope(int value) { this.value = value; }

        /**
         * Maps 0 to 2 onto Today, Week and AllTime; any other int gives null.
         */
        public static CISGameSvcTimeScope fromInteger(int value) {
            switch (value) {
                case 0:
                    return Today;
                case 1:
                    return Week;
                case 2:
                    return AllTime;

                default:
                    return null;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * State field of CISGameSvcPlayer, with values 0 to 4.
     */
    public enum CISGameSvcPlayerState {
        Online(0),
        OnlineAndAway(1),
        OnlineAndBusy(2),
        Offline(3),
        Playing(4)


        ;

        private final int value;

        CISGameSvcPlayerState(int value) { this.value = value; }

        /**
         * Any value outside 0 to 4 gives null, e.g. 5.
         */
        public static CISGameSvcPlayerState fromInteger(int value) {
            switch (value) {
                case 0:
                    return Online;
                case 1:
                    return OnlineAndAway;
                case 2:
                    return OnlineAndBusy;
                case 3:
                    return Offline;
                case 4:
                    return Playing;
                default:
                    return null;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Listen state reported inside the APIResult of Send_Keyboard_OnKeyboardEvent. Unknow is the 0
     * constant and keeps that spelling.
     */
    public enum CISKeyboardListenState {
        Unknow(0),
        Show(1),
        Hide(2)
        ;

        private final int value;

        CISKeyboardListenState(int value) { this.value = value; }

        /**
         * 1 gives Show and 2 gives Hide; values outside 0 to 2 give null.
         */
        public static CISKeyboardListenState fromInteger(int value) {
            switch (value) {
                case 0:
                    return Unknow;
                case 1:
                    return Show;
                case 2:
                    return Hide;
                default:
                    return null;
            }
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Page selector for Receive_AppPreference_OpenPage. Its values 0 to 4 are what the "type"
     * property must carry.
     */
    public enum AppPreferenceType {
        Android_Notification(0),
        Android_Network(1),
        Android_Permission(2),
        Android_InstallUnKonwApp(3),
        Android_FloatingWindow(4)
        ;

        private final int value;

        AppPreferenceType(int value) { this.value = value; }

        /**
         * The result is passed to the implementation without a null check, so 9 arrives as null.
         */
        public static AppPreferenceType fromInteger(int value){
            switch(value){
                case 0:
                    return Android_Notification;
                case 1:
                    return Android_Network;
                case 2:
                    return Android_Permission;
                case 3:
                    return Android_InstallUnKonwApp;
                case 4:
                    return Android_FloatingWindow;
                default:
                    return null;
            }
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * Sent as its int by the location Send_ and Ret_ methods, e.g. Success as 0 and Timeout as 3.
     */
    public enum LocationQueryStatus{
        Success(0),
        Failed(1),
        PermissionRequired(2),
        Timeout(3)
        ;

        private final int value;

        LocationQueryStatus(int value) { this.value = value; }

        /**
         * Reverse mapping for values 0 to 3; any other int gives null.
         */
        public static LocationQueryStatus fromInteger(int value){
            switch(value){
                case 0:
                    return Success;
                case 1:
                    return Failed;
                case 2:
                    return PermissionRequired;
                case 3:
                    return Timeout;
                default:
                    return null;
            }
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * Shares the names Success, Failed and Timeout with LocationQueryStatus, but Timeout is 4 here
     * and 3 there, so the two must not be mixed when decoding.
     */
    public enum RatingQueryStatus{
        Success(0),
        Failed(1),
        AppRequired(2),
        SystemUnavailable(3),
        Timeout(4)
        ;

        private final int value;

        RatingQueryStatus(int value) { this.value = value; }

        /**
         * Maps 0 to 4 back to constants, e.g. 2 gives AppRequired; any other int gives null.
         */
        public static RatingQueryStatus fromInteger(int value){
            switch(value){
                case 0:
                    return Success;
                case 1:
                    return Failed;
                case 2:
                    return AppRequired;
                case 3:
                    return SystemUnavailable;
                case 4:
                    return Timeout;
                default:
                    return null;
            }
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * Success is 0 and the other four codes run from 1001 to 1004.
     */
    public enum TwitterAPIErrorCode{
        Success(0),
        TwitterLoginError(1001),
        TwitterAPIRequestFail(1002),
        TwitterAPIReceiveError(1003),
        InvalidArugments(1004)
        ;

        private final int value;

        TwitterAPIErrorCode(int value) { this.value = value; }

        /**
         * Only 0 and 1001 to 1004 map to constants; 1005 gives null.
         */
        public static TwitterAPIErrorCode fromInteger(int value){
            switch(value){
                case 0:
                    return Success;
                case 1001:
                    return TwitterLoginError;
                case 1002:
                    return TwitterAPIRequestFail;
                case 1003:
                    return TwitterAPIReceiveError;
                case 1004:
                    return InvalidArugments;
                default:
                    return null;
            }
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * The values 0, 100, 190, 200 and 368 are matched exactly.
     */
    public enum FacebookAPIErrorCode{
        Success(0),
        INVALIDP_ARAMETER(100),
        INVALID(190),
        PERMISSIONS_ERROR(200),
        DISALLOWED(368)
        ;

        private final int value;

        FacebookAPIErrorCode(int value) { this.value = value; }

        /**
         * fromInteger(101) gives null, because only the five exact values are mapped.
         */
        public static FacebookAPIErrorCode fromInteger(int value){
            switch(value){
                case 0:
                    return Success;
                case 100:
                    return INVALIDP_ARAMETER;
                case 190:
                    return INVALID;
                case 200:
                    return PERMISSIONS_ERROR;
                case 368:
                    return DISALLOWED;
                default:
                    return null;
            }
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * Target class of getProperty for the "leaderboard" property of GameSvc_LoadScores, combining
     * the leaderboard ID with user and time scopes.
     */
    public static class CISGameSvcLeaderBoard {
        public String leaderboardID;
        public CISGameSvcUserScope userScope;
        public CISGameSvcTimeScope timeScope;
    }

    /**
     * Groups a player's id and names with a CISGameSvcPlayerState.
     */
    public static class CISGameSvcPlayer {
        public String playerId;
        public String userNameAlias;
        public String userName;
        public CISGameSvcPlayerState state;
    }

    /**
     * Element type of the list sent by Send_GameSvc_LoadScoresResult. value is a long, like the
     * score passed to Receive_GameSvc_ReportScore, and date is a long whose unit is not fixed
     * here.
     */
    public static class CISGameSvcLeaderBoardScore {
        public String playerId;
        public String leaderboardID;
        public int rank;
        public long value;
        public long date;
    }

    /**
     * Element type for Send_GameSvc_LoadAchievementResult. percentCompleted is a double, the same
     * type Receive_GameSvc_ReportProgress takes as progress.
     */
    public static class CISGameSvcAchievement {
        public String identifier;
        public double percentCompleted;
        public long lastReportedDate;
        public boolean completed;

    }

    /**
     * Element type for Send_GameSvc_LoadAchievementDescResult. The image is carried as a String.
     */
    public static class CISGameSvcAchievementDesc {
        public String identifier;
        public String title;
        public String achievedDescription;
        public String unachievedDescription;
        public boolean hidden;
        public boolean replayable;
        public int points;
        public String image;
    }

    /**
     * Payload of Ret_PAD_GetAssetLocationRet. offset and size are longs, so values beyond the int
     * range fit.
     */
    public static class CISAssetLocation {
        public String path;
        public long offset;
        public long size;
    }

    /**
     * Built from the "data" property for LocalNotification_ScheduleNotification. delayTime is an
     * int, and extra is a raw HashMap handed through untouched.
     */
    public static class CISLocalNotificationData{
        public String notifyId;
        public String title;
        public String bodyContent;
        public int delayTime;
        public HashMap extra;
    }

    /**
     * Payload of the image results. source uses CISImagePickerSource, and width and height are
     * ints.
     */
    public static class CISImageInfo {
        public String localIdentifier;
        public CISImagePickerSource source;
        public String imageType;
        public int width;
        public int height;
        public String filePath;
    }

    /**
     * Writes debug-level output under the tag "CISSupply", separate from the "CIS" tag that
     * RegisterProtocol logs with.
     */
    public void Log(String message) {
        Log.d("CISSupply", message);
    }

    /**
     * Pattern shared by every Dispatch_ helper: return false when the implementation lacks the
     * interface, otherwise cast, switch on msg.Method and call the matching Receive_ method. Each
     * helper returns false even after a match, so Dispatch_Message goes on through the rest of its
     * chain. Because each method name appears in just one helper's switch, no later helper acts on
     * the same message.
     */
    private static boolean Dispatch_ISDKConfigProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISDKConfigProtocol)){
            return false;
        }

        ISDKConfigProtocol protocol = (ISDKConfigProtocol)proto;

        // Case labels must equal the strings the sender puts in Method, and a name with no case
        // does nothing here.
        switch (msg.Method){
            case "SetSDKConfig":
                // The TypeToken keeps the String type arguments, which a HashMap.class literal
                // would lose to erasure.
                HashMap<String, String> config = msg.getProperty("config", new TypeToken<HashMap<String, String>>(){}.getType());
                protocol.Receive_SetSDKConfig(config);
                break;
        }

        return false;
    }

    /**
     * Pattern shared by every DispatchCall_ helper: null when the interface is missing or the
     * method is not one of its calls, otherwise the implementation's reply. Since the chain stops
     * at the first non-null reply, an implementation that returns null is treated the same as one
     * that did not handle the call.
     */
    private static CISApiMessage DispatchCall_ISDKConfigProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISDKConfigProtocol)){
            return null;
        }

        ISDKConfigProtocol protocol = (ISDKConfigProtocol)proto;

        switch (msg.Method){
            case "GetSDKConfig":
                String key = msg.getPropertyString("key");
                return protocol.Receive_GetSDKConfig(key);
        }

        return null;
    }

    /**
     * Only RequestLocation is fire-and-forget; the other two location methods are served by the
     * call helper below.
     */
    private static boolean Dispatch_ISupplyLocationProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyLocationProtocol)){
            return false;
        }

        ISupplyLocationProtocol protocol = (ISupplyLocationProtocol)proto;

        switch (msg.Method){
            case "Location_RequestLocation":
                protocol.Receive_Location_RequestLocation();
                break;
        }

        return false;
    }

    /**
     * Example: a call with Method "Location_GetTelephonyCountryCode" to an ISupplyLocationProtocol
     * implementation returns here with its reply, after DispatchCall_ISDKConfigProtocol has
     * returned null for it.
     */
    private static CISApiMessage DispatchCall_ISupplyLocationProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyLocationProtocol)){
            return null;
        }

        ISupplyLocationProtocol protocol = (ISupplyLocationProtocol)proto;

        switch (msg.Method){
            case "Location_InitLocation":
                return protocol.Receive_Location_InitLocation();
            case "Location_GetTelephonyCountryCode":
                return protocol.Receive_Location_GetTelephonyCountryCode();
        }

        return null;
    }

    /**
     * appId and platform are read separately in each case. RatingPlatform.fromInteger turns 2 into
     * GooglePlay and 0 into null, and that null is passed on unchecked.
     */
    private static boolean Dispatch_ISupplyRatingProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyRatingProtocol)){
            return false;
        }

        ISupplyRatingProtocol protocol = (ISupplyRatingProtocol)proto;

        switch (msg.Method){
            case "Rating_LaunchInGameRating":
                protocol.Receive_Rating_LaunchInGameRating(msg.getPropertyString("appId"), RatingPlatform.fromInteger(msg.getPropertyInt("platform")));
                break;
            case "Rating_LaunchPlatformRating":
                protocol.Receive_Rating_LaunchPlatformRating(msg.getPropertyString("appId"), RatingPlatform.fromInteger(msg.getPropertyInt("platform")));
                break;
        }

        return false;
    }

    /**
     * The reply comes straight from the implementation; Ret_Rating_IsSupportInGameRatingRet builds
     * one with the "res" key.
     */
    private static CISApiMessage DispatchCall_ISupplyRatingProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyRatingProtocol)){
            return null;
        }

        ISupplyRatingProtocol protocol = (ISupplyRatingProtocol)proto;

        switch (msg.Method){
            case "Rating_IsSupportInGameRating":
                return protocol.Receive_Rating_IsSupportInGameRating(RatingPlatform.fromInteger(msg.getPropertyInt("platform")));
        }

        return null;
    }

    /**
     * Only Image_SaveImage carries an argument, the "filePath" string; the other five cases are
     * bare triggers.
     */
    private static boolean Dispatch_ISupplyImageProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyImageProtocol)){
            return false;
        }

        ISupplyImageProtocol protocol = (ISupplyImageProtocol)proto;

        switch (msg.Method){
            case "Image_PickImage":
                protocol.Receive_Image_PickImage();
                break;
            case "Image_StartRecording":
                protocol.Receive_Image_StartRecording();
                break;
            case "Image_StopRecording":
                protocol.Receive_Image_StopRecording();
                break;
            case "Image_DisplayRecorded":
                protocol.Receive_Image_DisplayRecorded();
                break;
            case "Image_SaveImage":
                protocol.Receive_Image_SaveImage(msg.getPropertyString("filePath"));
                break;
            case "Image_DiscardRecorded":
                protocol.Receive_Image_DiscardRecorded();
                break;
        }

        return false;
    }

    private static CISApiMessage DispatchCall_ISupplyImageProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyImageProtocol)){
            return null;
        }

        ISupplyImageProtocol protocol = (ISupplyImageProtocol)proto;

        switch (msg.Method){

        }

        return null;
    }

    /**
     * Screenshot_Register takes no properties.
     */
    private static boolean Dispatch_ISupplyScreenshotProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyScreenshotProtocol)){
            return false;
        }

        ISupplyScreenshotProtocol protocol = (ISupplyScreenshotProtocol)proto;

        switch (msg.Method){
            case "Screenshot_Register":
                protocol.Receive_Screenshot_Register();
                break;
        }

        return false;
    }

    private static CISApiMessage DispatchCall_ISupplyScreenshotProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyScreenshotProtocol)){
            return null;
        }

        ISupplyScreenshotProtocol protocol = (ISupplyScreenshotProtocol)proto;

        switch (msg.Method){

        }

        return null;
    }

    /**
     * ScheduleNotification converts the "data" property into CISLocalNotificationData. The other
     * two cases take no properties.
     */
    private static boolean Dispatch_ISupplyLocalNotificationProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyLocalNotificationProtocol)){
            return false;
        }

        ISupplyLocalNotificationProtocol protocol = (ISupplyLocalNotificationProtocol)proto;

        switch (msg.Method){
            case "LocalNotification_ScheduleNotification":
                protocol.Receive_LocalNotification_ScheduleNotification(msg.getProperty("data", CISLocalNotificationData.class));
                break;
            case "LocalNotification_RegisterNotification":
                protocol.Receive_LocalNotification_RegisterNotification();
                break;
            case "LocalNotification_CleanAllNotifications":
                protocol.Receive_LocalNotification_CleanAllNotifications();
                break;
        }

        return false;
    }

    /**
     * Returns the permission reply, for example one built with
     * Ret_LocalNotification_HasLocalNotificationPermissionRet.
     */
    private static CISApiMessage DispatchCall_ISupplyLocalNotificationProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyLocalNotificationProtocol)){
            return null;
        }

        ISupplyLocalNotificationProtocol protocol = (ISupplyLocalNotificationProtocol)proto;

        switch (msg.Method){
            case "LocalNotification_HasLocalNotificationPermission":
                return protocol.Receive_LocalNotification_HasLocalNotificationPermission();
        }

        return null;
    }

    /**
     * The "orientation" int is passed on without conversion.
     */
    private static boolean Dispatch_ISupplyTapTapForumProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyTapTapForumProtocol)){
            return false;
        }

        ISupplyTapTapForumProtocol protocol = (ISupplyTapTapForumProtocol)proto;

        switch (msg.Method){
            case "TapTapForum_OpenTapTapForum":
                protocol.Receive_TapTapForum_OpenTapTapForum(msg.getPropertyInt("orientation"));
                break;
        }

        return false;
    }

    private static CISApiMessage DispatchCall_ISupplyTapTapForumProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyTapTapForumProtocol)){
            return null;
        }

        ISupplyTapTapForumProtocol protocol = (ISupplyTapTapForumProtocol)proto;

        switch (msg.Method){

        }

        return null;
    }

    /**
     * Both amount-bearing cases read the same "amount" int key.
     */
    private static boolean Dispatch_ISupplyTapTapAntiAddictionProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyTapTapAntiAddictionProtocol)){
            return false;
        }

        ISupplyTapTapAntiAddictionProtocol protocol = (ISupplyTapTapAntiAddictionProtocol)proto;

        switch (msg.Method){
            case "TapTapAntiAddiction_CheckState":
                protocol.Receive_TapTapAntiAddiction_CheckState();
                break;
            case "TapTapAntiAddiction_CheckPayLimit":
                protocol.Receive_TapTapAntiAddiction_CheckPayLimit(msg.getPropertyInt("amount"));
                break;
            case "TapTapAntiAddiction_PaySuccess":
                protocol.Receive_TapTapAntiAddiction_PaySuccess(msg.getPropertyInt("amount"));
                break;
        }

        return false;
    }

    /**
     * GetUserType is answered directly by the implementation.
     */
    private static CISApiMessage DispatchCall_ISupplyTapTapAntiAddictionProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyTapTapAntiAddictionProtocol)){
            return null;
        }

        ISupplyTapTapAntiAddictionProtocol protocol = (ISupplyTapTapAntiAddictionProtocol)proto;

        switch (msg.Method){
            case "TapTapAntiAddiction_GetUserType":
                return protocol.Receive_TapTapAntiAddiction_GetUserType();
        }

        return null;
    }

    /**
     * All three cases are bare triggers with no properties.
     */
    private static boolean Dispatch_ISupplyTapTapMomentProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyTapTapMomentProtocol)){
            return false;
        }

        ISupplyTapTapMomentProtocol protocol = (ISupplyTapTapMomentProtocol)proto;

        switch (msg.Method){
            case "TapTapMoment_Open":
                protocol.Receive_TapTapMoment_Open();
                break;
            case "TapTapMoment_Close":
                protocol.Receive_TapTapMoment_Close();
                break;
            case "TapTapMoment_FetchNotification":
                protocol.Receive_TapTapMoment_FetchNotification();
                break;
        }

        return false;
    }

    private static CISApiMessage DispatchCall_ISupplyTapTapMomentProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyTapTapMomentProtocol)){
            return null;
        }

        ISupplyTapTapMomentProtocol protocol = (ISupplyTapTapMomentProtocol)proto;

        switch (msg.Method){

        }

        return null;
    }

    /**
     * WebView_Open reads three properties: "url", "hashtable" as a raw HashMap and "config" as
     * WebViewFrameConfig. WebView_Show reads only "config".
     */
    private static boolean Dispatch_ISupplyWebViewProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyWebViewProtocol)){
            return false;
        }

        ISupplyWebViewProtocol protocol = (ISupplyWebViewProtocol)proto;

        switch (msg.Method){
            case "WebView_Open":
                protocol.Receive_WebView_Open(msg.getPropertyString("url"), msg.getProperty("hashtable", HashMap.class), msg.getProperty("config", WebViewFrameConfig.class));
                break;
            case "WebView_Show":
                protocol.Receive_WebView_Show(msg.getProperty("config", WebViewFrameConfig.class));
                break;
            case "WebView_Hide":
                protocol.Receive_WebView_Hide();
                break;
        }

        return false;
    }

    /**
     * Two calls; WebView_GetScreenSize answers with float width and height.
     */
    private static CISApiMessage DispatchCall_ISupplyWebViewProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyWebViewProtocol)){
            return null;
        }

        ISupplyWebViewProtocol protocol = (ISupplyWebViewProtocol)proto;

        switch (msg.Method){
            case "WebView_IsSupported":
                return protocol.Receive_WebView_IsSupported();
            case "WebView_GetScreenSize":
                return protocol.Receive_WebView_GetScreenSize();
        }

        return null;
    }

    /**
     * ReportScore reads "score" as a long and "leaderboardId", while ShowLeaderBoardUI reads
     * "leaderboardIdentifier", so the two methods expect different keys for a leaderboard.
     * ReportProgress reads "achievementId" and the double "progress".
     */
    private static boolean Dispatch_ISupplyGameSvcProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyGameSvcProtocol)){
            return false;
        }

        ISupplyGameSvcProtocol protocol = (ISupplyGameSvcProtocol)proto;

        switch (msg.Method){
            case "GameSvc_ReportScore":
                protocol.Receive_GameSvc_ReportScore(msg.getPropertyLong("score"), msg.getPropertyString("leaderboardId"));
                break;
            case "GameSvc_LoadScores":
                protocol.Receive_GameSvc_LoadScores(msg.getProperty("leaderboard", CISGameSvcLeaderBoard.class));
                break;
            case "GameSvc_ShowLeaderBoardUI":
                protocol.Receive_GameSvc_ShowLeaderBoardUI(msg.getPropertyString("leaderboardIdentifier"));
                break;
            case "GameSvc_LocalPlayerAuth":
                protocol.Receive_GameSvc_LocalPlayerAuth();
                break;
            case "GameSvc_ShowAchievementsUI":
                protocol.Receive_GameSvc_ShowAchievementsUI();
                break;
            case "GameSvc_LoadAchievement":
                protocol.Receive_GameSvc_LoadAchievement();
                break;
            case "GameSvc_LoadAchievementDesc":
                protocol.Receive_GameSvc_LoadAchievementDesc();
                break;
            case "GameSvc_ReportProgress":
                protocol.Receive_GameSvc_ReportProgress(msg.getPropertyString("achievementId"), msg.getPropertyDouble("progress"));
                break;
        }

        return false;
    }

    /**
     * Only GameSvc_IsPlayerAuthenticated is answered here.
     */
    private static CISApiMessage DispatchCall_ISupplyGameSvcProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyGameSvcProtocol)){
            return null;
        }

        ISupplyGameSvcProtocol protocol = (ISupplyGameSvcProtocol)proto;

        switch (msg.Method){
            case "GameSvc_IsPlayerAuthenticated":
                return protocol.Receive_GameSvc_IsPlayerAuthenticated();
        }

        return null;
    }

    /**
     * The listen flag comes from the "bListen" boolean.
     */
    private static boolean Dispatch_ISupplyKeyboardProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyKeyboardProtocol)){
            return false;
        }

        ISupplyKeyboardProtocol protocol = (ISupplyKeyboardProtocol)proto;

        switch (msg.Method){
            case "Keyboard_Register":
                protocol.Receive_Keyboard_Register((msg.getPropertyBool("bListen")));
                break;
        }

        return false;
    }

    private static CISApiMessage DispatchCall_ISupplyKeyboardProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyKeyboardProtocol)){
            return null;
        }

        ISupplyKeyboardProtocol protocol = (ISupplyKeyboardProtocol)proto;

        switch (msg.Method){

        }

        return null;
    }

    private static boolean Dispatch_ISupplyMSAAndroidIdsProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyMSAAndroidIdsProtocol)){
            return false;
        }

        ISupplyMSAAndroidIdsProtocol protocol = (ISupplyMSAAndroidIdsProtocol)proto;

        switch (msg.Method){

        }

        return false;
    }

    /**
     * Each identifier call goes straight to its matching Receive_ method.
     */
    private static CISApiMessage DispatchCall_ISupplyMSAAndroidIdsProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyMSAAndroidIdsProtocol)){
            return null;
        }

        ISupplyMSAAndroidIdsProtocol protocol = (ISupplyMSAAndroidIdsProtocol)proto;

        switch (msg.Method){
            case "GetAAID":
                return protocol.Receive_GetAAID();
            case "GetOAID":
                return protocol.Receive_GetOAID();
            case "GetVAID":
                return protocol.Receive_GetVAID();
        }

        return null;
    }

    /**
     * The flag comes from the "bFullScreen" boolean.
     */
    private static boolean Dispatch_ISupplyAndroidScreenFitProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyAndroidScreenFitProtocol)){
            return false;
        }

        ISupplyAndroidScreenFitProtocol protocol = (ISupplyAndroidScreenFitProtocol)proto;

        switch (msg.Method){
            case "ScreenFit_SetFullScreen":
                protocol.Receive_ScreenFit_SetFullScreen(msg.getPropertyBool("bFullScreen"));
                break;
        }

        return false;
    }

    /**
     * Each height call goes straight to its getter.
     */
    private static CISApiMessage DispatchCall_ISupplyAndroidScreenFitProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ISupplyAndroidScreenFitProtocol)){
            return null;
        }

        ISupplyAndroidScreenFitProtocol protocol = (ISupplyAndroidScreenFitProtocol)proto;

        switch (msg.Method){
            case "ScreenFit_GetNotchHeight":
                return protocol.Receive_ScreenFit_GetNotchHeight();
            case "ScreenFit_GetStatusHeight":
                return protocol.Receive_ScreenFit_GetStatusHeight();
        }

        return null;
    }

    /**
     * type goes through AppPreferenceType.fromInteger, so an out-of-range int reaches the
     * implementation as null.
     */
    private static boolean Dispatch_IAppPreferenceProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof IAppPreferenceProtocol)){
            return false;
        }

        IAppPreferenceProtocol protocol = (IAppPreferenceProtocol)proto;

        switch (msg.Method){
            case "AppPreference_OpenPage":
                protocol.Receive_AppPreference_OpenPage(AppPreferenceType.fromInteger(msg.getPropertyInt("type")));
                break;
        }

        return false;
    }

    private static CISApiMessage DispatchCall_IAppPreferenceProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof IAppPreferenceProtocol)){
            return null;
        }

        IAppPreferenceProtocol protocol = (IAppPreferenceProtocol)proto;

        switch (msg.Method){

        }

        return null;
    }

    private static boolean Dispatch_IPADProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof IPADProtocol)){
            return false;
        }

        IPADProtocol protocol = (IPADProtocol)proto;

        switch (msg.Method){

        }

        return false;
    }

    /**
     * Reads "packName" and "assetName" as strings and returns the implementation's reply.
     */
    private static CISApiMessage DispatchCall_IPADProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof IPADProtocol)){
            return null;
        }

        IPADProtocol protocol = (IPADProtocol)proto;

        switch (msg.Method){
            case "PAD_GetAssetLocation":
                return protocol.Receive_PAD_GetAssetLocation(msg.getPropertyString("packName"), msg.getPropertyString("assetName"));
        }

        return null;
    }

    /**
     * RequestStepCount reads "start_time" and "end_time" as longs and passes them in that order.
     */
    private static boolean Dispatch_IHealthKitProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof IHealthKitProtocol)){
            return false;
        }

        IHealthKitProtocol protocol = (IHealthKitProtocol)proto;

        switch (msg.Method){
            case "HealthKit_CheckPermssion":
                protocol.Receive_HealthKit_CheckPermssion();
                break;
            case "HealthKit_RequirePermssion":
                protocol.Receive_HealthKit_RequirePermssion();
                break;
            case "HealthKit_RequestStepCount":
                protocol.Receive_HealthKit_RequestStepCount(msg.getPropertyLong("start_time"), msg.getPropertyLong("end_time"));
                break;
        }

        return false;
    }

    private static CISApiMessage DispatchCall_IHealthKitProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof IHealthKitProtocol)){
            return null;
        }

        IHealthKitProtocol protocol = (IHealthKitProtocol)proto;

        switch (msg.Method){

        }

        return null;
    }

    /**
     * CustomerService_Open reads "userId".
     */
    private static boolean Dispatch_ICustomerServiceProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ICustomerServiceProtocol)){
            return false;
        }

        ICustomerServiceProtocol protocol = (ICustomerServiceProtocol)proto;

        switch (msg.Method){
            case "CustomerService_Open":
                protocol.Receive_CustomerService_Open(msg.getPropertyString("userId"));
                break;
        }

        return false;
    }

    private static CISApiMessage DispatchCall_ICustomerServiceProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ICustomerServiceProtocol)){
            return null;
        }

        ICustomerServiceProtocol protocol = (ICustomerServiceProtocol)proto;

        switch (msg.Method){

        }

        return null;
    }

    /**
     * Both cases read the "id" string.
     */
    private static boolean Dispatch_ITwitterProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ITwitterProtocol)){
            return false;
        }

        ITwitterProtocol protocol = (ITwitterProtocol)proto;

        switch (msg.Method){
            case "Twitter_NavigateToHomepage":
                protocol.Receive_Twitter_NavigateToHomepage(msg.getPropertyString("id"));
                break;
            case "Twitter_IsFollowingTo":
                protocol.Receive_Twitter_IsFollowingTo(msg.getPropertyString("id"));
                break;
        }

        return false;
    }

    private static CISApiMessage DispatchCall_ITwitterProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof ITwitterProtocol)){
            return null;
        }

        ITwitterProtocol protocol = (ITwitterProtocol)proto;

        switch (msg.Method){

        }

        return null;
    }

    /**
     * Both cases read "targetId".
     */
    private static boolean Dispatch_IFacebookProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof IFacebookProtocol)){
            return false;
        }

        IFacebookProtocol protocol = (IFacebookProtocol)proto;

        switch (msg.Method){
            case "Facebook_NavigateToHomepage":
                protocol.Receive_Facebook_NavigateToHomepage(msg.getPropertyString("targetId"));
                break;
            case "Facebook_IsLikeTo":
                protocol.Receive_Facebook_IsLikeTo(msg.getPropertyString("targetId"));
                break;
        }

        return false;
    }

    private static CISApiMessage DispatchCall_IFacebookProtocol(ISupplyProtocol proto, CISApiMessage msg){
        if(!(proto instanceof IFacebookProtocol)){
            return null;
        }

        IFacebookProtocol protocol = (IFacebookProtocol)proto;

        switch (msg.Method){

        }

        return null;
    }


    /**
     * Fire-and-forget router. It returns false at once when msg.Protocol has no registered
     * implementation. Otherwise it runs the helpers in the fixed order below, each guarded by
     * !ret. Since every Dispatch_ helper returns false, each one is tried in turn, and only the
     * one whose switch knows msg.Method calls its implementation.
     */
    public boolean Dispatch_Message(String message, CISApiMessage msg) {
        ISupplyProtocol proto = SDKProtocolDict.get(msg.Protocol);
        if (proto == null) {
            return false;
        }

        boolean ret = false;

        ret = Dispatch_ISDKConfigProtocol(proto, msg);
        if(!ret){
            ret = Dispatch_ISupplyLocationProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ISupplyRatingProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ISupplyImageProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ISupplyScreenshotProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ISupplyLocalNotificationProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ISupplyTapTapForumProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ISupplyTapTapAntiAddictionProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ISupplyTapTapMomentProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ISupplyWebViewProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ISupplyGameSvcProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ISupplyKeyboardProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ISupplyMSAAndroidIdsProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ISupplyAndroidScreenFitProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_IAppPreferenceProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_IPADProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_IHealthKitProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ICustomerServiceProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_ITwitterProtocol(proto, msg);
        }
        if(!ret){
            ret = Dispatch_IFacebookProtocol(proto, msg);
        }

        return ret;
    }


    /**
     * Call router. It returns null when no implementation is registered under msg.Protocol.
     * Otherwise it runs the helpers in the same order as Dispatch_Message until one returns a
     * non-null reply. Example: for "GameSvc_IsPlayerAuthenticated" on an implementation of both
     * ISupplyWebViewProtocol and ISupplyGameSvcProtocol, the WebView helper returns null because
     * its switch lacks that name, and the game-service reply is returned.
     */
    public CISApiMessage Dispatch_MessageCall(String message, CISApiMessage msg) {
        ISupplyProtocol proto = SDKProtocolDict.get(msg.Protocol);
        if (proto == null) {
            return null;
        }

        CISApiMessage retMsg = null;

        retMsg = DispatchCall_ISDKConfigProtocol(proto, msg);
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyLocationProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyRatingProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyImageProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyScreenshotProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyLocalNotificationProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyTapTapForumProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyTapTapAntiAddictionProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyTapTapMomentProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyWebViewProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyGameSvcProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyKeyboardProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyMSAAndroidIdsProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ISupplyAndroidScreenFitProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_IAppPreferenceProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_IPADProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_IHealthKitProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ICustomerServiceProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_ITwitterProtocol(proto, msg);
        }
        if(retMsg == null){
            retMsg = DispatchCall_IFacebookProtocol(proto, msg);
        }

        // When every helper returned null, processMessageCall passes this null to its caller, the
        // same result its catch gives on an exception.
        return retMsg;
    }


}
