/*
 * Drives each protocol router end to end from the game side, with a RecordingPlugin proxy
 * registered under one test SDK name. Each test queues canned replies in the plug-in, then
 * registers it through the router's RegisterProtocol with the interfaces it should claim. It then
 * sends or calls messages through GameSide and reads the plug-in's recorded method names and
 * arguments. Messages for an interface the proxy lacks leave no trace in calls, and call returns
 * null for them. Each test ends by firing one Send_ builder and reading the event the game side
 * last received under that name.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallaria.cisframework.protocol.IAPProtocol;
import com.gallaria.cisframework.protocol.LoginProtocol;
import com.gallaria.cisframework.protocol.NotifyProtocol;
import com.gallaria.cisframework.protocol.SMSProtocol;
import com.gallaria.cisframework.protocol.SocialProtocol;
import com.gallaria.cisframework.protocol.SupplyProtocol;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Each protocol router with a plug-in registered under its own name: messages reach the plug-in
 * through the base and extension interfaces it implements, replies come back, and the Send_
 * builders send their events.
 */
@RunWith(FreshAppRunner.class)
public class ProtocolRoutersTest {
    /**
     * One plug-in name is shared by every router. It is distinct from the built-in plug-ins, so
     * the query results show it appended after them.
     */
    private static final String SDK = "com.example.sdk";
    private GameSide game;
    private RecordingPlugin plugin;

    @Before
    public void start() {
        // A fresh game side per test, so received events and the protocol registry start from the
        // app's own startup state.
        game = GameSide.start();
        // A new proxy per test keeps calls, args and replies from leaking between routers.
        plugin = new RecordingPlugin();
    }

    @Test
    public void loginRouter() {
        // Replies must be queued before the first call, because the proxy returns whatever replies
        // holds for that method name at call time, or null.
        plugin.replies.put("Receive_GetSDKId", LoginProtocol.Ret_GetSDKIdRet("FacebookLoginSDKInfo"));
        plugin.replies.put("Receive_GetSDKConfig", LoginProtocol.Ret_GetSDKConfigRet("v2"));
        // Registering the base interface plus the config and extension interfaces lets the router
        // deliver GetSDKConfig, SetSDKConfig and LoginRequest, which the base alone does not
        // receive.
        LoginProtocol.RegisterProtocol(SDK, plugin.as(LoginProtocol.ILoginProtocol.class, LoginProtocol.ISDKConfigProtocol.class, LoginProtocol.ILoginExtProtocol.class));
        // The query answers with a JSON array in registration order: the Login plug-in registered
        // at app start, then this one.
        assertEquals("[\"com.gallaria.google\",\"com.example.sdk\"]", CISApiDispatcher.CISAPIProtocol_QueryProtocols("Login"));

        // The integer category 0 is turned into Defines.ProtocolCategory.Login before it reaches
        // the plug-in, as the next assertion shows.
        assertEquals("FacebookLoginSDKInfo", game.call(SDK, "GetSDKId", "category", 0).get("id").getAsString());
        assertEquals(Defines.ProtocolCategory.Login, plugin.args.get("Receive_GetSDKId")[0]);
        assertEquals("v2", game.call(SDK, "GetSDKConfig", "key", "graph").get("value").getAsString());
        assertEquals("graph", plugin.args.get("Receive_GetSDKConfig")[0]);
        // A JSON object sent as extra reaches the plug-in as a Map, so the key can be read back
        // directly.
        game.send(SDK, "LoginRequest", "extra", Map.of("scope", "email"));
        assertEquals("email", ((Map<?, ?>) plugin.args.get("Receive_LoginRequest")[0]).get("scope"));
        game.send(SDK, "SetSDKConfig", "config", Map.of("graph", "v3"));
        assertEquals(Map.of("graph", "v3"), plugin.args.get("Receive_SetSDKConfig")[0]);
        game.send(SDK, "ReportUserInfo", "info", Map.of("level", "9"));
        game.send(SDK, "Logout");
        // Every delivered message is recorded in arrival order, including ReportUserInfo and
        // Logout, whose arguments are not checked.
        assertEquals(List.of("Receive_GetSDKId", "Receive_GetSDKConfig", "Receive_LoginRequest", "Receive_SetSDKConfig", "Receive_ReportUserInfo", "Receive_Logout"), plugin.calls);
        // Not an IAutoLoginExtProtocol: its call goes unanswered.
        assertNull(game.call(SDK, "GetAutoLoginUserData", "extra", Map.of()));

        // The builder takes a mutable HashMap, hence the copy of the immutable Map.of.
        LoginProtocol.Send_SDKEventLogout(new HashMap<>(Map.of("reason", "expired")));
        // The map is sent nested under the sdkextra key of the event.
        assertEquals("expired", game.last("SDKEventLogout").getAsJsonObject("sdkextra").get("reason").getAsString());
    }

