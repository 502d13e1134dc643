/*
 * Routes named messages from CISApiDispatcher to Android handlers that a subclass supplies, and
 * builds the messages sent back. processMessage handles one-way messages: it calls the matching
 * void Receive_ method, then passes every name on to Dispatch_Message. processMessageCall handles
 * requests: it returns the CISApiMessage built by the matching Receive_ method, or asks
 * Dispatch_MessageCall for names it doesn't know. Handlers build replies with the Ret_ helpers,
 * all named "ret", and push events with the Send_ helpers through CISApiDispatcher.SendMessage.
 * Each message is stamped with the static PROTOCOL at creation, and both entry points catch and
 * log any exception.
 */
package com.gallaria.cisframework;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * The class is package-private and abstract, so a concrete handler must extend it in this package
 * and implement every Receive_ method; the two Dispatch_ hooks have do-nothing defaults.
 */
abstract class CISNativeAndroidProtocol implements CISApiDispatcher.CISApiProtocol {

    /**
     * Every message built below reads PROTOCOL when it is created. The field is not final, so
     * assigning it changes the protocol on messages built afterwards.
     */
    public static String PROTOCOL = "com.gallaria.native.android";

	/**
	 * Extension hook that processMessage calls after its switch for every name, known or not. The
	 * default does nothing and returns false, and processMessage ignores the returned boolean.
	 */
	public boolean Dispatch_Message(String msg, CISApiDispatcher.CISApiMessage msgArgs) {
		return false;
	}

	/**
	 * Fallback for request names that processMessageCall's switch doesn't list. With this default,
	 * such a request gets a null reply.
	 */
	public CISApiDispatcher.CISApiMessage Dispatch_MessageCall(String msg, CISApiDispatcher.CISApiMessage msgArgs) {
		return null;
	}

    /**
     * The fully qualified class is used here because this method is itself named Log. Inside the
     * class, Log.e still resolves to android.util.Log, since a method name does not hide a type
     * name.
     */
    public void Log(String log)
    {
        android.util.Log.d("CISNativeAndroid", log);
    }

    /**
     * One-way entry point: nothing is returned, so any answer has to come back later through a
     * Send_ method.
     */
    public void processMessage(String msgName, CISApiDispatcher.CISApiMessage msgArgs) {

		// An exception thrown while reading arguments or inside a handler lands in the catch
		// below. It is logged under the message's Protocol as the tag, and the Dispatch_Message
		// call is then skipped.
		try{
			switch (msgName) {
                // Each case reads its arguments by key from msgArgs. For example, "SharedPrefSet"
                // reads the string properties "key" and "value" and passes them in that order.
                case "SharedPrefSet": Receive_SharedPrefSet(msgArgs.getPropertyString("key"), msgArgs.getPropertyString("value")); break;
                case "SharedPrefSetBool": Receive_SharedPrefSetBool(msgArgs.getPropertyString("key"), msgArgs.getPropertyBool("value")); break;
                case "SharedPrefRemoveForKey": Receive_SharedPrefRemoveForKey(msgArgs.getPropertyString("key")); break;
                // The anonymous TypeToken subclass keeps the HashMap<String, String> type argument
                // that erasure would drop, so the map can be rebuilt with its element types.
                case "OpenURL": Receive_OpenURL(msgArgs.getPropertyString("url"), msgArgs.getProperty("options", new TypeToken<HashMap<String, String>>(){}.getType()), msgArgs.getPropertyBool("newTask")); break;
                // A plain array class is enough here because arrays keep their component type at
                // run time. Only the generic map above needs a TypeToken.
                case "RequestPermission": Receive_RequestPermission(msgArgs.getProperty("permissions", String[].class), msgArgs.getPropertyInt("code")); break;
                // The eight properties are read in the parameter order of
                // Receive_RequestPermissionRational, ending with the int "code", so reordering the
                // getters would change the arguments.
                case "RequestPermissionRational": Receive_RequestPermissionRational(msgArgs.getPropertyString("permission"), msgArgs.getPropertyString("title"), msgArgs.getPropertyString("message1"), msgArgs.getPropertyString("message2"), msgArgs.getPropertyString("confirmBtnTxt1"), msgArgs.getPropertyString("confirmBtnTxt2"), msgArgs.getPropertyString("cancelBtnTxt"), msgArgs.getPropertyInt("code")); break;
                case "ShowToast": Receive_ShowToast(msgArgs.getPropertyString("title"), msgArgs.getPropertyString("message")); break;
                case "ShowAndroidToast": Receive_ShowAndroidToast(msgArgs.getPropertyString("message"), msgArgs.getPropertyBool("isShort")); break;

                // These cases take no arguments and read nothing from msgArgs.
                case "GetPackageSignature": Receive_GetPackageSignature(); break;
                case "StartToCrash": Receive_StartToCrash(); break;
                case "OpenAppPreference": Receive_OpenAppPreference(); break;
                case "RegistBatteryChangedEvent": Receive_RegistBatteryChangedEvent(); break;
                // The float stored under "interval" is passed as the second argument, which
                // Receive_StartVibration names amplitude.
                case "StartVibration": Receive_StartVibration(msgArgs.getPropertyLong("milliseconds"), msgArgs.getPropertyFloat("interval")); break;
                case "QueryPermissions": Receive_QueryPermissions(); break;

				// An unknown name does nothing in the switch but still reaches Dispatch_Message
				// below.
				default: break;
			}

			// Runs after the switch for every name. For example, "ShowToast" first runs
			// Receive_ShowToast and then Dispatch_Message("ShowToast", msgArgs), so an override
			// must not handle the listed names a second time.
			Dispatch_Message(msgName, msgArgs);
		}catch (Exception e) { Log.e(msgArgs.Protocol, "ProcessMsg - " + msgName + "\n " + e); e.printStackTrace(); }
	}


