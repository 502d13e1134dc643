/*
 * Routes JSON messages between this native layer and the C# side named in its log lines. Incoming
 * text is parsed into a CISApiMessage, and its protocol picks the registered CISApiProtocol
 * receivers. A one-way message goes to every receiver. A call stops at the first receiver that
 * returns a reply, and that reply's JSON becomes the return value. Outgoing messages are
 * serialized and handed to CISApplication's native method, and those with a locally generated id
 * are also offered to native receivers registered for the same protocol. The registries, the id
 * counter and the current-message context are static state shared by every caller.
 */
package com.gallaria.cisframework;

import android.util.Log;

import com.gallaria.cisframework.Defines.ProtocolCategory;
import com.gallaria.cisframework.utility.EnumTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CISApiDispatcher {

	public static final String TAG = "CISAPI";
	/**
	 * Message that DispatchMessage is currently delivering, exposed through MsgCtx. It is set just
	 * before the receivers run and reset to null after them, so it is null outside a one-way
	 * dispatch and is never set during a call.
	 */
	private static CISApiMessage s_msg;
	private static Gson gson = new Gson();
	/**
	 * Used only by getProperty(String, Class); the other typed readers use the plain gson
	 * instance, so a value that needs EnumTypeAdapterFactory must be read through the Class
	 * overload.
	 */
	private static Gson gsonForIntToEnum = new GsonBuilder().registerTypeAdapterFactory(new EnumTypeAdapterFactory()).create();
	private static JsonParser jsonParser = new JsonParser();

	/**
	 * Returns the protocol names registered under the category as a JSON array string, such as
	 * ["a","b"], or "[]" when nothing was registered under that category key.
	 */
	public static String CISAPIProtocol_QueryProtocols(String category) {
		if (s_protocolCategories.containsKey(category)) {
            List<String> list = s_protocolCategories.get(category);
            JSONArray jsonArray = new JSONArray(list);
			return jsonArray.toString();
		}
		return "[]";
	}

	/**
	 * Null or empty text is dropped silently; anything else is parsed and delivered to every
	 * receiver of its protocol.
	 */
	public static void CISAPIProtocol_Receive(String msgJson) {
		if (msgJson != null && !msgJson.equals("")) {
			DispatchMessage(msgJson);
		}
	}
	
	/**
	 * Returns the first non-null reply as JSON, or null for empty input, unparsable text, an
	 * unknown protocol, or when no receiver answers.
	 */
	public static String CISAPIProtocol_Receive_Call(String msgJson) {
		if (msgJson != null && !msgJson.equals("")) {
			return DispatchMessageCall(msgJson);
		}
		return null;
	}

	public static class CISApiMessage {
		public long MessageId;
		public String Method;
		public String Protocol;
		public int SessionId;
		private JsonObject Data;

		/**
		 * Builds an empty message with a freshly generated negative id, with the three reserved
		 * keys already written into Data.
		 */
		public static CISApiMessage create(String protocol, String method) {
			CISApiMessage message = new CISApiMessage();
			message.Protocol = protocol;
			message.Method = method;
			message.MessageId = GetMsgId();
			message.Data = new JsonObject();
			message.Data.addProperty(KEY_PROTOCOL, protocol);
			message.Data.addProperty(KEY_METHOD, method);
			message.Data.addProperty(KEY_MID, message.MessageId);
			return message;
		}

		public static CISApiMessage create(String protocol, String method, Map<String, Object> params, Long messageId) {
			CISApiMessage message = new CISApiMessage();
			if (messageId == null) {
				messageId = GetMsgId();
			}
			message.Protocol = protocol;
			message.Method = method;
			message.MessageId = messageId;
			if (params == null) {
				message.Data = new JsonObject();
			} else {
				// A Map serializes to a JSON object, which is what lets this cast hold.
				message.Data = (JsonObject) gson.toJsonTree(params);
			}
			message.putProperty(KEY_PROTOCOL, protocol);
			message.putProperty(KEY_METHOD, method);
			message.putProperty(KEY_MID, messageId);

			return message;
		}

		public void SetMsgId(long messageId) {
			MessageId = messageId;
			putProperty(KEY_MID, messageId);
		}

		private static CISApiMessage parsingFromJson(String msgJson) {
			CISApiMessage message = null;
			try {
	            JsonObject jObj = jsonParser.parse(msgJson).getAsJsonObject();
				message = new CISApiMessage();
				message.MessageId = jObj.get(KEY_MID).getAsLong();
				message.Method = jObj.get(KEY_METHOD).getAsString();
				message.Protocol = jObj.get(KEY_PROTOCOL).getAsString();
				message.Data = jObj;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return message;
		}
		
	    /**
	     * Recursively turns an org.json array into plain Java lists and maps, leaving scalars as
	     * org.json returned them.
	     */
	    private static List<Object> toList(JSONArray array) throws JSONException {
	        List<Object> list = new ArrayList<>();
	        for (int i = 0; i < array.length(); i++) {
	            Object value = array.get(i);
	            if (value instanceof JSONArray) {
	                value = toList((JSONArray) value);
	            }
	            else if (value instanceof JSONObject) {
	                value = toMap((JSONObject) value);
	            }
	            list.add(value);
	        }
	        return list;
	    }

	    /**
	     * Same recursion for objects: each nested array or object is converted before it is stored
	     * under its key.
	     */
	    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
	        Map<String, Object> map = new HashMap<>();
	        Iterator<String> keysItr = object.keys();
	        while(keysItr.hasNext()) {
	            String key = keysItr.next();
	            Object value = object.get(key);
	            if (value instanceof JSONArray) {
	                value = toList((JSONArray) value);
	            }
	            else if (value instanceof JSONObject) {
	                value = toMap((JSONObject) value);
	            }
	            map.put(key, value);
	        }
	        return map;
	    }

		/**
		 * Serializes Data, not the fields, so only what was written into Data reaches the other
		 * side.
		 */
		public String convertToJson() {
			return gson.toJson(this.Data);
		}

		/**
		 * A missing key returns null here rather than failing, unlike the primitive getters below.
		 */
		public <T> T getProperty(String key, Class<T> clazz) {
			JsonElement element = this.Data.get(key);
			if (element == null) {
				return null;
			}
			return gsonForIntToEnum.fromJson(element, clazz);
		}
		
		public <T> T getProperty(String key, Type type) {
			JsonElement element = this.Data.get(key);
			if (element == null) {
				return null;
			}
			return gson.fromJson(element, type);
		}

		/**
		 * Builds a List<elementType> type at runtime so Gson can decode each element into the
		 * requested class; a missing key gives null.
		 */
		public <T> List<T> getPropertyArray(String key, Class<T> elementType) {
			Type listType = TypeToken.getParameterized(List.class, elementType).getType();
			JsonElement element = this.Data.get(key);
			if (element == null) {
				return null;
			}
			return gson.fromJson(element, listType);
		}

		/**
		 * Primitive getters cannot return null, so a missing key goes through
		 * ThrowMessageMismatchException, which logs and throws. Inside processMessageCall that
		 * exception is caught and the call yields null. A value that is present but has the wrong
		 * shape fails in the getAs conversion instead.
		 */
		public boolean getPropertyBool(String key) {
			JsonElement element = this.Data.get(key);
			if (element == null)
				ThrowMessageMismatchException(key);
			return element.getAsBoolean();
		}

		public byte getPropertyByte(String key) {
			JsonElement element = this.Data.get(key);
			if (element == null)
				ThrowMessageMismatchException(key);
			return element.getAsByte();
		}

		public double getPropertyDouble(String key) {
			JsonElement element = this.Data.get(key);
			if (element == null)
				ThrowMessageMismatchException(key);
			return element.getAsDouble();
		}

		public float getPropertyFloat(String key) {
			JsonElement element = this.Data.get(key);
			if (element == null)
				ThrowMessageMismatchException(key);
			return element.getAsFloat();
		}

		public int getPropertyInt(String key) {
			JsonElement element = this.Data.get(key);
			if (element == null)
				ThrowMessageMismatchException(key);
			return element.getAsInt();
		}

		public long getPropertyLong(String key) {
			JsonElement element = this.Data.get(key);
			if (element == null) {
				ThrowMessageMismatchException(key);
			}
			return element.getAsLong();
		}

		/**
		 * Unlike the primitive getters, a missing string is allowed and comes back as null.
		 */
		public String getPropertyString(String key) {
			JsonElement element = this.Data.get(key);
			if (element == null) {
				return null;
			}
			return element.getAsString();
		}

		/**
		 * String, Integer, Boolean and Long are stored directly as JSON primitives. Everything
		 * else, including Float, Double, arrays and collections, goes through gson.toJsonTree.
		 * Returns this so calls can be chained.
		 */
		public CISApiMessage putProperty(String key, Object param) {
			if (param == null) {
				// Gson stores a null element as JSON null, so the key still appears in the output.
				this.Data.add(key, null);
				return this;
			} else if (param instanceof String) {
				this.Data.addProperty(key, (String) param);
			} else if (param instanceof Integer) {
				this.Data.addProperty(key, (Integer) param);
			} else if (param instanceof Boolean) {
				this.Data.addProperty(key, (Boolean) param);
			} else if (param instanceof Long) {
				this.Data.addProperty(key, (Long) param);
			} else {
				this.Data.add(key, gson.toJsonTree(param));
			}
			return this;
		}

		/**
		 * Logs the protocol, the key and the current stack. throw null then raises a
		 * NullPointerException, which aborts the calling getter.
		 */
		private void ThrowMessageMismatchException(String key) {
			CISApplication.LogE(TAG, "Message {" + Protocol + "} with key: " + key + " is null. Contact Alex");
			CISApplication.LogE(TAG, Log.getStackTraceString(new Throwable()));
			throw null;
		}
	}

	/**
	 * processMessage handles one-way messages, and every registered receiver sees each one.
	 * processMessageCall returns a reply, or null to let the next receiver for the protocol answer
	 * instead.
	 */
	public static interface CISApiProtocol {
		void processMessage(String method, CISApiMessage msg);

		CISApiMessage processMessageCall(String method, CISApiMessage msg);
	}

	/**
	 * Native-side listener for outgoing messages; returning true keeps the message from later
	 * receivers of the same protocol.
	 */
	public static interface IInternalReceiver {
		public boolean processMessage(String method, CISApiMessage msg);
	}

	/**
	 * Reserved keys that carry the protocol, method and message id inside every message body.
	 */
	public static final String KEY_PROTOCOL = "@PRTO";
	public static final String KEY_METHOD = "@MET";
	public static final String KEY_MID = "@MID";

	/**
	 * A one-shot id override, null when none is set. It is cleared after each use.
	 */
	private static Long s_nextSendMsgId = null;

	/**
	 * Applies only to the next SendMessage(CISApiMessage). A positive value there also keeps that
	 * message away from native receivers.
	 */
	public static void SetNextSendMsgId(long msgid) {
		s_nextSendMsgId = msgid;
	}

	/** 註冊「接收APIProtocol訊息」的部分 */
	private static Map<String, List<CISApiProtocol>> s_receiverDic = new HashMap<String, List<CISApiProtocol>>();

	/**
	 * Maps a category name, from ProtocolCategory.toString(), to the protocol names registered
	 * under it, with no duplicates. RegistReceiver fills it and CISAPIProtocol_QueryProtocols
	 * reads it.
	 */
	private static Map<String, List<String>> s_protocolCategories = new HashMap<String, List<String>>();

	/** 註冊「接收原生訊息」的部分 */
	private static Map<String, List<IInternalReceiver>> s_internalReceiverDic = new HashMap<String, List<IInternalReceiver>>();

	static public void RegistReceiver(String protocol, CISApiProtocol target) {
		RegistReceiver(protocol, target, null);
	}

	/**
	 * A null or empty protocol and a null target are ignored. A target already registered for the
	 * protocol returns before the categories are read, so categories passed on a repeat
	 * registration are not recorded.
	 */
	static public void RegistReceiver(String protocol, CISApiProtocol target, ProtocolCategory[] categories) {
		if (protocol == null || protocol.equals("") || target == null) {
			return;
		}

		List<CISApiProtocol> list;
		if (s_receiverDic.containsKey(protocol)) {
			list = s_receiverDic.get(protocol);
		} else {
			list = new ArrayList<CISApiProtocol>();
			s_receiverDic.put(protocol, list);
		}

		if (list.contains(target))
			return;

		CISApplication.Log("CIS", "APIProtocol :" + protocol + " regist:" + target);
		list.add(target);

		if (categories != null && categories.length > 0) {
			for (ProtocolCategory category : categories) {
				String key = category.toString();
				List<String> protocolList;
				if (s_protocolCategories.containsKey(key)) {
					protocolList = s_protocolCategories.get(key);
				} else {
					protocolList = new ArrayList<String>();
					s_protocolCategories.put(key, protocolList);
				}
				if (!protocolList.contains(protocol)) {
					protocolList.add(protocol);
				}
			}
		}
	}

	/** 註冊「接收原生訊息」的部分 */
	public static void RegistNativeReceiver(String protocol, IInternalReceiver receiver) {
		// Unlike RegistReceiver, this adds the same receiver again if it is registered twice, and
		// it is then called twice.
		if (protocol == null || protocol.isEmpty()) {
			return;
		}
		if (receiver == null) {
			return;
		}
		if (s_internalReceiverDic == null) {
			return;
		}
		if (s_internalReceiverDic.containsKey(protocol)) {
			List<IInternalReceiver> internalReceivers = s_internalReceiverDic.get(protocol);
			if (internalReceivers != null) {
				internalReceivers.add(receiver);
				return;
			}
		}
		List<IInternalReceiver> receivers = new ArrayList<IInternalReceiver>();
		receivers.add(receiver);
		s_internalReceiverDic.put(protocol, receivers);
	}

	/**
	 * Does nothing when CISApplication has no native method set, so a message sent before then is
	 * not delivered.
	 */
	public static void NativeSendMessage(String target, String method, String msgJson) {
		if (CISApplication.GetNativeMethod() != null) {
			CISApplication.GetNativeMethod().SendMessage(target, method, msgJson);
		}
	}

	private static long msgid = 0;

	/** 產生新的op id */
	private static long GetMsgId() {
		// Pre-decrementing from 0 gives -1, -2, -3 and so on, so generated ids are always
		// negative; SendMessage relies on this when deciding on native delivery.
		return --msgid;
	}

	@SuppressWarnings("serial")
	public static <T> Type GetTypeToken() {
		return new TypeToken<T>() {
		}.getType();
	}

	public static CISApiMessage MsgCtx() {
		return s_msg;
	}

	private static void DispatchMessage(String msgJson) {
		if (msgJson == null || msgJson.equals("")) {
			return;
		}

		CISApiMessage msg = CISApiMessage.parsingFromJson(msgJson);
		if (msg == null) {
			CISApplication.LogE(TAG, "DispatchMessage: invalid msg josn");
			return;
		}
		// Logged only when SDK debug is on, and only after parsing has succeeded.
		if (CISApplication.getSDKDbg()) {
			CISApplication.LogD("CISProtocol","C# => Native: " + msgJson);
		}
		String prot = msg.Protocol;
		if (prot == null)
			return;
		
		if (s_receiverDic.containsKey(prot)) {
			List<CISApiProtocol> list = s_receiverDic.get(prot);
			// s_msg stays set for the whole loop so that receivers can reach the message through
			// MsgCtx.
			s_msg = msg;
			for (CISApiProtocol m : list) {
				m.processMessage(msg.Method, msg);
			}
			s_msg = null;
		}else {
			CISApplication.LogE("CISProtocol","Receive unregistered protocol: {" + prot + "}");
			return;
		}
	}

	private static String DispatchMessageCall(String msgJson) {
		if (msgJson == null || msgJson.equals("")) {
			return null;
		}
		
		CISApiMessage msg = CISApiMessage.parsingFromJson(msgJson);
		if (msg == null) {
			CISApplication.LogE(TAG, "DispatchMessage: invalid msg josn");
			return null;
		}
		if (CISApplication.getSDKDbg()) {
			CISApplication.LogD("CISProtocol","C# => Native Call: " + msgJson);
		}
		String prot = msg.Protocol;
		if (prot == null)
			return null;
		if (s_receiverDic.containsKey(prot)) {
			List<CISApiProtocol> list = s_receiverDic.get(prot);
			// Receivers are asked in registration order; the first non-null reply is returned and
			// the later receivers are not called.
			for (CISApiProtocol m : list) {
				CISApiMessage callret = m.processMessageCall(msg.Method, msg);
				if (callret != null) {
					String retJson = callret.convertToJson();
					if (CISApplication.getSDKDbg()) {
						CISApplication.LogD("CISProtocol","Native => C# Call: " + retJson);
					}
					return retJson;
				}
			}
		}
		return null;
	}

	/**
	 * 送 to C#
	 *
	 * @param protocol
	 *            目標
	 * @param method
	 *            行為
	 * @param params
	 *            參數
	 * @return msgId
	 */
	public static long SendMessage(String protocol, String method, Map<String, Object> params, Long msgId) {
		CISApiMessage message = CISApiMessage.create(protocol, method, params, msgId);
		return SendMessage(message);
	}

	/**
	 * The one-shot override is applied before serializing, so the sent JSON carries the new id.
	 * Every message goes to the native method. Only ids of zero or below, such as the -1 from a
	 * first create call, are also offered to native receivers in order until one returns true.
	 * With SetNextSendMsgId(42) beforehand, the message goes out as 42 and skips the native
	 * receivers. Returns the final id.
	 */
	public static long SendMessage(CISApiMessage message) {
		final String tag = "CISProtocol";
		if (s_nextSendMsgId != null) {
			message.SetMsgId(s_nextSendMsgId.longValue());
			s_nextSendMsgId = null;
		}
		String msgJson = message.convertToJson();
		CISApplication.LogD(tag, "Native => C#: " + msgJson);
		CISApiDispatcher.NativeSendMessage("CIS.API.APIDispatcher", "OnReceiveMsg", msgJson);
		if (message.MessageId <= 0) {
			if (s_internalReceiverDic.containsKey(message.Protocol)) {
				List<IInternalReceiver> internalReceivers = s_internalReceiverDic.get(message.Protocol);
				if (internalReceivers != null) {
					for (IInternalReceiver receiver : internalReceivers) {
						CISApplication.LogD(tag, "Native => Native: " + msgJson);
						if (receiver.processMessage(message.Method, message)) {
							break;
						}
					}
				}
			}
		}
		return message.MessageId;
	}
}