    @Test
    public void iapRouter() {
        plugin.replies.put("Receive_GetSDKId", IAPProtocol.Ret_GetSDKIdRet("HuaweiIAPSDKInfo"));
        // Only IAP's base and refresh interfaces are claimed, which is why SetSDKConfig below goes
        // undelivered.
        IAPProtocol.RegisterProtocol(SDK, plugin.as(IAPProtocol.IIAPProtocol.class, IAPProtocol.IRefreshRequestProtocol.class));
        assertTrue(CISApiDispatcher.CISAPIProtocol_QueryProtocols("IAP").contains(SDK));

        // Category 1 is the value sent for GetSDKId on this router.
        assertEquals("HuaweiIAPSDKInfo", game.call(SDK, "GetSDKId", "category", 1).get("id").getAsString());
        game.send(SDK, "PurchaseProduct", "request", Map.of("sku", "gem_100", "price", 4.99));
        IAPProtocol.PurchaseRequest request = (IAPProtocol.PurchaseRequest) plugin.args.get("Receive_PurchaseProduct")[0];
        assertEquals("gem_100", request.sku);
        // Delta 0 demands an exact match, which holds because 4.99 goes through JSON and back to
        // the same double.
        assertEquals(4.99, request.price, 0);
        // The provider type travels as its int and reads back as the enum.
        game.send(SDK, "ConfirmPurchase", "transaction", Map.of("transactionID", "T-1", "ptype", IAPProtocol.IAPProviderType.GOOGLE.getValue()));
        IAPProtocol.TransactionInfo transaction = (IAPProtocol.TransactionInfo) plugin.args.get("Receive_ConfirmPurchase")[0];
        assertEquals("T-1", transaction.transactionID);
        assertEquals(IAPProtocol.IAPProviderType.GOOGLE, transaction.ptype);
        // A Java string array is sent and arrives at the plug-in as a List of the same strings.
        game.send(SDK, "RefreshProducts", "products", new String[]{"gem_100", "gem_500"});
        assertEquals(List.of("gem_100", "gem_500"), plugin.args.get("Receive_RefreshProducts")[0]);
        game.send(SDK, "RestorePurchase");
        // Not an ISDKConfigProtocol: SetSDKConfig reaches nothing.
        game.send(SDK, "SetSDKConfig", "config", Map.of("k", "v"));
        // RestorePurchase is recorded and SetSDKConfig is not, so the list stops at five entries.
        assertEquals(List.of("Receive_GetSDKId", "Receive_PurchaseProduct", "Receive_ConfirmPurchase", "Receive_RefreshProducts", "Receive_RestorePurchase"), plugin.calls);

        // An empty success list still yields a data array, of size 0, under restoreList.
        IAPProtocol.Send_OnRestoreResult(APIResult.Success(new java.util.ArrayList<IAPProtocol.TransactionInfo>()));
        assertEquals(0, game.last("OnRestoreResult").getAsJsonObject("restoreList").getAsJsonArray("data").size());
    }

