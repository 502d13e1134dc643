/*
 * Routes social-sharing messages between the dispatcher and one handler per SDK id. An SDK module
 * calls RegisterProtocol with its id and an ISocialProtocol: the handler goes into a static map,
 * and the single shared SocialProtocol instance is registered as the dispatcher's receiver for
 * that id under the Social category. Incoming messages reach processMessage (no reply) or
 * processMessageCall (returns a reply). Each one decodes its integer properties into the enums
 * declared here and calls the handler stored under the message's Protocol field. The Ret_ builders
 * create reply messages and the Send_ methods push messages to the dispatcher, all named with
 * PROTOCOL; the unit-test hooks act only when CISApplication.s_devTool is set.
 */
package com.gallaria.cisframework.protocol;

import android.util.Log;

import com.gallaria.cisframework.APIError;
import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApiDispatcher.CISApiProtocol;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.CISUnitTest;
import com.gallaria.cisframework.Defines.ProtocolCategory;

import java.util.HashMap;

public final class SocialProtocol implements CISApiProtocol {
    private static SocialProtocol instance;
    /**
     * Handlers keyed by SDK id; lookups use msg.Protocol, so an incoming message must carry the
     * same string that was passed to RegisterProtocol or the lookup yields null.
     */
    private static HashMap<String ,ISocialProtocol> SDKProtocolDict = new HashMap<String ,ISocialProtocol>();
    /**
     * Protocol name given to every message built by the Ret_ and Send_ helpers below.
     */
    public static String PROTOCOL = "com.gallaria.social";
    public static final String CATEGORY = ProtocolCategory.Social.toString();
    /**
     * Registering an id again replaces its earlier handler in the map. The handler is stored
     * before the dispatcher registration, so the entry already exists once the dispatcher can
     * route messages for this id to the shared instance.
     */
    public static void RegisterProtocol(String sdkId, final ISocialProtocol protocolSink){
        SDKProtocolDict.put(sdkId, protocolSink);
        CISApplication.Log("CIS", "Social regist:" + protocolSink);
        CISApiDispatcher.RegistReceiver(sdkId,SocialProtocol.GetInstance(), new ProtocolCategory[]{ProtocolCategory.Social});
    }
    /**
     * Created lazily on first registration; every SDK id is routed through this same instance.
     */
    private static SocialProtocol GetInstance(){
        if (null == instance){
            instance = new SocialProtocol();
        }
        return instance;
    }
    /**
     * Social platforms identified by the integer codes carried in a message's socialType property;
     * the codes are not contiguous.
     */
    public enum CISSocialType{
        SinaWeibo( 1 ),
        QZone( 6 ),
        Facebook( 10 ),
        Twitter( 11 ),
        LineChat( 13  ),
        LineTimeLine( 14 ),
        WeChat( 22 ),
        WeChatMoments( 23 ),
        QQ( 24 ),
        Instagram( 30 ),
        CoconutForum( 1000  ),
        WeChatGames( 1100 ),
        Douyin (1200),
        Kuaishou(1300),
        ShareSheet( 1400 ),
        Bilibili(1401),
        ;

