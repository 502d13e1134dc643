/*
 * Implements the verify protocol's handlers by passing every decoded argument straight back
 * through the matching reply builder of CISProtocolVerifyProtocol, so each reply carries the same
 * values that arrived. The two APIResult cases first wrap the received data in a success result,
 * and the builders then place that result under the result or data key. Each reply is a fresh
 * message with method ret, which processMessageCall hands back to the dispatcher.
 */
package com.gallaria.cisframework;

import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.Defines.ProtoVerifyClass;
import com.gallaria.cisframework.Defines.ProtoVerifyEnum;
import com.gallaria.cisframework.Defines.ProtoVerifyStruct;

import java.util.ArrayList;
import java.util.HashMap;

public class CISProtocolVerify extends CISProtocolVerifyProtocol {

	@Override
	CISApiMessage Receive_VerifyAPIResult(String data) {
		APIResult<String> ret = APIResult.<String>Success(data);
		return Ret_VerifyAPIResultRet(ret);
	}

	@Override
	CISApiMessage Receive_VerifyAPIResultT(ProtoVerifyClass data) {
		APIResult<ProtoVerifyClass> ret = APIResult.<ProtoVerifyClass>Success(data);
		return Ret_VerifyAPIResultTRet(ret);
	}

	@Override
	CISApiMessage Receive_VerifyComplex(int[] intary, String[] strary, ArrayList<Integer> intlist, ArrayList<String> strlist, HashMap hashtbl) {
		return Ret_VerifyComplexRet(intary, strary, intlist, strlist, hashtbl);
	}

	@Override
	CISApiMessage Receive_VerifyDataModel(ProtoVerifyEnum enumval, ProtoVerifyStruct structval, ProtoVerifyClass classval) {
		return Ret_VerifyDataModelRet(enumval, structval, classval);
	}

	@Override
	CISApiMessage Receive_VerifyPrimitive(int intval, boolean boolval, float floatval, double doubleval, long longval, String strval) {
		return Ret_VerifyPrimitiveRet(intval, boolval, floatval, doubleval, longval, strval);
	}
}