    /**
     * Request entry point: the caller gets the handler's CISApiMessage directly, or null if the
     * request failed.
     */
    public CISApiDispatcher.CISApiMessage processMessageCall(String msgName, CISApiDispatcher.CISApiMessage msgArgs)
	{
        try {
            switch (msgName) {
                // Each case returns at once, so no case needs a break.
                case "NativeIsSupport": return Receive_NativeIsSupport();
                case "SharedPrefGet": return Receive_SharedPrefGet(msgArgs.getPropertyString("key"));
                case "SharedPrefGetBool": return Receive_SharedPrefGetBool(msgArgs.getPropertyString("key"));
                // The "info" property is rebuilt as a Defines.CISNativeDeviceInfo and handed to
                // the handler, whose reply can echo it back through Ret_TestTransferClassRet.
                case "TestTransferClass": return Receive_TestTransferClass(msgArgs.getProperty("info", Defines.CISNativeDeviceInfo.class));

				case "GetAppTargetSDKVersion": return Receive_GetAppTargetSDKVersion();
                case "GetIsDeviceRooted": return Receive_GetIsDeviceRooted();
                case "GetOSVersionRelease": return Receive_GetOSVersionRelease();
                case "GetOSVersionSDK": return Receive_GetOSVersionSDK();
                case "GetVersionCode": return Receive_GetVersionCode();
                case "GetExternalStorageDirectory": return Receive_GetExternalStorageDirectory();
                case "GetPrimaryStorageVolumePath": return Receive_GetPrimaryStorageVolumePath();
                // The URL string is passed through unchanged, and the reply is built with
                // Ret_CanOpenURLRet under "result".
                case "CanOpenURL": return Receive_CanOpenURL(msgArgs.getPropertyString("url"));
                case "ShouldShowRequestPermissionRationale": return Receive_ShouldShowRequestPermissionRationale(msgArgs.getPropertyString("permission"));
                case "CheckPermission": return Receive_CheckPermission(msgArgs.getPropertyString("permission"));

                case "GetURLQueryRecords": return Receive_GetURLQueryRecords();
                case "GetRotationLockStatus": return Receive_GetRotationLockStatus();
                case "GetIsVPNConnected": return Receive_GetIsVPNConnected();
                // The package name to check is read from the "bundleId" key.
                case "GetIsPackageInstalled": return Receive_GetIsPackageInstalled(msgArgs.getPropertyString("bundleId"));
                case "GetMemoryInfo": return Receive_GetMemoryInfo();
                case "GetLocaleInfo": return Receive_GetLocaleInfo();

                case "GetPasteBoardString": return Receive_GetPasteBoardString();
                case "SetPasteBoardString": return Receive_SetPasteBoardString(msgArgs.getPropertyString("content"));
                case "GetDevToolStatus": return Receive_GetDevToolStatus();
                case "GetBuildUUID": return Receive_GetBuildUUID();
                case "GetAllowBackgroundIntent": return Receive_GetAllowBackgroundIntent();
                case "IsSimulator": return Receive_IsSimulator();
                case "GetSDKDebugValue": return Receive_GetSDKDebugValue();

                case "GetNetworkStatus": return Receive_GetNetworkStatus();
                case "GetAndroidID": return Receive_GetAndroidID();
                case "GetRawAndroidID": return Receive_GetRawAndroidID();
                case "GetIMEI": return Receive_GetIMEI();
                case "GetBatteryInfo": return Receive_GetBatteryInfo();
                // "maxSize" is read as a long, and the result comes back through
                // Ret_ImageCompressRet under "ret".
                case "ImageCompress": return Receive_ImageCompress(msgArgs.getPropertyString("filePath"), msgArgs.getPropertyLong("maxSize"));
                case "GetAndroidBuildConst": return Receive_GetAndroidBuildConst();

                // Unknown request names are handed to the subclass hook, so its return value
                // becomes the reply.
                default: return Dispatch_MessageCall(msgName, msgArgs);
            }
        }catch (Exception e) {
            Log.e(msgArgs.Protocol, "ProcessMsg - " + msgName + "\n " + e);
            e.printStackTrace();
        }

        // Reached only after an exception, since every case above returns.
        return null;
    }

