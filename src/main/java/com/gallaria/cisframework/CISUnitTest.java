/*
 * Tracks a status for each action of each protocol and reports every status change to native code
 * through Send_UnitTestEmitAction, but only while CISApplication.s_devTool is set. An action moves
 * from Inited to Pending (AwakeAction or InitAndAwakeAction) and then to Touched (TriggerAction),
 * and KillAction turns Pending back into Inited. Triggers that arrive before Init are cached and
 * replayed by Init. Every method except TriggerAction reads sentUnitTestsStubDict, which stays
 * null until Init creates it.
 */
package com.gallaria.cisframework;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class CISUnitTest {
    private static final String TAG = "CISUnitTest";
    /**
     * Outer key is the protocol and inner key is the action name. Null before Init.
     */
    private static HashMap<String, HashMap<String, Defines.CISNativeUnitTestStatus>> sentUnitTestsStubDict = null;
    /**
     * Holds the arguments of one trigger that fired before Init, so Init can replay it later.
     */
    private static class CachedAction {
        public CachedAction(String action, String protocol, String category, APIError error) {
            this.action = action;
            this.protocol = protocol;
            this.category = category;
            this.error = error;
        }
        public String action;
        public String protocol;
        public String category;
        public APIError error;
    }

    private static boolean inited = false;
    private static ArrayList<CachedAction> cachedActions = null;

    /**
     * Moves an action from Inited to Pending. An unknown protocol is logged. An unknown action, or
     * any other status, is ignored without a log because the status comparison fails.
     */
    public static void AwakeAction(String action, String protocol, String category) {

        if (CISApplication.s_devTool) {
            if (sentUnitTestsStubDict.get(protocol) == null) {
                CISApplication.LogE(TAG, String.format("Awake Unregiest Action: %s, protocol: %s, category %s",action, protocol, category));
                return;
            }
            if (sentUnitTestsStubDict.get(protocol).get(action) == Defines.CISNativeUnitTestStatus.Inited) {
                CISApplication.nativeImpl.Send_UnitTestEmitAction(BuildActionName(action, protocol, category), APIResult.Success(Defines.CISNativeUnitTestStatus.Pending));

                sentUnitTestsStubDict.get(protocol).put(action, Defines.CISNativeUnitTestStatus.Pending);
            }
        }

    }


    /**
     * For example, category "net", protocol "http" and action "get" give "net/http/get".
     */
    private static String BuildActionName(String action, String protocol, String category) {
        return String.format("%s/%s/%s", category, protocol, action);
    }

    // Triggers fired before Init are queued here and replayed by Init.
    private static void  DelayTriggerAction(String action, String protocol, String category, APIError error) {
        if (cachedActions == null ) {
            cachedActions = new ArrayList<>();
        }

        cachedActions.add(new CachedAction(action, protocol, category, error));
    }

    public static void Init() {
        if (inited) {
            return;
        }

        // Replays each cached trigger as Touched, whether or not the action was registered, and
        // creates protocol maps as needed. A trigger cached twice is emitted twice.
        sentUnitTestsStubDict = new HashMap<>();

        if (cachedActions != null) {
            for (CachedAction one : cachedActions) {
                APIResult result = APIResult.Success(Defines.CISNativeUnitTestStatus.Touched);
                result.error = one.error;
                CISApplication.nativeImpl.Send_UnitTestEmitAction(BuildActionName(one.action, one.protocol, one.category), result);

                if (sentUnitTestsStubDict.get(one.protocol) == null) {
                    sentUnitTestsStubDict.put(one.protocol, new HashMap<String, Defines.CISNativeUnitTestStatus>());
                }
                sentUnitTestsStubDict.get(one.protocol).put(one.action, Defines.CISNativeUnitTestStatus.Touched);
            }
        }

        // Dropping the cache and setting inited sends later triggers down the direct path. A
        // second call returns early, so the map and its statuses are kept.
        cachedActions = null;
        inited = true;
    }

    /**
     * Registers an action as Inited only if it has no status yet. An existing status, including
     * Touched from a replayed trigger, is left as is and logged.
     */
    public static void InitAction(String action, String protocol, String category) {

        if (CISApplication.s_devTool) {
            if (sentUnitTestsStubDict.get(protocol) == null) {
                sentUnitTestsStubDict.put(protocol, new HashMap<String, Defines.CISNativeUnitTestStatus>());
            }

            if (sentUnitTestsStubDict.get(protocol).get(action) == null) {
                CISApplication.nativeImpl.Send_UnitTestEmitAction(BuildActionName(action, protocol, category), APIResult.Success(Defines.CISNativeUnitTestStatus.Inited));

                sentUnitTestsStubDict.get(protocol).put(action, Defines.CISNativeUnitTestStatus.Inited);
            } else {
                Log.e(TAG, String.format("protocol: %s, action %s already exist. return.", protocol, action));
            }
        }
    }

    /**
     * Skips the Inited step. It accepts an absent or Inited action and sets it straight to
     * Pending. Pending or Touched is logged and left unchanged.
     */
    public static void InitAndAwakeAction(String action, String protocol, String category) {
        if (CISApplication.s_devTool) {
            if (sentUnitTestsStubDict.get(protocol) == null) {
                sentUnitTestsStubDict.put(protocol, new HashMap<String, Defines.CISNativeUnitTestStatus>());
            }

            if ((sentUnitTestsStubDict.get(protocol).get(action) == null) || (sentUnitTestsStubDict.get(protocol).get(action) == Defines.CISNativeUnitTestStatus.Inited) ) {
                CISApplication.nativeImpl.Send_UnitTestEmitAction(BuildActionName(action, protocol, category), APIResult.Success(Defines.CISNativeUnitTestStatus.Pending));

                sentUnitTestsStubDict.get(protocol).put(action, Defines.CISNativeUnitTestStatus.Pending);
            } else {
                Log.e(TAG, String.format("protocol: %s, action %s already exist. return.", protocol, action));
            }
        }
    }

    /**
     * Reverts only Pending to Inited, so the action can be awakened again. Other statuses are
     * ignored.
     */
    public static void KillAction(String action, String protocol, String category) {
        if (CISApplication.s_devTool) {
            if (sentUnitTestsStubDict.get(protocol) == null) {
                CISApplication.LogE(TAG, String.format("Awake Unregiest Action: %s, protocol: %s, category %s",action, protocol, category));
                return;
            }
            if (sentUnitTestsStubDict.get(protocol).get(action) == Defines.CISNativeUnitTestStatus.Pending ) {
                CISApplication.nativeImpl.Send_UnitTestEmitAction(BuildActionName(action, protocol, category), APIResult.Success(Defines.CISNativeUnitTestStatus.Inited));

                sentUnitTestsStubDict.get(protocol).put(action, Defines.CISNativeUnitTestStatus.Inited);
            }
        }
    }

    public static void TriggerAction(String action, String protocol, String category) {
        TriggerAction(action, protocol, category, null);
    }

    /**
     * After Init, only a Pending action emits Touched with the given error. Touched is final,
     * because no method moves it back to Inited or Pending, so repeated triggers do nothing.
     */
    public static void TriggerAction(String action, String protocol, String category, APIError error) {
        if (CISApplication.s_devTool) {
            APIResult result = APIResult.Success(Defines.CISNativeUnitTestStatus.Touched);
            result.error = error;

            if (inited) {
                if (sentUnitTestsStubDict.get(protocol) == null) {

                    CISApplication.LogE(TAG, String.format("Trigger Unregiest Action: %s, protocol: %s, category %s",action, protocol, category));
                    return;
                }

                if (sentUnitTestsStubDict.get(protocol).get(action) == Defines.CISNativeUnitTestStatus.Pending) {

                    CISApplication.nativeImpl.Send_UnitTestEmitAction(BuildActionName(action, protocol, category), result);

                    sentUnitTestsStubDict.get(protocol).put(action, Defines.CISNativeUnitTestStatus.Touched);

                }
            } else {
                // Before Init, the trigger is queued without any registration check.
                DelayTriggerAction(action, protocol, category, error);
            }
        }
    }

}