    @Test
    public void notifyRouter() {
        plugin.replies.put("Receive_NotifyGetToken", NotifyProtocol.Ret_NotifyGetTokenRet("tok-1"));
        NotifyProtocol.RegisterProtocol(SDK, plugin.as(NotifyProtocol.INotifyProtocol.class, NotifyProtocol.INotifyAttributionProtocol.class));
        // No Notify plug-in is registered at app start, so the array holds only this one.
        assertEquals("[\"com.example.sdk\"]", CISApiDispatcher.CISAPIProtocol_QueryProtocols("Notify"));

        assertEquals("tok-1", game.call(SDK, "NotifyGetToken").get("token").getAsString());
        // The SDKInit_Notify message lands on the plug-in's Receive_SDKInit. Its second argument
        // carries category 5, converted to ProtocolCategory.Notify.
        game.send(SDK, "SDKInit_Notify", "data", Map.of(), "category", 5);
        assertEquals(Defines.ProtocolCategory.Notify, plugin.args.get("Receive_SDKInit")[1]);
        game.send(SDK, "NotifyEnable", "bEnable", true);
        assertEquals(true, plugin.args.get("Receive_NotifyEnable")[0]);
        game.send(SDK, "NotifySetBadge", "badge", 3);
        // The badge number arrives as an int, not as the double JSON numbers often decode to.
        assertEquals(3, plugin.args.get("Receive_NotifySetBadge")[0]);
        game.send(SDK, "NotifyAddTags", "tags", List.of("vip", "asia"));
        assertEquals(List.of("vip", "asia"), plugin.args.get("Receive_NotifyAddTags")[0]);

        NotifyProtocol.NotifyMessage message = new NotifyProtocol.NotifyMessage();
        message.title = "Raid";
        NotifyProtocol.Send_OnNotifyReceived(APIResult.Success(message));
        assertEquals("Raid", game.last("OnNotifyReceived").getAsJsonObject("result").getAsJsonObject("data").get("title").getAsString());
    }

    @Test
    public void smsRouter() {
        // An empty list is enough here: the call is checked only for a result key.
        plugin.replies.put("Receive_GetSupportedVerifyType", SMSProtocol.Ret_GetSupportedVerifyTypeRet(new java.util.ArrayList<>()));
        SMSProtocol.RegisterProtocol(SDK, plugin.as(SMSProtocol.ISMSProtocol.class));
        assertEquals("[\"com.example.sdk\"]", CISApiDispatcher.CISAPIProtocol_QueryProtocols("SMS"));

        assertTrue(game.call(SDK, "GetSupportedVerifyType").has("result"));
        SMSProtocol.CISSMSVerifyType voice = SMSProtocol.CISSMSVerifyType.PhoneNumber;
        // The type goes over as the enum's int and comes back as the same enum. Zone sits at index
        // 1 and the phone number at index 2 of the recorded arguments.
        game.send(SDK, "RequestVerification", "type", voice.getValue(), "zone", "886", "phone", "912345678", "template", "t1", "extra", Map.of());
        Object[] args = plugin.args.get("Receive_RequestVerification");
        assertEquals(voice, args[0]);
        assertEquals("912345678", args[2]);
        game.send(SDK, "RefreshSMSCountryCode");
        assertEquals(List.of("Receive_GetSupportedVerifyType", "Receive_RequestVerification", "Receive_RefreshSMSCountryCode"), plugin.calls);

        SMSProtocol.Send_SDKInitResult("MobSMSSDKInfo", true, null);
        assertEquals("MobSMSSDKInfo", game.last("SDKInitResult").get("sdkId").getAsString());
    }