        private final int value;
        private CISSocialType(int intValue) {
            this.value = intValue;
        }
        public int getValue() {
            return value;
        }
        /**
         * Reverses getValue through an explicit switch; an unlisted code such as 2 returns null,
         * and that null is passed straight on to the handler by the callers below.
         */
        public static CISSocialType fromInteger(int val) {
            switch (val) {
                case 1:
                    return CISSocialType.SinaWeibo;
                case 6:
                    return CISSocialType.QZone;
                case 10:
                    return CISSocialType.Facebook;
                case 11:
                    return CISSocialType.Twitter;
                case 13:
                    return CISSocialType.LineChat;
                case 14:
                    return CISSocialType.LineTimeLine;
                case 22:
                    return CISSocialType.WeChat;
                case 23:
                    return CISSocialType.WeChatMoments;
                case 24:
                    return CISSocialType.QQ;
                case 30:
                    return CISSocialType.Instagram;
                case 1000:
                    return CISSocialType.CoconutForum;
                case 1100:
                    return CISSocialType.WeChatGames;
                case 1200:
                    return CISSocialType.Douyin;
                case 1300:
                    return CISSocialType.Kuaishou;
                case 1400:
                    return CISSocialType.ShareSheet;
                case 1401:
                    return CISSocialType.Bilibili;
            }
            return null;
        }
    };
    /**
     * Kinds of shared content, encoded as 0 to 4 in a message's shareType property.
     */
    public enum CISShareType {
        Text( 0 ),
        Image( 1 ),
        Structure( 2 ),
        Link( 3 ),
        Video( 4 )
        ;
        private final int value;
        private CISShareType(int intValue) {
            this.value = intValue;
        }
        public int getValue() {
            return value;
        }
        /**
         * Codes outside 0 to 4, for example 5, return null rather than throwing.
         */
        public static CISShareType fromInteger(int val) {
            switch (val) {
                case 0:
                    return CISShareType.Text;
                case 1:
                    return CISShareType.Image;
                case 2:
                    return CISShareType.Structure;
                case 3:
                    return CISShareType.Link;
                case 4:
                    return CISShareType.Video;
            }
            return null;
        }
    };
    /**
     * Outcome codes 0 to 5 for a social operation.
     */
    public enum CISSocialRetCode{
        Success( 0 ),
        NotSupported( 1 ),
        Failed( 2 ),
        Cancel( 3  ),
        AppNotInstalled( 4  ),
        Unknown( 5 )
        ;
        private final int value;
        private CISSocialRetCode(int intValue) {
            this.value = intValue;
        }
        public int getValue() {
            return value;
        }
        /**
         * Any code outside 0 to 5 maps to null.
         */
        public static CISSocialRetCode fromInteger(int val) {
            switch (val) {
                case 0:
                    return CISSocialRetCode.Success;
                case 1:
                    return CISSocialRetCode.NotSupported;
                case 2:
                    return CISSocialRetCode.Failed;
                case 3:
                    return CISSocialRetCode.Cancel;
                case 4:
                    return CISSocialRetCode.AppNotInstalled;
                case 5:
                    return CISSocialRetCode.Unknown;
            }
            return null;
        }
    };
    /**
     * SDK identifiers numbered 0 to 15; this enum is not referenced anywhere else in this file.
     */
    public enum SocialSDKEnum {
        DummySocialSDKInfo( 0 ),
        ShareSocialSDKInfo( 1 ),
        FacebookSocialSDKInfo( 2  ),
        CoconutForumSocialSDKInfo( 3  ),
        WeChatSocialSDKInfo( 4  ),
        MSDKSocialSDKInfo( 5  ),
        InstagramSocialSDKInfo( 6  ),
        WeiboSocialSDKInfo( 7  ),
        TwitterSocialSDKInfo( 8  ),
        LineSocialSDKInfo( 9  ),
        QQSocialSDKInfo( 10  ),
        YSDKSocialSDKInfo( 11  ),
        DouyinSocialSDKInfo( 12  ),
        KwaiSocialSDKInfo( 13  ),
        ShareSheetSocialSDKInfo( 14  ),
        BilibiliSocialSDKInfo( 15  );
        private final int value;
        private SocialSDKEnum(int intValue) {
            this.value = intValue;
        }
        public int getValue() {
            return value;
        }
        public static SocialSDKEnum fromInteger(int val) {
            switch (val) {
                case 0:
                    return SocialSDKEnum.DummySocialSDKInfo;
                case 1:
                    return SocialSDKEnum.ShareSocialSDKInfo;
                case 2:
                    return SocialSDKEnum.FacebookSocialSDKInfo;
                case 3:
                    return SocialSDKEnum.CoconutForumSocialSDKInfo;
                case 4:
                    return SocialSDKEnum.WeChatSocialSDKInfo;
                case 5:
                    return SocialSDKEnum.MSDKSocialSDKInfo;
                case 6:
                    return SocialSDKEnum.InstagramSocialSDKInfo;
                case 7:
                    return SocialSDKEnum.WeiboSocialSDKInfo;
                case 8:
                    return SocialSDKEnum.TwitterSocialSDKInfo;
                case 9:
                    return SocialSDKEnum.LineSocialSDKInfo;
                case 10:
                    return SocialSDKEnum.QQSocialSDKInfo;
                case 11:
                    return SocialSDKEnum.YSDKSocialSDKInfo;
                case 12:
                    return SocialSDKEnum.DouyinSocialSDKInfo;
                case 13:
                    return SocialSDKEnum.KwaiSocialSDKInfo;
                case 14:
                    return SocialSDKEnum.ShareSheetSocialSDKInfo;
                case 15:
                    return SocialSDKEnum.BilibiliSocialSDKInfo;
            }
            return null;
        }
    };

