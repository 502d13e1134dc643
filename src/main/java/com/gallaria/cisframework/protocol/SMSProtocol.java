/*
 * Routes SMS-verification messages from CISApiDispatcher to SDK adapters kept in a static map
 * keyed by protocol name. RegisterProtocol stores an adapter and registers the shared SMSProtocol
 * instance under the SMS category. Incoming messages are matched on subProtocol, and their
 * properties are unpacked into typed arguments for the adapter found by message.Protocol.
 * Unmatched sub-protocols fall through to Dispatch_Message/Dispatch_MessageCall, which handle none
 * of them. Replies come from the Ret_ builders, and asynchronous results leave through the Send_
 * methods.
 */
package com.gallaria.cisframework.protocol;

import android.util.Log;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;

import java.util.ArrayList;
import java.util.HashMap;

public final class SMSProtocol implements CISApiDispatcher.CISApiProtocol {
	public static String PROTOCOL = "com.gallaria.sms";
	
	public enum SMSSDKEnum {
		DummySMSSDKInfo(0), 
		MobSMSSDKInfo(1), 
		LeanSMSSDKInfo(2), 
		;
		
		private final int value;	
		private SMSSDKEnum(int value) {
			this.value = value;
		}	
		/**
		 * Unknown integers, e.g. 5, return null instead of throwing.
		 */
		public static SMSSDKEnum fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return DummySMSSDKInfo;
	        case 1:
	            return MobSMSSDKInfo;
	        case 2:
	            return LeanSMSSDKInfo;
	        }
	        return null;
	    }	
		public int getValue() {
			return value;
		}
	}
	
	public enum CISSMSVerifyType {
		SMS(0), 
		PhoneNumber(1), 
		Combined(2), 
		;
		
		private final int value;	
		private CISSMSVerifyType(int value) {
			this.value = value;
		}	
		/**
		 * 0 to 2 map to constants; anything else gives null, which RequestVerification passes on
		 * unchanged.
		 */
		public static CISSMSVerifyType fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return SMS;
	        case 1:
	            return PhoneNumber;
	        case 2:
	            return Combined;
	        }
	        return null;
	    }	
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Payload of a successful or failed verification, sent inside APIResult by
	 * Send_RequestVerificationResult.
	 */
	public static class CISSMSVerificationResult {
		public CISSMSRetCode errcode;
		public String zone;
		public String phone;
		public String token;
		public String provider;
		public CISSMSVerifyType usedType;
	}

	public static class CISSMSCountryCode {
		public String rule;
		public String zone;
	}

	public static class CISSMS_PreVerificationResult {
		public String slogan;
		public String privacyUrl;
		public String privacyName;
		public String securityPhone;
		public String service_operator;
	}

	/**
	 * Success is 0 and errors occupy 8300 to 8306; fromInteger below mirrors this table
	 * one-to-one.
	 */
	public enum CISSMSRetCode {
		SUCCESS(0), 
		ER_SMS_SEND_FAIL(8300), 
		ER_SMS_SEND_LIMIT(8301), 
		ER_SMS_FREQUENCY_LIMIT(8302), 
		ER_SMS_INVALID_PHONE_NUMBER(8303), 
		ER_SMS_INVALID_PARAMS(8304), 
		ER_CODE_INVALID(8305), 
		ER_SMS_CANCEL(8306), 
		;
		
		private final int value;	
		private CISSMSRetCode(int value) {
			this.value = value;
		}	
		/**
		 * For example, 8303 returns ER_SMS_INVALID_PHONE_NUMBER, while 8307 or 1 return null.
		 */
		public static CISSMSRetCode fromInteger(int x) {
	        switch(x) {
	        case 0:
	            return SUCCESS;
	        case 8300:
	            return ER_SMS_SEND_FAIL;
	        case 8301:
	            return ER_SMS_SEND_LIMIT;
	        case 8302:
	            return ER_SMS_FREQUENCY_LIMIT;
	        case 8303:
	            return ER_SMS_INVALID_PHONE_NUMBER;
	        case 8304:
	            return ER_SMS_INVALID_PARAMS;
	        case 8305:
	            return ER_CODE_INVALID;
	        case 8306:
	            return ER_SMS_CANCEL;
	        }
	        return null;
	    }	
		public int getValue() {
			return value;
		}
	}
	

	/**
	 * Each registered adapter implements all six methods; the two returning messages serve
	 * processMessageCall.
	 */
	public interface ISMSProtocol {
		public void Receive_RefreshSMSCountryCode();
		public CISApiDispatcher.CISApiMessage Receive_GetSupportedVerifyType();
		public void Receive_RequestVerification(CISSMSVerifyType type, String zone, String phone, String template, HashMap extra);
		public void Receive_RequestPNVPreverification();

		public void Receive_SDKInit(HashMap data,Defines.ProtocolCategory category);
		public CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category);
	}
	
	/**
	 * Looked up with message.Protocol; a second registration under one name replaces the first.
	 */
	private static HashMap<String, ISMSProtocol> SDKProtocolDict = new HashMap<String, ISMSProtocol>();

	private static SMSProtocol instance;
	/**
	 * Lazily creates the single instance shared by all registrations; it holds no per-adapter
	 * state.
	 */
	private static SMSProtocol GetInstance() 
	{
		if(instance == null)
		{
			instance = new SMSProtocol();
		}
		return instance;
	}

	public static void 
			RegisterProtocol(String protocolName,
			ISMSProtocol protocol) {
		// The map is filled before dispatcher registration, so routed messages always find this
		// adapter.
		SDKProtocolDict.put(protocolName, protocol);
		CISApplication.Log("CIS", "SMS regist:"+protocol);
		CISApiDispatcher.RegistReceiver(
				protocolName, 
				SMSProtocol.GetInstance(), 
				new Defines.ProtocolCategory[] {
Defines.ProtocolCategory.SMS});
	}

	//------------------------------------------------------------------------------ 
	// ISendProtocolCall 

	public static CISApiDispatcher.CISApiMessage 
	Ret_GetSDKIdRet(String id) {
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
		// Replies use method "ret" and omit a null id.
		if (id != null) message.putProperty("id", id);
		return message;	
	}
	public static CISApiDispatcher.CISApiMessage 
	Ret_GetSupportedVerifyTypeRet(ArrayList<CISSMSVerifyType> result) {
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "ret");
		// A null list omits the result property entirely.
		if (result != null) message.putProperty("result", result);
		return message;	
	}

	//------------------------------------------------------------------------------ 
	// ISendProtocol 

	public static void
	Send_PNVPreVerificationResult(APIResult<CISSMS_PreVerificationResult> result) {
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "PNVPreVerificationResult");
		// result is stored even when null, unlike codes below.
		message.putProperty("result", result);
		CISApiDispatcher.SendMessage(message);
	}
	public static void
	Send_RefreshSMSCountryCodeResult(ArrayList<CISSMSCountryCode> codes) {
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "RefreshSMSCountryCodeResult");
		if (codes != null) message.putProperty("codes", codes);
		CISApiDispatcher.SendMessage(message);
	}
	public static void
	Send_RequestVerificationResult(APIResult<CISSMSVerificationResult> result) {
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "RequestVerificationResult");
		message.putProperty("result", result);
		CISApiDispatcher.SendMessage(message);
	}
	public static void
	Send_SDKInitResult(
			String sdkId,
			boolean success,
			HashMap extra) {
		CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "SDKInitResult");
		if (sdkId != null) message.putProperty("sdkId", sdkId);
		// success is always written; sdkId and extra only when non-null.
		message.putProperty("success", success);
		if (extra != null) message.putProperty("extra", extra);
		CISApiDispatcher.SendMessage(message);
	}

	public boolean Dispatch_Message(String subProtocol,
	 CISApiDispatcher.CISApiMessage message) {
		// Always returns false, so processMessage's trailing call has no effect.
		return false;
	}

	public CISApiDispatcher.CISApiMessage
	Dispatch_MessageCall(String subProtocol,
	 CISApiDispatcher.CISApiMessage message) {
		// Always null, so any call sub-protocol other than the two handled below yields null.
		return null;
	}

	public void Log(String message) {
		Log.d("CISSMS", message);
	}

	@Override
	public void processMessage(String subProtocol,
	 CISApiDispatcher.CISApiMessage message) {
		try {
	// Each case reads the adapter with get(message.Protocol); a missing adapter throws
	// NullPointerException, which is caught and logged below.
	switch (subProtocol) {
	case "RefreshSMSCountryCode":
		SDKProtocolDict.get(message.Protocol).Receive_RefreshSMSCountryCode(
		);
		break;
	case "RequestVerification":
		// An unrecognised type integer becomes null here and reaches the adapter as null.
		CISSMSVerifyType type = 
CISSMSVerifyType.fromInteger(
			message.getPropertyInt("type")
)
;
		String zone = 
			message.getPropertyString("zone")
;
		String phone = 
			message.getPropertyString("phone")
;
		String template = 
			message.getPropertyString("template")
;
		// extra is read as an untyped HashMap; its keys are whatever the sender supplied.
		HashMap extra = 
message.getProperty("extra", HashMap.class)
;
		SDKProtocolDict.get(message.Protocol).Receive_RequestVerification(
			type,
			zone,
			phone,
			template,
			extra
		);
		break;
	case "RequestPNVPreverification":
		SDKProtocolDict.get(message.Protocol).Receive_RequestPNVPreverification(
		);
		break;
	case "SDKInit_SMS":
		HashMap data = 
message.getProperty("data", HashMap.class)
;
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

			// Runs after every sub-protocol, matched or not, but returns false unconditionally.
			Dispatch_Message(subProtocol, message);
		}
		catch (Exception e) {
			// Errors are logged with the protocol name as tag and then swallowed.
			Log.e(message.Protocol, "ProcessMsg - " + subProtocol + "\n " + e);
			e.printStackTrace();
		}
	}

	@Override
	public CISApiDispatcher.CISApiMessage 
	processMessageCall(String subProtocol,
	 CISApiDispatcher.CISApiMessage message) {
		try {
		switch (subProtocol) {
		case "GetSupportedVerifyType":
			return SDKProtocolDict
			.get(message.Protocol)
			.Receive_GetSupportedVerifyType(
			);
		case "GetSDKId":
			// category is decoded from its integer and may be null for an unknown value.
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
		// Reached only after an exception, so callers get null on failure.
		return null;
	}
}
