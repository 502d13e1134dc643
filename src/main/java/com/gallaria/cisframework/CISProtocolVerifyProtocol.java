/*
 * Decodes verify-protocol calls and builds their replies. processMessageCall picks the handler by
 * method name, reads each argument with the typed message getters, and returns the abstract
 * handler's reply. A missing required primitive or any decoding error is logged and yields null,
 * as does an unknown method, so the dispatcher moves on to the next receiver. The Ret builders
 * each create a new message with method ret and a freshly generated negative id.
 */
package com.gallaria.cisframework;

import android.util.Log;

import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApiDispatcher.CISApiProtocol;
import com.gallaria.cisframework.Defines.ProtoVerifyClass;
import com.gallaria.cisframework.Defines.ProtoVerifyEnum;
import com.gallaria.cisframework.Defines.ProtoVerifyStruct;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both entry points are final, so subclasses supply only the Receive_ handlers.
 */
abstract class CISProtocolVerifyProtocol implements CISApiProtocol {
	@Override
	public final void processMessage(String method, CISApiMessage msg) {
		try {
			// no one-way methods; the switch only rejects a null method
			switch(method) {
			}
		} catch (Exception e) {
			Log.e(msg.Protocol, "ProcessMsg - "+method+"\n " + e);
			e.printStackTrace();
		}
	}

	@Override
	public final CISApiMessage processMessageCall(String method, CISApiMessage msg){
		try {
			switch(method) {
			case "VerifyPrimitive":
				// strval may be absent and then arrives as null, while the five primitives are
				// required and a missing one makes the whole call return null.
				return Receive_VerifyPrimitive(msg.getPropertyInt("intval"), msg.getPropertyBool("boolval"), msg.getPropertyFloat("floatval"), msg.getPropertyDouble("doubleval"), msg.getPropertyLong("longval"), msg.getPropertyString("strval"));
			case "VerifyComplex":
				// Each of the five complex values tolerates a missing key and arrives as null. The
				// lists use TypeToken so their element types survive erasure, while hashtbl is
				// decoded as a raw HashMap.
				return Receive_VerifyComplex(msg.getProperty("intary", int[].class), msg.getProperty("strary", String[].class), msg.<ArrayList<Integer>>getProperty("intlist", new TypeToken<ArrayList<Integer>>(){}.getType()), msg.<ArrayList<String>>getProperty("strlist", new TypeToken<ArrayList<String>>(){}.getType()), msg.getProperty("hashtbl", HashMap.class));
			case "VerifyDataModel":
				// enumval travels as an integer and is mapped back with fromInteger. It is
				// required, unlike structval and classval.
				return Receive_VerifyDataModel(ProtoVerifyEnum.fromInteger(msg.getPropertyInt("enumval")), msg.getProperty("structval", ProtoVerifyStruct.class), msg.getProperty("classval", ProtoVerifyClass.class));
			case "VerifyAPIResult":
				return Receive_VerifyAPIResult(msg.getPropertyString("data"));
			case "VerifyAPIResultT":
				return Receive_VerifyAPIResultT(msg.getProperty("data", ProtoVerifyClass.class));
			}
		} catch (Exception e) {
			Log.e(msg.Protocol, "ProcessMsg - "+method+"\n " + e);
			e.printStackTrace();
		}
		// Reached for unknown methods and after any caught exception; null tells the dispatcher to
		// try the next receiver.
		return null;
	}

	public void Log(String message) {
		android.util.Log.d("CISProtocolVerify", message);
	}
	/**
	 * Protocol name written into every reply built below.
	 */
	public static String PROTOCOL = "com.gallaria.protocol.verify";

	abstract CISApiMessage Receive_VerifyPrimitive(int intval, boolean boolval, float floatval, double doubleval, long longval, String strval);
	abstract CISApiMessage Receive_VerifyComplex(int[] intary, String[] strary, ArrayList<Integer> intlist, ArrayList<String> strlist, HashMap hashtbl);
	abstract CISApiMessage Receive_VerifyDataModel(ProtoVerifyEnum enumval, ProtoVerifyStruct structval, ProtoVerifyClass classval);
	abstract CISApiMessage Receive_VerifyAPIResult(String data);
	abstract CISApiMessage Receive_VerifyAPIResultT(ProtoVerifyClass data);

	/**
	 * A null strval is left out of the reply rather than written as JSON null, while the
	 * primitives are always written. float and double reach the body through gson.toJsonTree in
	 * putProperty.
	 */
	public CISApiMessage Ret_VerifyPrimitiveRet(int intval, boolean boolval, float floatval, double doubleval, long longval, String strval) {
		CISApiMessage m= CISApiMessage.create(PROTOCOL, "ret");
		m.putProperty("intval", intval);
		m.putProperty("boolval", boolval);
		m.putProperty("floatval", floatval);
		m.putProperty("doubleval", doubleval);
		m.putProperty("longval", longval);
		if(strval != null) 		m.putProperty("strval", strval);
		return m;
	}
	public CISApiMessage Ret_VerifyComplexRet(int[] intary, String[] strary, ArrayList<Integer> intlist, ArrayList<String> strlist, HashMap hashtbl) {
		CISApiMessage m= CISApiMessage.create(PROTOCOL, "ret");
		if(intary != null) 		m.putProperty("intary", intary);
		if(strary != null) 		m.putProperty("strary", strary);
		if(intlist != null) 		m.putProperty("intlist", intlist);
		if(strlist != null) 		m.putProperty("strlist", strlist);
		if(hashtbl != null) 		m.putProperty("hashtbl", hashtbl);
		return m;
	}
	public CISApiMessage Ret_VerifyDataModelRet(ProtoVerifyEnum enumval, ProtoVerifyStruct structval, ProtoVerifyClass classval) {
		CISApiMessage m= CISApiMessage.create(PROTOCOL, "ret");
		 // Written as its integer value, which matches how the call side reads it with
		 // getPropertyInt.
		 m.putProperty("enumval", enumval.getValue());
		if(structval != null) 		m.putProperty("structval", structval);
		if(classval != null) 		m.putProperty("classval", classval);
		return m;
	}
	/**
	 * The raw APIResult goes under the result key and is skipped when null.
	 */
	public CISApiMessage Ret_VerifyAPIResultRet(APIResult data) {
		CISApiMessage m= CISApiMessage.create(PROTOCOL, "ret");
		if(data != null) 		m.putProperty("result", data);
		return m;
	}
	public CISApiMessage Ret_VerifyAPIResultTRet(APIResult<ProtoVerifyClass> data) {
		CISApiMessage m= CISApiMessage.create(PROTOCOL, "ret");
		 // Written even when null, which putProperty stores as JSON null under the data key.
		 m.putProperty("data", data);
		return m;
	}

}