    /**
     * These abstract methods are package-private, so an implementing subclass must live in
     * com.gallaria.cisframework.
     */
    abstract CISApiDispatcher.CISApiMessage Receive_IsSimulator();

    /**
     * Void like the other Receive_ methods that processMessage calls, so any result has to be
     * pushed with a Send_ method.
     */
    abstract void Receive_GetPackageSignature();

	/**
	 * Expected to answer with Ret_SharedPrefGetRet, which leaves out "value" when it is null.
	 */
	abstract CISApiDispatcher.CISApiMessage Receive_SharedPrefGet(String key);

	abstract CISApiDispatcher.CISApiMessage Receive_SharedPrefGetBool(String key);

	abstract void Receive_SharedPrefSet(String key, String value);

	abstract void Receive_SharedPrefSetBool(String key, boolean value);

	abstract void Receive_SharedPrefRemoveForKey(String key);

	abstract CISApiDispatcher.CISApiMessage Receive_NativeIsSupport();

	/**
	 * options arrives as a HashMap<String, String> rebuilt through the TypeToken in
	 * processMessage.
	 */
	abstract void Receive_OpenURL(String url, HashMap<String, String> options, boolean newTask);

    /**
     * code is passed through so the later Send_OnRequestPermission can carry the same code back.
     */
    abstract void Receive_RequestPermission(String[] permissions, int code);

	/**
	 * code is carried through so that Send_OnRequestPermissionRational can report the outcome
	 * under the same code.
	 */
	abstract void Receive_RequestPermissionRational(String permission, String title, String message1, String message2, String confirmBtnTxt1, String confirmBtnTxt2, String cancelBtnTxt, int code);

    abstract CISApiDispatcher.CISApiMessage Receive_TestTransferClass(Defines.CISNativeDeviceInfo info);

    abstract CISApiDispatcher.CISApiMessage Receive_GetMemoryInfo();

    abstract CISApiDispatcher.CISApiMessage Receive_GetLocaleInfo();

	abstract CISApiDispatcher.CISApiMessage Receive_GetPasteBoardString();

    abstract CISApiDispatcher.CISApiMessage Receive_SetPasteBoardString(String content);

    abstract CISApiDispatcher.CISApiMessage Receive_GetDevToolStatus();

    abstract CISApiDispatcher.CISApiMessage Receive_GetBuildUUID();

    abstract CISApiDispatcher.CISApiMessage Receive_GetAllowBackgroundIntent();

    abstract CISApiDispatcher.CISApiMessage Receive_GetSDKDebugValue();

    abstract CISApiDispatcher.CISApiMessage Receive_GetAppTargetSDKVersion();

    abstract CISApiDispatcher.CISApiMessage Receive_GetIsDeviceRooted();