    /*
     * Receive Api */
    public interface ISocialProtocol {
        /**
         * Called for an "SDKInit_Social" message with its "data" map and decoded category;
         * category is whatever ProtocolCategory.fromInteger returns for the message's value.
         */
        public void Receive_SDKInit(HashMap data, ProtocolCategory category);
        /**
         * The returned message goes back to the caller unchanged as the reply to "GetSDKId".
         */
        public CISApiMessage Receive_GetSDKId(ProtocolCategory category);

        public CISApiMessage Receive_GetSupportedSocialTypes();
        /**
         * socialType can be null when the request carried an unknown code.
         */
        public CISApiMessage Receive_GetSupportedShareTypes(CISSocialType socialType);
        /**
         * socialType and shareType can each be null for unknown codes; lstContent is the decoded
         * "content" property.
         */
        public void Receive_ShareContent(CISSocialType socialType, CISShareType shareType, CISShareContent lstContent);
    }

    /*
     * Return Api */
    public static CISApiMessage Ret_GetSDKIdRet(String id){
        // A null id produces a reply with no "id" property at all instead of a null value.
        CISApiMessage msg = CISApiMessage.create(PROTOCOL,
                "ret");
        if( null != id ){
            msg.putProperty("id", id);
        }
        return msg;
    }
    /**
     * Unlike the id reply, the result is stored even when ret is null.
     */
    public static CISApiMessage Ret_GetSupportedSocialTypesRet(APIResult<CISSocialType[]> ret){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL,
                "ret");
        msg.putProperty("result", ret);
        return msg;
    }
    public static CISApiMessage Ret_GetSupportedShareTypesRet(APIResult<CISShareType[]> ret){
        CISApiMessage msg = CISApiMessage.create(PROTOCOL,
                "ret");
        msg.putProperty("result", ret);
        return msg;
    }

    /*
     * Send Api */
    public static void Send_SDKInitResult(String sdkId, boolean success, HashMap extraData){
        // success is always set; sdkId and extra are added only when non-null, so a receiver must
        // handle their absence.
        CISApiMessage msg = CISApiMessage.create(PROTOCOL,
                "SDKInitResult");
        if( null != sdkId )
            msg.putProperty("sdkId", sdkId);
        msg.putProperty("success", success);
        if( null != extraData )
            msg.putProperty("extra", extraData);
        CISApiDispatcher.SendMessage(msg);
    }
    public static void Send_ShareContentResult(APIResult ret){
        // A null ret still sends the message, just without a "result" property.
        CISApiMessage msg = CISApiMessage.create(PROTOCOL,
                "ShareContentResult");
        if( null != ret )
            msg.putProperty("result", ret);
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Registers seven named test actions for this SDK; it uses the literal "Social" as the
     * category, whereas the Awake, Kill and Trigger methods use CATEGORY.
     */
    public static void InitUnitTest(String sdkId){
        if (CISApplication.s_devTool) {
            CISApplication.LogD("SocialProtocol", "Init unittest " + sdkId);
            CISUnitTest.InitAction("ShareContent_ShareImage_AppInstalled", sdkId, "Social");
            CISUnitTest.InitAction("ShareContent_ShareImage_AppNotInstalled", sdkId, "Social");
            CISUnitTest.InitAction("ShareContent_ShareText_AppInstalled", sdkId, "Social");
            CISUnitTest.InitAction("ShareContent_ShareText_AppNotInstalled", sdkId, "Social");
            CISUnitTest.InitAction("ShareContentResult_Succeeded", sdkId, "Social");
            CISUnitTest.InitAction("ShareContentResult_Failed", sdkId, "Social");
            CISUnitTest.InitAction("ShareContentResult_Canceled", sdkId, "Social");
        }
    }
    /**
     * Like KillAction and TriggerAction, does nothing unless the dev-tool flag is on.
     */
    public static void AwakeAction(String actionName, String sdkId) {
        if (CISApplication.s_devTool) {
            CISUnitTest.AwakeAction(actionName, sdkId, CATEGORY);
        }
    }
    public static void KillAction(String actionName, String sdkId) {
        if (CISApplication.s_devTool) {
            CISUnitTest.KillAction(actionName, sdkId, CATEGORY);
        }
    }
    public static void TriggerAction(String actionName, String sdkId) {
        // Convenience overload that triggers the action with no error attached.
        TriggerAction(actionName,sdkId,null);
    }
    public static void TriggerAction(String actionName, String sdkId, APIError err) {
        if (CISApplication.s_devTool) {
            CISUnitTest.TriggerAction(actionName, sdkId, CATEGORY, err);
        }
    }
    /**
     * Plain public-field holder decoded from the "content" property of a ShareContent message and
     * handed to Receive_ShareContent; nothing here checks which fields are filled.
     */
    public static class CISShareContent{
        public String text;
        public String title;
        public String site;
        public String url;
        public String imagePath;
        public String imageURL;
        public String videoPath;
        public HashMap extra;
    };

    /* Dispatch Api */
    public boolean Dispatch_Message(String msgName, CISApiMessage msg){
        return false;
    };
    /**
     * Fallback for call names processMessageCall does not recognise; returning null means such
     * calls get no reply.
     */
    public CISApiMessage Dispatch_MessageCall(String msgName, CISApiMessage msg){
        return null;
    };
    public void Log(String msg){
        android.util.Log.d("CISSocial", msg);
    }

    /**
     * Handles messages that expect no reply: the name selects which properties to decode and which
     * handler method to call, and any other name skips the switch and reaches only
     * Dispatch_Message.
     */
    public void processMessage(String msgName, CISApiMessage msg){
        try {
            switch (msgName) {
                case "SDKInit_Social": {
                    HashMap data = msg.getProperty("data", HashMap.class);
                    ProtocolCategory category = ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
                    // If no handler is registered under msg.Protocol, get returns null and the
                    // call throws; the catch below logs it instead of propagating.
                    SDKProtocolDict.get(msg.Protocol).Receive_SDKInit(data, category);
                }
                break;
                case "ShareContent": {
                    CISSocialType socialType = CISSocialType.fromInteger(msg.getPropertyInt("socialType"));
                    CISShareType shareType = CISShareType.fromInteger(msg.getPropertyInt("shareType"));
                    // The content object is converted by getProperty into CISShareContent; a
                    // decoding failure is also caught below.
                    CISShareContent content = msg.getProperty("content", CISShareContent.class);

                    SDKProtocolDict.get(msg.Protocol).Receive_ShareContent(socialType, shareType, content);
                }
                break;
            }
            // Reached for every name, recognised or not, but skipped if the handler call threw.
            this.Dispatch_Message(msgName, msg);
        } catch (Exception ex) {
            // The error is logged with the message's protocol as tag, so failures are grouped per
            // SDK id.
            Log.e(msg.Protocol, "ProcessMsg - " + msgName + "\n " + ex);
            ex.printStackTrace();
        }
    };
    /**
     * Handles request/response messages; ret starts as null and stays null if the name is unknown
     * or any step throws, so callers get null rather than an exception.
     */
    public CISApiMessage processMessageCall(String msgName, CISApiMessage msg) {
        CISApiMessage ret = null;
        try {
            switch (msgName) {
                case "GetSDKId":{
                    ProtocolCategory category = ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
                    // The handler's message is returned as-is; a handler that itself returns null
                    // leads to a null reply.
                    ret = SDKProtocolDict.get(msg.Protocol).Receive_GetSDKId(category);
                }
                break;
                case "GetSupportedSocialTypes":{
                    ret = SDKProtocolDict.get(msg.Protocol).Receive_GetSupportedSocialTypes();
                }
                break;
                case "GetSupportedShareTypes":{
                    // An unknown socialType code reaches the handler as null.
                    CISSocialType socialType = CISSocialType.fromInteger(msg.getPropertyInt("socialType"));
                    ret = SDKProtocolDict.get(msg.Protocol).Receive_GetSupportedShareTypes( socialType);
                }
                break;
                default:
                    // Unrecognised call names are delegated to Dispatch_MessageCall, which here
                    // yields null.
                    ret = this.Dispatch_MessageCall(msgName, msg);
                    break;
            }
        } catch (Exception ex) {
            // Same logging as processMessage; execution continues to return whatever ret held
            // before the failure, which is null.
            Log.e(msg.Protocol, "ProcessMsg - " + msgName + "\n " + ex);
            ex.printStackTrace();
        }
        return ret;

    }
}