    @Test
    public void socialRouter() {
        // The reply wraps an APIResult, so the supported types come back under result.data as enum
        // names.
        plugin.replies.put("Receive_GetSupportedSocialTypes", SocialProtocol.Ret_GetSupportedSocialTypesRet(APIResult.Success(new SocialProtocol.CISSocialType[]{SocialProtocol.CISSocialType.Facebook})));
        SocialProtocol.RegisterProtocol(SDK, plugin.as(SocialProtocol.ISocialProtocol.class));
        assertEquals("[\"com.example.sdk\"]", CISApiDispatcher.CISAPIProtocol_QueryProtocols("Social"));

        assertEquals("Facebook", game.call(SDK, "GetSupportedSocialTypes").getAsJsonObject("result").getAsJsonArray("data").get(0).getAsString());
        // Integers on the wire: socialType 10 reads back as CISSocialType.Facebook and shareType 1
        // as CISShareType.Image, while content becomes a CISShareContent.
        game.send(SDK, "ShareContent", "socialType", 10, "shareType", 1, "content", Map.of("imagePath", "/sdcard/shot.png"));
        Object[] args = plugin.args.get("Receive_ShareContent");
        assertEquals(SocialProtocol.CISSocialType.Facebook, args[0]);
        assertEquals(SocialProtocol.CISShareType.Image, args[1]);
        assertEquals("/sdcard/shot.png", ((SocialProtocol.CISShareContent) args[2]).imagePath);

        SocialProtocol.Send_ShareContentResult(APIResult.Error(SocialProtocol.CISSocialRetCode.Cancel.getValue(), "cancelled", 0));
        // An error result carries the code under result.error.code. Cancel's value reads back as
        // 3.
        assertEquals(3, game.last("ShareContentResult").getAsJsonObject("result").getAsJsonObject("error").get("code").getAsInt());
    }

    @Test
    public void supplyRouter() {
        plugin.replies.put("Receive_WebView_IsSupported", SupplyProtocol.Ret_WebView_IsSupportedRet(true));
        SupplyProtocol.RegisterProtocol(SDK, plugin.as(SupplyProtocol.ISupplyProtocol.class, SupplyProtocol.ISupplyWebViewProtocol.class, SupplyProtocol.ISupplyLocationProtocol.class));
        // The Supply list already holds the rating plug-in registered at app start, so this one
        // comes second.
        assertEquals("[\"com.gallaria.rating\",\"com.example.sdk\"]", CISApiDispatcher.CISAPIProtocol_QueryProtocols("Supply"));

        assertTrue(game.call(SDK, "WebView_IsSupported").get("supported").getAsBoolean());
        // The frame style travels as its int and reads back as the enum.
        game.send(SDK, "WebView_Open", "url", "https://example.com/notice", "hashtable", Map.of(), "config", Map.of("width", 640, "height", 480, "style", 1));
        // The config is the third argument, after url and hashtable. Style 1 reads back as
        // WebViewStyle.Popover, and width 640 as a number compared exactly.
        SupplyProtocol.WebViewFrameConfig config = (SupplyProtocol.WebViewFrameConfig) plugin.args.get("Receive_WebView_Open")[2];
        assertEquals(SupplyProtocol.WebViewStyle.Popover, config.style);
        assertEquals(640, config.width, 0);
        game.send(SDK, "WebView_Hide");
        // Not an ISupplyRatingProtocol: the rating message reaches nothing.
        game.send(SDK, "Rating_LaunchInGameRating", "appId", "1", "platform", 2);
        // Only the three messages for claimed interfaces appear. The rating message sent just
        // before is absent.
        assertEquals(List.of("Receive_WebView_IsSupported", "Receive_WebView_Open", "Receive_WebView_Hide"), plugin.calls);

        // Status, country, locality, sub-locality and the two coordinates go out as one event.
        // Only locality is checked.
        SupplyProtocol.Send_Location_RequestLocationRet(SupplyProtocol.LocationQueryStatus.Success, "TW", "Taipei", "Xinyi", 121.56, 25.03);
        JsonObject location = game.last("Location_RequestLocationRet");
        assertEquals("Taipei", location.get("locality").getAsString());
    }
}