    abstract CISApiDispatcher.CISApiMessage Receive_GetOSVersionRelease();

    abstract CISApiDispatcher.CISApiMessage Receive_GetOSVersionSDK();

    abstract CISApiDispatcher.CISApiMessage Receive_GetVersionCode();

    abstract CISApiDispatcher.CISApiMessage Receive_GetExternalStorageDirectory();

    abstract CISApiDispatcher.CISApiMessage Receive_GetPrimaryStorageVolumePath();

    abstract CISApiDispatcher.CISApiMessage Receive_GetNetworkStatus();

    abstract CISApiDispatcher.CISApiMessage Receive_CanOpenURL(String url);

    abstract CISApiDispatcher.CISApiMessage Receive_ShouldShowRequestPermissionRationale(String permission);

    abstract CISApiDispatcher.CISApiMessage Receive_CheckPermission(String permission);

    abstract CISApiDispatcher.CISApiMessage Receive_GetURLQueryRecords();

    abstract CISApiDispatcher.CISApiMessage Receive_GetRotationLockStatus();

    abstract CISApiDispatcher.CISApiMessage Receive_GetIsVPNConnected();

    abstract CISApiDispatcher.CISApiMessage Receive_GetIsPackageInstalled(String bundleId);

    abstract void Receive_StartToCrash();

    abstract void Receive_OpenAppPreference();

    abstract CISApiDispatcher.CISApiMessage Receive_GetBatteryInfo();

    /**
     * amplitude receives the value sent under the "interval" key.
     */
    abstract void Receive_StartVibration(long duration, float amplitude);

    abstract CISApiDispatcher.CISApiMessage Receive_GetAndroidID();

    abstract CISApiDispatcher.CISApiMessage Receive_GetRawAndroidID();

    abstract CISApiDispatcher.CISApiMessage Receive_GetIMEI();

    /**
     * Void, so each change is expected to arrive afterwards through Send_OnBatteryChanged.
     */
    abstract void Receive_RegistBatteryChangedEvent();

    abstract CISApiDispatcher.CISApiMessage Receive_ImageCompress(String filePath, long maxSize);

    abstract CISApiDispatcher.CISApiMessage Receive_GetAndroidBuildConst();

    abstract void Receive_ShowToast(String title, String message);

    /**
     * Void, so the answer comes back through Send_OnQueryPermissions rather than a return value.
     */
    abstract void Receive_QueryPermissions();

    abstract void Receive_ShowAndroidToast(String message, boolean isShort);

