/*
 * Routes notification-related messages from CISApiDispatcher to push SDK adapters and sends their
 * results back. Each adapter is registered under a protocol name in a static map. A single shared
 * NotifyProtocol instance is registered with the dispatcher for each of those names, and it looks
 * up the adapter by the incoming message's Protocol field. Direct sub-protocols are handled in
 * processMessage/processMessageCall first. Then Dispatch_Message or Dispatch_MessageCall try the
 * optional INotifyAttributionProtocol methods. The static Ret_ builders create replies for
 * synchronous calls, and the Send_ methods push asynchronous events through
 * CISApiDispatcher.SendMessage.
 */
package com.gallaria.cisframework.protocol;

import android.util.Log;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public final class NotifyProtocol implements CISApiDispatcher.CISApiProtocol {
	/**
	 * Sets the protocol name on every reply and event built here; adapters register under their
	 * own names, which need not match this one.
	 */
	public static String PROTOCOL = "com.gallaria.notify";
	
	public enum NotificationSDKEnum {
		DummyNotificationSDKInfo(0), 
		UMengNotificationSDKInfo(1), 
		TPNSNotificationSDKInfo(2), 
		;
		
		private final int value;	
		private NotificationSDKEnum(int value) {
			this.value = value;
		}	
		/**
		 * Maps 0, 1 and 2 back to constants; any other value, e.g. 3, yields null, so callers must
		 * handle null.
		 */
		public static NotificationSDKEnum fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return DummyNotificationSDKInfo;
	        case 1:
	            return UMengNotificationSDKInfo;
	        case 2:
	            return TPNSNotificationSDKInfo;
	        }
	        return null;
	    }	
		public int getValue() {
			return value;
		}
	}
	
	public enum CISNotifyRetCode {
		Success(0), 
		OperateFailed(1), 
		;
		
		private final int value;	
		private CISNotifyRetCode(int value) {
			this.value = value;
		}	
		/**
		 * Only 0 and 1 map to constants; any other integer returns null.
		 */
		public static CISNotifyRetCode fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return Success;
	        case 1:
	            return OperateFailed;
	        }
	        return null;
	    }	
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Payload carried inside APIResult by the received and click events sent below.
	 */
	public static class NotifyMessage {
		public String title;
		public String content;
		public String customContent;
		public String traceId;
	}

	/**
	 * Every registered adapter implements this; the two methods returning a message answer
	 * synchronous calls through processMessageCall.
	 */
	public interface INotifyProtocol {	
		public void Receive_NotifyEnable(boolean bEnable);
		public CISApiDispatcher.CISApiMessage Receive_NotifyGetToken();

		public void Receive_SDKInit(HashMap data,Defines.ProtocolCategory category);
		public CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);
	}
	
	/**
	 * Keyed by the name given to RegisterProtocol and read with message.Protocol. Registering the
	 * same name again replaces the earlier adapter.
	 */
	private static HashMap<String, INotifyProtocol> SDKProtocolDict = new HashMap<String, INotifyProtocol>();

	/**
	 * Optional extension; its methods are reached only through
	 * Dispatch_INotifyAttributionProtocol, keyed on message.Method.
	 */
	public interface INotifyAttributionProtocol extends INotifyProtocol {
		void Receive_NotifySetBadge(int badge);
		void Receive_NotifyAddUserAttrs(HashMap attrs);
		void Receive_NotifySetUserAttrs(HashMap attrs);
		void Receive_NotifyDelUserAttrs(HashMap attrs);
		void Receive_NotifySetAccounts(HashMap accountInfos);
		void Receive_NotifyAddAccounts(HashMap accountInfos);
		void Receive_NotifyDelAccounts(HashMap accountInfos);
		void Receive_NotifyClearAccounts(HashMap accountInfos);
		void Receive_NotifyGetTags();
		void Receive_NotifyAddTags(ArrayList<String> tags);
		void Receive_NotifyDeleteTags(ArrayList<String> tags);
	}
	
	/**
	 * After the type check, the switch on Method has no cases, so this returns null for every
	 * message.
	 */
	private static CISApiDispatcher.CISApiMessage
			DispatchCall_INotifyAttributionProtocol
 			(INotifyProtocol protocol,
 			 CISApiDispatcher.CISApiMessage message) {
		if (!(protocol instanceof INotifyAttributionProtocol))return null;
		INotifyAttributionProtocol _p = (INotifyAttributionProtocol)protocol;
		switch (message.Method) {
		}
		return null;
	}

	/**
	 * Returns true only when Method matches a case and the handler was invoked. It returns false
	 * when the adapter lacks the interface or the method is unknown, e.g. "NotifyGetTags" gives
	 * true and "Foo" gives false.
	 */
	private static boolean Dispatch_INotifyAttributionProtocol
			(INotifyProtocol protocol,
			 CISApiDispatcher.CISApiMessage message) {
		if (!(protocol instanceof INotifyAttributionProtocol))return false;
		INotifyAttributionProtocol _p = (INotifyAttributionProtocol)protocol;
		switch (message.Method) {
		case "NotifySetBadge":
			_p.Receive_NotifySetBadge(
					message.getPropertyInt("badge"));
			break;
		case "NotifyAddUserAttrs":
			_p.Receive_NotifyAddUserAttrs(
					message.getProperty("attrs", HashMap.class));
			break;
		case "NotifySetUserAttrs":
			_p.Receive_NotifySetUserAttrs(
					message.getProperty("attrs", HashMap.class));
			break;
		case "NotifyDelUserAttrs":
			_p.Receive_NotifyDelUserAttrs(
					message.getProperty("attrs", HashMap.class));
			break;
		case "NotifySetAccounts":
			_p.Receive_NotifySetAccounts(
					message.getProperty("accountInfos", HashMap.class));
			break;
		case "NotifyAddAccounts":
			_p.Receive_NotifyAddAccounts(
					message.getProperty("accountInfos", HashMap.class));
			break;
		case "NotifyDelAccounts":
			_p.Receive_NotifyDelAccounts(
					message.getProperty("accountInfos", HashMap.class));
			break;
		case "NotifyClearAccounts":
			_p.Receive_NotifyClearAccounts(
					message.getProperty("accountInfos", HashMap.class));
			break;
		case "NotifyGetTags":
			_p.Receive_NotifyGetTags();
			break;
		case "NotifyAddTags":
			// A TypeToken carries the generic ArrayList<String> type, which a Class literal cannot
			// express because of erasure.
			_p.Receive_NotifyAddTags(
					message.getProperty("tags", new TypeToken<ArrayList<String>>() {}.getType()));
			break;
		case "NotifyDeleteTags":
			_p.Receive_NotifyDeleteTags(
					message.getProperty("tags", new TypeToken<ArrayList<String>>() {}.getType()));
			break;
		default:
			return false;
		}
		return true;
	}

	private static NotifyProtocol instance;
	/**
	 * Lazily creates the one instance that every RegisterProtocol call hands to the dispatcher.
	 */
	private static NotifyProtocol GetInstance() 
	{
		if(instance == null)
		{
			instance = new NotifyProtocol();
		}
		return instance;
	}

	public static void 
			RegisterProtocol(String protocolName,
			INotifyProtocol protocol) {
		// The map entry is added before dispatcher registration, so the adapter can be found as
		// soon as messages can be routed to this name.
		SDKProtocolDict.put(protocolName, protocol);
		CISApplication.Log("CIS", "Notify regist:"+protocol);
		CISApiDispatcher.RegistReceiver(
				protocolName, 
				NotifyProtocol.GetInstance(), 
				new Defines.ProtocolCategory[] {
Defines.ProtocolCategory.Notify});
	}

	//------------------------------------------------------------------------------ 
	// ISendProtocolCall 

	public static CISApiDispatcher.CISApiMessage 
	Ret_GetSDKIdRet(String id) {
		// Replies use method "ret"; a null id leaves the property out rather than storing null.
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
		if (id != null) message.putProperty("id", id);
		return message;	
	}
	public static CISApiDispatcher.CISApiMessage 
	Ret_NotifyGetTokenRet(String token) {
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
		if (token != null) message.putProperty("token", token);
		return message;	
	}

	//------------------------------------------------------------------------------ 
	// ISendProtocol 

	public static void
	Send_OnNotifyGetTags(APIResult<ArrayList<String>> result) {
		// Unlike the Ret_ builders, result is stored without a null check.
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnNotifyGetTags");
		message.putProperty("result", result);
		CISApiDispatcher.SendMessage(message);
	}
	public static void
	Send_OnNotifyReceived(APIResult<NotifyMessage> result) {
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnNotifyReceived");
		message.putProperty("result", result);
		CISApiDispatcher.SendMessage(message);
	}
	public static void
	Send_OnNotifyReceivedClick(APIResult<NotifyMessage> result) {
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnNotifyReceivedClick");
		message.putProperty("result", result);
		CISApiDispatcher.SendMessage(message);
	}
	public static void
	Send_OnNotifyReturnMessage(String method, APIResult result) {
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnNotifyReturnMessage");
		// Both method and result are optional and are omitted when null.
		if (method != null) message.putProperty("method", method);
		if (result != null) message.putProperty("result", result);
		CISApiDispatcher.SendMessage(message);
	}
	public static void
	Send_SDKInitResult(
			String sdkId,
			boolean success,
			HashMap extra) {
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "SDKInitResult");
		if (sdkId != null) message.putProperty("sdkId", sdkId);
		// success is always present, while sdkId and extra are added only when non-null.
		message.putProperty("success", success);
		if (extra != null) message.putProperty("extra", extra);
		CISApiDispatcher.SendMessage(message);
	}

	public boolean Dispatch_Message(String subProtocol,
	 CISApiDispatcher.CISApiMessage message) {
		// The adapter is selected by message.Protocol, and subProtocol is not consulted here. If
		// no adapter is registered, this returns false.
		INotifyProtocol _p = SDKProtocolDict.get(message.Protocol);
		if (_p == null) return false;
	
		if(Dispatch_INotifyAttributionProtocol(_p, message)) return true;
	
		return false;
	}

	public CISApiDispatcher.CISApiMessage
	Dispatch_MessageCall(String subProtocol,
	 CISApiDispatcher.CISApiMessage message) {
		INotifyProtocol _p = SDKProtocolDict.get(message.Protocol);
		if (_p == null) return null;
	
		// Returns null when no adapter exists or, given the empty switch above, whenever an
		// adapter is found.
		return DispatchCall_INotifyAttributionProtocol(_p, message);
	}

	public void Log(String message) {
		Log.d("CISNotify", message);
	}

	@Override
	public void processMessage(String subProtocol,
	 CISApiDispatcher.CISApiMessage message) {
		try {
	// After this switch, Dispatch_Message runs for every sub-protocol, including the two handled
	// here.
	switch (subProtocol) {
	case "NotifyEnable":
		boolean bEnable = 
			message.getPropertyBool("bEnable")
;
		// With no adapter registered for message.Protocol, get returns null and this call throws
		// NullPointerException, which the catch below logs.
		SDKProtocolDict.get(message.Protocol).Receive_NotifyEnable(
			bEnable
		);
		break;
	case "SDKInit_Notify":
		HashMap data = 
message.getProperty("data", HashMap.class)
;
		// An integer unknown to fromInteger passes a null category to the adapter.
		Defines.ProtocolCategory category = 
Defines.ProtocolCategory.fromInteger(
			message.getPropertyInt("category")
)
;
		SDKProtocolDict.get(message.Protocol).Receive_SDKInit(
			data,
			category
		);
		break;
	}

			Dispatch_Message(subProtocol, message);
		}
		catch (Exception e) {
			// Exceptions are logged under the protocol name and swallowed, so the caller sees
			// nothing.
			Log.e(message.Protocol, "ProcessMsg - " + subProtocol + "\n " + e);
			e.printStackTrace();
		}
	}

	@Override
	public CISApiDispatcher.CISApiMessage 
	processMessageCall(String subProtocol,
	 CISApiDispatcher.CISApiMessage message) {
		try {
		// Synchronous calls return the adapter's reply directly; other sub-protocols fall through
		// to Dispatch_MessageCall.
		switch (subProtocol) {
		case "NotifyGetToken":
			return SDKProtocolDict
			.get(message.Protocol)
			.Receive_NotifyGetToken(
			);
		case "GetSDKId":
			Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(
							message.getPropertyInt("category"));
			return SDKProtocolDict
			.get(message.Protocol)
			.Receive_GetSDKId(
			category
);

		}

			return Dispatch_MessageCall(subProtocol, message);
		}
		catch (Exception e) {
			Log.e(message.Protocol, "ProcessMsg - " + subProtocol + "\n " + e);
			e.printStackTrace();
		}
		// Reached only when an exception was caught, so a failed call yields null.
		return null;
	}
}