    //------------------------------------Return Msg--------------------------------------------
    public CISApiDispatcher.CISApiMessage Ret_NativeIsSupportRet(boolean supported){CISApiDispatcher.CISApiMessage rMsg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); rMsg.putProperty("supported", supported); return rMsg; }

    /**
     * The asynchronous answer to "QueryPermissions": the APIResult wrapping a map of permission to
     * boolean is pushed as the event "OnQueryPermissions".
     */
    public void Send_OnQueryPermissions(APIResult<HashMap<String, Boolean>> ret){CISApiDispatcher.CISApiMessage msg =  CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnQueryPermissions"); msg.putProperty("ret",ret); CISApiDispatcher.SendMessage(msg); }

    /**
     * A null value is left out, so the receiver sees no "value" key at all rather than an explicit
     * null.
     */
    public CISApiDispatcher.CISApiMessage Ret_SharedPrefGetRet(String value){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(value != null) msg.putProperty("value", value);return msg; }

    /**
     * The primitive is always set, so a missing preference cannot be told apart from false here.
     */
    public CISApiDispatcher.CISApiMessage Ret_SharedPrefGetBoolRet(boolean value){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("value", value); return msg; }

    /**
     * The device info is added only when non-null, under the same "info" key that the request
     * used.
     */
    public CISApiDispatcher.CISApiMessage Ret_TestTransferClassRet(Defines.CISNativeDeviceInfo info){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(info != null)msg.putProperty("info", info);return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetPasteBoardStringRet(String ret) { CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(ret != null)msg.putProperty("ret", ret); return msg; }

    /**
     * Takes a raw APIResult and omits "ret" when it is null.
     */
    public CISApiDispatcher.CISApiMessage Ret_SetPasteBoardStringRet(APIResult ret) { CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(ret != null) msg.putProperty("ret", ret); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetLocaleInfoRet(Defines.CISNativeLocaleInfo info){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(info != null) msg.putProperty("info", info); return msg; }

    /**
     * Unlike the null-checked helpers, this one puts the APIResult wrapper under "memoryInfo"
     * without a check.
     */
    public CISApiDispatcher.CISApiMessage Ret_GetMemoryInfoRet(APIResult<Defines.CISNativeMemoryInfo> memoryInfo){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("memoryInfo", memoryInfo); return msg; }

    /**
     * The boolean goes out under the key "type".
     */
    public void Send_SystemTimeChange(boolean type){ CISApiDispatcher.CISApiMessage msg =  CISApiDispatcher.CISApiMessage.create(PROTOCOL, "SystemTimeChange"); msg.putProperty("type", type); CISApiDispatcher.SendMessage(msg); }

    /**
     * Each of these single-boolean replies stores its flag under its own key, e.g. "enable",
     * "allow" or "ret", so the receiver must read the matching key.
     */
    public CISApiDispatcher.CISApiMessage Ret_GetDevToolStatusRet(boolean enable){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("enable", enable); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetBuildUUIDRet(String uuid){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(uuid != null) msg.putProperty("uuid", uuid); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetAllowBackgroundIntentRet(boolean allow){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("allow", allow); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetSDKDebugValueRet(boolean ret){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("ret", ret); return msg; }


    public CISApiDispatcher.CISApiMessage Ret_GetAppTargetSDKVersionRet(int version){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("version", version); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetIsDeviceRootedRet(boolean result){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("result", result); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetOSVersionReleaseRet(String version){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(version != null) msg.putProperty("version", version); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetOSVersionSDKRet(int version){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("version", version); return msg; }

    /**
     * The version code is sent as a String and left out when null.
     */
    public CISApiDispatcher.CISApiMessage Ret_GetVersionCodeRet(String version){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(version != null) msg.putProperty("version", version); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetExternalStorageDirectoryRet(String path){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(path != null) msg.putProperty("path", path); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetPrimaryStorageVolumePathRet(String path){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(path != null) msg.putProperty("path", path); return msg; }

    /**
     * status.getValue() is dereferenced without a check, so status must not be null. The enum's
     * value is sent, not the enum itself.
     */
    public CISApiDispatcher.CISApiMessage Ret_GetNetworkStatusRet(Defines.CISNetworkStatus status){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("status", status.getValue()); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetAndroidIDRet(String androidID){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(androidID != null) msg.putProperty("androidID", androidID); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetRawAndroidIDRet(String androidID){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(androidID != null) msg.putProperty("androidID", androidID); return msg; }

    /**
     * The APIResult wrapping the IMEI string goes under "result".
     */
    public CISApiDispatcher.CISApiMessage Ret_GetIMEIRet(APIResult<String> imeiInfo){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("result", imeiInfo); return msg; }

    /**
     * Same encoding as Ret_GetNetworkStatusRet, but pushed as the event "NetworkStatusChange"
     * rather than returned, and status must not be null here either.
     */
    public void Send_NetworkStatusChange(Defines.CISNetworkStatus status){ CISApiDispatcher.CISApiMessage msg =  CISApiDispatcher.CISApiMessage.create(PROTOCOL, "NetworkStatusChange"); msg.putProperty("status", status.getValue()); CISApiDispatcher.SendMessage(msg); }

    public CISApiDispatcher.CISApiMessage Ret_CanOpenURLRet(boolean result){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("result", result); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_ShouldShowRequestPermissionRationaleRet(boolean value){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("value", value); return msg; }

    /**
     * The permission status travels as an int under "status".
     */
    public CISApiDispatcher.CISApiMessage Ret_CheckPermissionRet(int status){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("status", status); return msg; }

    /**
     * The array is set only when non-null, under "urls".
     */
    public CISApiDispatcher.CISApiMessage Ret_GetURLQueryRecordsRet(String[] urls){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(urls != null) msg.putProperty("urls", urls); return msg; }

    /**
     * The rotation state is sent as an int under "code".
     */
    public CISApiDispatcher.CISApiMessage Ret_GetRotationLockStatusRet(int code) {CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("code", code); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetBatteryInfoRet(Defines.BatteryInfo batteryInfo){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); if(batteryInfo != null) msg.putProperty("batteryInfo", batteryInfo); return msg; }

    /**
     * The map goes under "buildConst" without a null check.
     */
    public CISApiDispatcher.CISApiMessage Ret_GetAndroidBuildConstRet(HashMap<String, String> buildConst){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("buildConst", buildConst); return msg; }

    /**
     * The compression result string is wrapped in APIResult under "ret".
     */
    public CISApiDispatcher.CISApiMessage Ret_ImageCompressRet(APIResult<String> result){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("ret", result); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetIsVPNConnectedRet(boolean connected){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("connected", connected); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_GetIsPackageInstalledRet(boolean isInstalled){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("isInstalled", isInstalled); return msg; }

    public CISApiDispatcher.CISApiMessage Ret_IsSimulatorRet(boolean isSimulator){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret"); msg.putProperty("isSimulator", isSimulator); return msg; }

    /**
     * The permission is omitted when null. code, result and fromSystemSettings are always
     * present.
     */
    public void Send_OnRequestPermissionRational(int code, String permission, int result, boolean fromSystemSettings) { CISApiDispatcher.CISApiMessage msg =  CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnRequestPermissionRational"); msg.putProperty("code", code); if(permission != null) msg.putProperty("permission", permission); msg.putProperty("result", result); msg.putProperty("fromSystemSettings", fromSystemSettings); CISApiDispatcher.SendMessage(msg); }

    /**
     * The permissions array goes under "permission". Either array is omitted when null, while code
     * is always sent.
     */
    public void Send_OnRequestPermission(int code, String[] permissions, int[] result) { CISApiDispatcher.CISApiMessage msg =  CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnRequestPermission"); msg.putProperty("code", code); if(permissions != null) msg.putProperty("permission", permissions); if(result != null) msg.putProperty("result", result); CISApiDispatcher.SendMessage(msg); }

    /**
     * Pushed as "OnURLQuery", with "url" left out when it is null.
     */
    public void Send_OnURLQuery(String url){ CISApiDispatcher.CISApiMessage msg =  CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnURLQuery"); if(url != null) msg.putProperty("url", url); CISApiDispatcher.SendMessage(msg); }

    /**
     * The JSON text is sent as a plain string under "json" and is not parsed here.
     */
    public void Send_ActivityOnConfigurationChange(String json){ CISApiDispatcher.CISApiMessage msg =  CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ActivityOnConfigurationChange"); if(json != null) msg.putProperty("json", json); CISApiDispatcher.SendMessage(msg); }

    /**
     * Battery updates are pushed under the same "batteryInfo" key that Ret_GetBatteryInfoRet uses,
     * but with the BatteryInfoOnBatteryChange type.
     */
    public void Send_OnBatteryChanged(Defines.BatteryInfoOnBatteryChange info){CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnBatteryChanged"); if(info != null) msg.putProperty("batteryInfo", info); CISApiDispatcher.SendMessage(msg); }

    /**
     * Event form of Ret_GetOSVersionSDKRet: the same "version" key, but the message is named
     * "GetOSVersionSDKRet" and sent rather than returned.
     */
    public void Send_GetOSVersionSDKRet(int version){ CISApiDispatcher.CISApiMessage msg =  CISApiDispatcher.CISApiMessage.create(PROTOCOL, "GetOSVersionSDKRet"); msg.putProperty("version", version); CISApiDispatcher.SendMessage(msg); }

    /**
     * Event form of Ret_CanOpenURLRet, sent as "CanOpenURLRet" with "result" always present.
     */
    public void Send_CanOpenURLRet(boolean result){ CISApiDispatcher.CISApiMessage msg =  CISApiDispatcher.CISApiMessage.create(PROTOCOL, "CanOpenURLRet"); msg.putProperty("result", result); CISApiDispatcher.SendMessage(msg); }

    /**
     * The name parameter is stored under "action" and left out when null, while the status wrapper
     * is always put.
     */
    public void Send_UnitTestEmitAction(String name, APIResult<Defines.CISNativeUnitTestStatus> status) {CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "UnitTestEmitAction");if(name != null) msg.putProperty("action", name );msg.putProperty("status", status);CISApiDispatcher.SendMessage(msg); }

}
