/*
 * Routes in-app purchase messages between the CIS message dispatcher and the purchase SDK bindings
 * registered for them, and defines the enums and plain data holders those messages carry. A
 * binding is stored under an SDK name by RegisterProtocol, which also registers one shared
 * receiver with CISApiDispatcher for the IAP category. Incoming messages are looked up in the
 * registry by their Protocol field. Core methods go straight to IIAPProtocol, and other methods go
 * through per-interface dispatch helpers that only reach bindings implementing that extension
 * interface. Results flow back either as return values of call-style messages, built by the Ret_
 * helpers, or as outgoing messages posted by the Send_ helpers.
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

/**
 * Acts as the single dispatcher receiver for every registered IAP SDK. All routing state lives in
 * static fields, so the one instance only supplies the processMessage and processMessageCall entry
 * points that CISApiDispatcher invokes.
 */
public final class IAPProtocol implements CISApiDispatcher.CISApiProtocol {

    /**
     * Numeric purchase-provider codes used when a TransactionInfo is exchanged. Its numbering is
     * separate from CISIAPType and IAPSDKEnum, so GOOGLE is 2 here but Google is 30 in CISIAPType;
     * values cannot be converted between them by number.
     */
    public static enum IAPProviderType {
        NA(0),
        APPLE(1),
        GOOGLE(2),
        ALIPAY(3),
        WECHAT(4),
        BILI(5),
        DOWNJOY(6),
        GUOPAN(7),
        HUAWEI(8),
        TOUTIAO(9),
        MEIZU(10),
        YYB(11),
        MIDAS(12),
        OPPO(13),
        M4399(14),
        STEAM(15),
        UC(16),
        VIVO(17),
        WEGAME(18),
        XIAOMI(19),
        YIJIE(20),
        APPLEPDOWNLOAD(21),
        GIFT(22),
        /**
         * The value 23 has no constant, so fromInteger(23) returns null just like an unknown code.
         */
        QIANMIAN(24),
        WECHATMINIGAME(25),
        /**
         * Sits far outside the contiguous range, so it is reachable only through its explicit case
         * 1000 in fromInteger.
         */
        TEST(1000);

        private final int value;

        IAPProviderType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Reverses getValue by an explicit switch rather than by scanning values(), so any new
         * constant needs a matching case here. For example, 2 yields GOOGLE, 1000 yields TEST, and
         * 23, -1 or 26 fall to default and return null, which callers must handle.
         */
        static public IAPProviderType fromInteger(int value) {
            IAPProviderType ret = null;

            switch (value) {
                case 0:
                    ret = NA;
                    break;
                case 1:
                    ret = APPLE;
                    break;
                case 2:
                    ret = GOOGLE;
                    break;
                case 3:
                    ret = ALIPAY;
                    break;
                case 4:
                    ret = WECHAT;
                    break;
                case 5:
                    ret = BILI;
                    break;
                case 6:
                    ret = DOWNJOY;
                    break;
                case 7:
                    ret = GUOPAN;
                    break;
                case 8:
                    ret = HUAWEI;
                    break;
                case 9:
                    ret = TOUTIAO;
                    break;
                case 10:
                    ret = MEIZU;
                    break;
                case 11:
                    ret = YYB;
                    break;
                case 12:
                    ret = MIDAS;
                    break;
                case 13:
                    ret = OPPO;
                    break;
                case 14:
                    ret = M4399;
                    break;
                case 15:
                    ret = STEAM;
                    break;
                case 16:
                    ret = UC;
                    break;
                case 17:
                    ret = VIVO;
                    break;
                case 18:
                    ret = WEGAME;
                    break;
                case 19:
                    ret = XIAOMI;
                    break;
                case 20:
                    ret = YIJIE;
                    break;
                case 21:
                    ret = APPLEPDOWNLOAD;
                    break;
                case 22:
                    ret = GIFT;
                    break;
                case 24:
                    ret = QIANMIAN;
                    break;
                case 25:
                    ret = WECHATMINIGAME;
                    break;
                case 1000:
                    ret = IAPProviderType.TEST;
                    break;
                default:
                    break;
            }

            return ret;
        }
    }

    /**
     * Result codes for purchase operations. Zero means success and the failures use the contiguous
     * block 9001 to 9010.
     */
    public static enum CISIAPRetCode {
        Success(0),

        ProductNotFound(9001),
        SDKNotSupported(9002),
        PurchaseFailed(9003),
        PurchaseCancel(9004),
        PurchasePending(9005),
        CreateOrderFailed(9006),
        RequirePermissionGP(9007),
        QRNotSupport(9008),
        NeedLogin(9009),
        PayLimit(9010);

        private final int value;

        CISIAPRetCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 0 and 9001 to 9010 map to constants. Any other input, such as 1 or 9011, returns
         * null.
         */
        static public CISIAPRetCode fromInteger(int value) {
            CISIAPRetCode ret = null;

            switch (value) {
                case 0:
                    ret = Success;
                    break;
                case 9001:
                    ret = ProductNotFound;
                    break;
                case 9002:
                    ret = SDKNotSupported;
                    break;
                case 9003:
                    ret = PurchaseFailed;
                    break;
                case 9004:
                    ret = PurchaseCancel;
                    break;
                case 9005:
                    ret = PurchasePending;
                    break;
                case 9006:
                    ret = CreateOrderFailed;
                    break;
                case 9007:
                    ret = RequirePermissionGP;
                    break;
                case 9008:
                    ret = QRNotSupport;
                    break;
                case 9009:
                    ret = NeedLogin;
                    break;
                case 9010:
                    ret = PayLimit;
                    break;
                default:
                    break;
            }

            return ret;
        }
    }

    /**
     * Where a product definition came from, encoded as 0 to 2; fromInteger returns null for any
     * other number.
     */
    public static enum CISIAPProductOrigin {
        Client(0),
        Remote(1),
        SDK(2);

        private final int value;

        CISIAPProductOrigin(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static public CISIAPProductOrigin fromInteger(int value) {
            CISIAPProductOrigin ret = null;

            switch (value) {
                case 0:
                    ret = Client;
                    break;
                case 1:
                    ret = Remote;
                    break;
                case 2:
                    ret = SDK;
                    break;
                default:
                    break;
            }

            return ret;
        }
    }

    /**
     * Kind of anti-addiction purchase notice carried in CISAntiAddictionIAPMsg; values outside 0
     * to 2 map to null in fromInteger.
     */
    public static enum CISAntiAddictionIAPMsgType {
        Unknown(0),
        Success(1),
        PayLimit(2);

        private final int value;

        CISAntiAddictionIAPMsgType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static public CISAntiAddictionIAPMsgType fromInteger(int value) {
            CISAntiAddictionIAPMsgType ret = null;

            switch (value) {
                case 0:
                    ret = Unknown;
                    break;
                case 1:
                    ret = Success;
                    break;
                case 2:
                    ret = PayLimit;
                    break;
                default:
                    break;
            }

            return ret;
        }
    }

    /**
     * Payload of Send_AntiAddictionIAPMessage, where it is wrapped in an APIResult under the "msg"
     * property.
     */
    public static class CISAntiAddictionIAPMsg {

        public CISAntiAddictionIAPMsgType type;
        public IAPSDKEnum sdk;
        public String title;
        public String content;
        /**
         * Raw HashMap, so entries carry no key or value types and readers must cast them.
         */
        public HashMap extra;
    }

    /**
     * Describes one purchase transaction. It is read from the "transaction" property in
     * ConfirmPurchase, and lists or single instances are sent back through Send_OnRestoreResult
     * and Send_OnPurchaseResult.
     */
    public static class TransactionInfo {

        public IAPProviderType ptype;
        public String token;
        /**
         * Links the transaction to the request that started it, so a consumer can reach the sku
         * and order IDs from the transaction alone.
         */
        public PurchaseRequest purchaseRequest;
        public String transactionID;
        public HashMap extra;
    }

    /**
     * Purchase parameters read from the "request" property of a PurchaseRequest message and handed
     * unchanged to Receive_PurchaseProduct.
     */
    public static class PurchaseRequest {

        public String sku;
        public String meta;
        /**
         * Stored as a double, so amounts are subject to binary floating-point rounding.
         */
        public double price;
        public String currencyCode;
        public String name;
        public String desc;
        public String clientID;
        public String cisOrderID;
        public HashMap extra;
    }

    /**
     * Product description returned in the list sent by Send_OnRefreshResult.
     */
    public static class IAPProductInfo {

        public String sku;
        public String name;
        public IAPProductType type;
        public double price;
        public String currencyCode;
        public String desc;
    }

    /**
     * Product kind encoded as 0 to 2; fromInteger returns null for any other number.
     */
    public static enum IAPProductType {
        Consumable(0),
        NonConsumable(1),
        Subscription(2);

        private final int value;

        IAPProductType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static public IAPProductType fromInteger(int value) {
            IAPProductType ret = null;

            switch (value) {
                case 0:
                    ret = Consumable;
                    break;
                case 1:
                    ret = NonConsumable;
                    break;
                case 2:
                    ret = Subscription;
                    break;
                default:
                    break;
            }

            return ret;
        }
    }

    /**
     * Subscription lifecycle state encoded as 0 to 5; fromInteger returns null for any other
     * number.
     */
    public enum SubscriptionState {
        Active(0),
        Cancelled(1),
        InGracePeriod(2),
        OnHold(3),
        Paused(4),
        Expired(5);

        private final int value;

        SubscriptionState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static public SubscriptionState fromInteger(int value) {
            SubscriptionState ret = null;

            switch (value) {
                case 0:
                    ret = Active;
                    break;
                case 1:
                    ret = Cancelled;
                    break;
                case 2:
                    ret = InGracePeriod;
                    break;
                case 3:
                    ret = OnHold;
                    break;
                case 4:
                    ret = Paused;
                    break;
                case 5:
                    ret = Expired;
                    break;
                default:
                    break;
            }

            return ret;
        }
    }

    /**
     * Plain holder of subscription details. Its three date fields are doubles.
     */
    public static class SubscriptionInfo {

        public String subscriptionID;
        public boolean isTrial;
        public double subPurchaseDate;
        public double subOriginalPurchaseDate;
        public double subExpirationDate;
        public SubscriptionState subState;
    }

    /**
     * SDK family identifiers numbered 0 to 31. The same numbers and order are used by the first 32
     * constants of IAPSDKEnum.
     */
    public enum CISIAPType {
        Dummy(0),
        HuaWei(1),
        YiJie(2),
        Unity(3),
        JinLi(4),
        Oppo(5),
        Vivo(6),
        MeiZu(7),
        UC(8),
        WDJ(9),
        Midas(10),
        ZSY(11),
        YSDK(12),
        DangLe(13),
        Alipay(14),
        Unity2017(15),
        OppoOL(16),
        XiaoMi(17),
        UCOL(18),
        M4399(19),
        TaptapDLC(20),
        Bilibili(21),
        MeiZuOL(22),
        VivoOL(23),
        M4399OL(24),
        WXPay(25),
        Toutiao(26),
        GuoPan(27),
        WeGame(28),
        Steam(29),
        Google(30),
        StoreKit(31);

        private final int value;

        CISIAPType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        static public CISIAPType fromInteger(int value) {
            CISIAPType ret = null;

            switch (value) {
                case 0:
                    ret = Dummy;
                    break;
                case 1:
                    ret = HuaWei;
                    break;
                case 2:
                    ret = YiJie;
                    break;
                case 3:
                    ret = Unity;
                    break;
                case 4:
                    ret = JinLi;
                    break;
                case 5:
                    ret = Oppo;
                    break;
                case 6:
                    ret = Vivo;
                    break;
                case 7:
                    ret = MeiZu;
                    break;
                case 8:
                    ret = UC;
                    break;
                case 9:
                    ret = WDJ;
                    break;
                case 10:
                    ret = Midas;
                    break;
                case 11:
                    ret = ZSY;
                    break;
                case 12:
                    ret = YSDK;
                    break;
                case 13:
                    ret = DangLe;
                    break;
                case 14:
                    ret = Alipay;
                    break;
                case 15:
                    ret = Unity2017;
                    break;
                case 16:
                    ret = OppoOL;
                    break;
                case 17:
                    ret = XiaoMi;
                    break;
                case 18:
                    ret = UCOL;
                    break;
                case 19:
                    ret = M4399;
                    break;
                case 20:
                    ret = TaptapDLC;
                    break;
                case 21:
                    ret = Bilibili;
                    break;
                case 22:
                    ret = MeiZuOL;
                    break;
                case 23:
                    ret = VivoOL;
                    break;
                case 24:
                    ret = M4399OL;
                    break;
                case 25:
                    ret = WXPay;
                    break;
                case 26:
                    ret = Toutiao;
                    break;
                case 27:
                    ret = GuoPan;
                    break;
                case 28:
                    ret = WeGame;
                    break;
                case 29:
                    ret = Steam;
                    break;
                case 30:
                    ret = Google;
                    break;
                case 31:
                    ret = StoreKit;
                    break;
                default:
                    break;
            }

            return ret;
        }
    }

    /**
     * SDK identifiers whose values 0 to 31 match CISIAPType one to one, such as Google 30 and
     * GoogleIAPSDKInfo 30. It adds 32 and 33, which have no CISIAPType counterpart.
     */
    public static enum IAPSDKEnum {
        DummyIAPSDKInfo(0),
        HuaWeiIAPSDKInfo(1),
        YiJieIAPSDKInfo(2),
        UnityIAPSDKInfo(3),
        JinLiIAPSDKInfo(4),
        OppoIAPSDKInfo(5),
        VivoIAPSDKInfo(6),
        MeiZuIAPSDKInfo(7),
        UCIAPSDKInfo(8),
        WDJIAPSDKInfo(9),
        MidasIAPSDKInfo(10),
        ZSYIAPSDKInfo(11),
        YSDKIAPSDKInfo(12),
        DangLeIAPSDKInfo(13),
        AlipayIAPSDKInfo(14),
        Unity2017IAPSDKInfo(15),
        OppoOLIAPSDKInfo(16),
        XiaoMiIAPSDKInfo(17),
        UCOLIAPSDKInfo(18),
        M4399IAPSDKInfo(19),
        TaptapDLCIAPSDKInfo(20),
        BilibiliIAPSDKInfo(21),
        MeiZuOLIAPSDKInfo(22),
        VivoOLIAPSDKInfo(23),
        M4399OLIAPSDKInfo(24),
        WXPayIAPSDKInfo(25),
        ToutiaoIAPSDKInfo(26),
        GuoPanIAPSDKInfo(27),
        WeGameIAPSDKInfo(28),
        SteamIAPSDKInfo(29),
        GoogleIAPSDKInfo(30),
        StoreKitIAPSDKInfo(31),
        RocketCNPayIAPSDKInfo(32),
        KwaiIAPSDKInfo(33);

        private final int value;

        IAPSDKEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps 0 to 33 to their constants. For example, 33 gives KwaiIAPSDKInfo and 34 or a
         * negative value returns null.
         */
        static public IAPSDKEnum fromInteger(int value) {
            IAPSDKEnum ret = null;

            switch (value) {
                case 0:
                    ret = DummyIAPSDKInfo;
                    break;
                case 1:
                    ret = HuaWeiIAPSDKInfo;
                    break;
                case 2:
                    ret = YiJieIAPSDKInfo;
                    break;
                case 3:
                    ret = UnityIAPSDKInfo;
                    break;
                case 4:
                    ret = JinLiIAPSDKInfo;
                    break;
                case 5:
                    ret = OppoIAPSDKInfo;
                    break;
                case 6:
                    ret = VivoIAPSDKInfo;
                    break;
                case 7:
                    ret = MeiZuIAPSDKInfo;
                    break;
                case 8:
                    ret = UCIAPSDKInfo;
                    break;
                case 9:
                    ret = WDJIAPSDKInfo;
                    break;
                case 10:
                    ret = MidasIAPSDKInfo;
                    break;
                case 11:
                    ret = ZSYIAPSDKInfo;
                    break;
                case 12:
                    ret = YSDKIAPSDKInfo;
                    break;
                case 13:
                    ret = DangLeIAPSDKInfo;
                    break;
                case 14:
                    ret = AlipayIAPSDKInfo;
                    break;
                case 15:
                    ret = Unity2017IAPSDKInfo;
                    break;
                case 16:
                    ret = OppoOLIAPSDKInfo;
                    break;
                case 17:
                    ret = XiaoMiIAPSDKInfo;
                    break;
                case 18:
                    ret = UCOLIAPSDKInfo;
                    break;
                case 19:
                    ret = M4399IAPSDKInfo;
                    break;
                case 20:
                    ret = TaptapDLCIAPSDKInfo;
                    break;
                case 21:
                    ret = BilibiliIAPSDKInfo;
                    break;
                case 22:
                    ret = MeiZuOLIAPSDKInfo;
                    break;
                case 23:
                    ret = VivoOLIAPSDKInfo;
                    break;
                case 24:
                    ret = M4399OLIAPSDKInfo;
                    break;
                case 25:
                    ret = WXPayIAPSDKInfo;
                    break;
                case 26:
                    ret = ToutiaoIAPSDKInfo;
                    break;
                case 27:
                    ret = GuoPanIAPSDKInfo;
                    break;
                case 28:
                    ret = WeGameIAPSDKInfo;
                    break;
                case 29:
                    ret = SteamIAPSDKInfo;
                    break;
                case 30:
                    ret = GoogleIAPSDKInfo;
                    break;
                case 31:
                    ret = StoreKitIAPSDKInfo;
                    break;
                case 32:
                    ret = RocketCNPayIAPSDKInfo;
                    break;
                case 33:
                    ret = KwaiIAPSDKInfo;
                    break;
                default:
                    break;
            }

            return ret;
        }
    }

    /**
     * Optional extension. A binding receives RefreshProducts only if it implements this interface,
     * because Dispatch_IRefreshRequestProtocol checks it with instanceof.
     */
    public static interface IRefreshRequestProtocol extends IIAPProtocol {

        public void Receive_RefreshProducts(ArrayList<String> products);
    }

    /**
     * Optional extension with a fire-and-forget setter and a call-style getter. The getter's
     * returned message becomes the reply of processMessageCall.
     */
    public static interface ISDKConfigProtocol extends IIAPProtocol {

        public void Receive_SetSDKConfig(HashMap<String, String> config);

        public CISApiDispatcher.CISApiMessage Receive_GetSDKConfig(String key);
    }

    /**
     * Optional extension for anti-addiction spending checks. The amount is read as an int from the
     * "amount" property of the incoming message.
     */
    public static interface IAntiAddictionIAPExtProtocol extends IIAPProtocol {

        public void Receive_AntiAddictionIAPCheck(int amount);

        public void Receive_AntiAddictionIAPConfirm(int amount);
    }

    /**
     * Core contract every registered binding must implement. processMessage and processMessageCall
     * invoke these methods directly without any instanceof check.
     */
    public static interface IIAPProtocol {

        public void Receive_PurchaseProduct(PurchaseRequest request);

        public void Receive_ConfirmPurchase(TransactionInfo trans);

        public void Receive_RestorePurchase();

        /**
         * Call-style. Its return value is passed straight back to the dispatcher, and
         * Ret_GetSDKIdRet builds a reply in the expected shape.
         */
        public CISApiDispatcher.CISApiMessage Receive_GetSDKId(
                Defines.ProtocolCategory category);

        public void Receive_SDKInit(HashMap data,
                Defines.ProtocolCategory category);
    }
    /**
     * Protocol name stamped on every message the Ret_ and Send_ helpers create, as opposed to the
     * per-SDK names used to look up bindings.
     */
    public static String PROTOCOL = "com.gallaria.iap";
    /**
     * Lazily created by GetInstance and shared across all RegisterProtocol calls.
     */
    private static IAPProtocol instance = null;
    /**
     * Registry from the SDK name given to RegisterProtocol to its binding. Every lookup uses the
     * incoming message's Protocol field as the key, so it must equal that name.
     */
    private static HashMap<String, IIAPProtocol> SDKProtocolDict = new HashMap<String, IIAPProtocol>();

    /**
     * Creates the shared receiver on first use and returns the same object afterwards.
     */
    private static IAPProtocol GetInstance() {
        if (instance == null) {
            instance = new IAPProtocol();
        }
        return instance;
    }

    /**
     * Must be called before any message for this SDK arrives. Until then, lookups on
     * SDKProtocolDict find nothing for that name.
     */
    public static void RegisterProtocol(String SDK, IIAPProtocol protocol) {
        // HashMap.put replaces any earlier binding registered under the same SDK name.
        SDKProtocolDict.put(SDK, protocol);
        CISApplication.Log("CIS", "IAP regist:" + protocol);
        // Registers for the IAP category only, so the dispatcher sends only IAP messages for this
        // SDK to the shared instance.
        CISApiDispatcher.RegistReceiver(SDK, GetInstance(),
                new Defines.ProtocolCategory[]{
                    Defines.ProtocolCategory.IAP
                });
    }

    /**
     * Handles fire-and-forget messages for IRefreshRequestProtocol. It returns false straight away
     * when the binding does not implement that interface. Its result stays false after a handled
     * case as well, so Dispatch_Message goes on to try the next helper.
     */
    private static boolean Dispatch_IRefreshRequestProtocol(IIAPProtocol thiz,
            CISApiDispatcher.CISApiMessage msg) {
        if (!(thiz instanceof IRefreshRequestProtocol)) {
            return false;
        }
        IRefreshRequestProtocol binding = (IRefreshRequestProtocol) thiz;
        boolean ret = false;
        switch (msg.Method) {
            case "RefreshProducts":
                // The anonymous TypeToken keeps the ArrayList<String> element type past erasure,
                // so the "products" property is read as a list of strings.
                binding.Receive_RefreshProducts(msg.getProperty("products", new TypeToken<ArrayList<String>>() {
                }.getType()));
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Forwards SetSDKConfig to bindings implementing ISDKConfigProtocol. GetSDKConfig is not
     * handled here because it needs a reply and goes through DispatchCall_ISDKConfigProtocol.
     */
    private static boolean Dispatch_ISDKConfigProtocol(IIAPProtocol thiz,
            CISApiDispatcher.CISApiMessage msg) {
        if (!(thiz instanceof ISDKConfigProtocol)) {
            return false;
        }
        ISDKConfigProtocol binding = (ISDKConfigProtocol) thiz;
        boolean ret = false;
        switch (msg.Method) {
            case "SetSDKConfig":
                // A TypeToken is used so the "config" map is read with String keys and values.
                binding.Receive_SetSDKConfig(msg.getProperty("config", new TypeToken<HashMap<String, String>>() {
                }.getType()));
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Forwards the two anti-addiction methods, both carrying an int "amount", to bindings
     * implementing IAntiAddictionIAPExtProtocol.
     */
    private static boolean Dispatch_IAntiAddictionIAPExtProtocol(IIAPProtocol thiz,
            CISApiDispatcher.CISApiMessage msg) {
        if (!(thiz instanceof IAntiAddictionIAPExtProtocol)) {
            return false;
        }
        IAntiAddictionIAPExtProtocol binding = (IAntiAddictionIAPExtProtocol) thiz;
        boolean ret = false;
        switch (msg.Method) {
            case "AntiAddictionIAPCheck":
                binding.Receive_AntiAddictionIAPCheck(msg.getPropertyInt("amount"));
                break;
            case "AntiAddictionIAPConfirm":
                binding.Receive_AntiAddictionIAPConfirm(msg.getPropertyInt("amount"));
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * The switch has only a default branch, so this always yields null. Dispatch_MessageCall then
     * falls through to the next helper.
     */
    private static CISApiDispatcher.CISApiMessage DispatchCall_IRefreshRequestProtocol(
            IIAPProtocol thiz, CISApiDispatcher.CISApiMessage msg) {
        if (!(thiz instanceof IRefreshRequestProtocol)) {
            return null;
        }
        IRefreshRequestProtocol binding = (IRefreshRequestProtocol) thiz;
        CISApiDispatcher.CISApiMessage ret = null;
        switch (msg.Method) {
            default:
                break;
        }
        return ret;
    }

    /**
     * Returns the binding's reply for GetSDKConfig. It returns null for other methods or for
     * bindings without ISDKConfigProtocol, which lets Dispatch_MessageCall keep trying.
     */
    private static CISApiDispatcher.CISApiMessage DispatchCall_ISDKConfigProtocol(
            IIAPProtocol thiz, CISApiDispatcher.CISApiMessage msg) {
        if (!(thiz instanceof ISDKConfigProtocol)) {
            return null;
        }
        ISDKConfigProtocol binding = (ISDKConfigProtocol) thiz;
        CISApiDispatcher.CISApiMessage ret = null;
        switch (msg.Method) {
            case "GetSDKConfig":
                // The "key" property is read as a String and passed through, and the binding's
                // returned message becomes the call result.
                ret = binding.Receive_GetSDKConfig(msg.getPropertyString("key"));
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Like the refresh helper, this has no call-style cases and always returns null.
     */
    private static CISApiDispatcher.CISApiMessage DispatchCall_IAntiAddictionIAPExtProtocol(
            IIAPProtocol thiz, CISApiDispatcher.CISApiMessage msg) {
        if (!(thiz instanceof IAntiAddictionIAPExtProtocol)) {
            return null;
        }
        IAntiAddictionIAPExtProtocol binding = (IAntiAddictionIAPExtProtocol) thiz;
        CISApiDispatcher.CISApiMessage ret = null;
        switch (msg.Method) {
            default:
                break;
        }
        return ret;
    }

    /**
     * Builds a "ret" reply under PROTOCOL for a GetSDKId call.
     */
    public static CISApiDispatcher.CISApiMessage Ret_GetSDKIdRet(String id) {

        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(
                PROTOCOL, "ret");
        // A null id leaves the "id" property absent instead of storing null.
        if (id != null) {
            msg.putProperty("id", id);
        }
        return msg;
    }

    /**
     * Builds the "ret" reply for GetSDKConfig. A null value omits the "value" property.
     */
    public static CISApiDispatcher.CISApiMessage Ret_GetSDKConfigRet(String value
    ) {

        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(
                PROTOCOL, "ret");
        if (value != null) {
            msg.putProperty("value", value);
        }
        return msg;
    }

    /**
     * Posts the restore outcome as an APIResult under "restoreList". Unlike the Ret_ helpers, it
     * sends a new message rather than returning a reply.
     */
    public static void Send_OnRestoreResult(APIResult<ArrayList<TransactionInfo>> restoreList) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(
                PROTOCOL, "OnRestoreResult");
        msg.putProperty("restoreList", restoreList);
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Posts refreshed product data under the "res" property.
     */
    public static void Send_OnRefreshResult(APIResult<ArrayList<IAPProductInfo>> res) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(
                PROTOCOL, "OnRefreshResult");
        msg.putProperty("res", res);
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * The transaction result is stored under "res", not "trans", so readers must use that key.
     */
    public static void Send_OnPurchaseResult(APIResult<TransactionInfo> trans) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(
                PROTOCOL, "OnPurchaseResult");
        msg.putProperty("res", trans);
        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Reports SDK initialisation. sdkId and extra are added only when non-null, while success is
     * always present.
     */
    public static void Send_SDKInitResult(String sdkId, boolean success,
            HashMap extra) {
        CISApiDispatcher.CISApiMessage msg = CISApiDispatcher.CISApiMessage.create(
                PROTOCOL, "SDKInitResult");
        if (sdkId != null) {
            msg.putProperty("sdkId", sdkId);
        }

        msg.putProperty("success", success);

        if (extra != null) {
            msg.putProperty("extra", extra);
        }

        CISApiDispatcher.SendMessage(msg);
    }

    /**
     * Posts an anti-addiction notice. The local is named msgObj because the parameter already uses
     * the name msg.
     */
    public static void Send_AntiAddictionIAPMessage(
            APIResult<CISAntiAddictionIAPMsg> msg) {
        CISApiDispatcher.CISApiMessage msgObj = CISApiDispatcher.CISApiMessage.create(
                PROTOCOL, "AntiAddictionIAPMessage");
        msgObj.putProperty("msg", msg);
        CISApiDispatcher.SendMessage(msgObj);
    }

    /**
     * Entry point for fire-and-forget messages. It first handles the four IIAPProtocol methods
     * directly and then always runs Dispatch_Message as well. Any exception, including a missing
     * binding for msg.Protocol, is caught and logged under the message's Protocol tag, so nothing
     * propagates to the dispatcher.
     */
    @Override
    public void processMessage(String method, CISApiDispatcher.CISApiMessage msg) {
        try {
            switch (method) {
                case "PurchaseProduct": {
                    PurchaseRequest request = msg.getProperty("request",
                            PurchaseRequest.class);
                    // Looks up the binding by msg.Protocol with no null check. If no SDK was
                    // registered under that name, the call throws and ends up in the catch block
                    // below.
                    SDKProtocolDict.get(msg.Protocol).Receive_PurchaseProduct(
                            request);
                    break;
                }
                case "ConfirmPurchase": {
                    TransactionInfo trans = msg.getProperty("transaction",
                            TransactionInfo.class);
                    SDKProtocolDict.get(msg.Protocol).Receive_ConfirmPurchase(trans);
                    break;
                }
                case "RestorePurchase": {
                    SDKProtocolDict.get(msg.Protocol).Receive_RestorePurchase();
                    break;
                }
                case "SDKInit_IAP": {
                    // Read as a raw HashMap, so the nested value types are whatever getProperty
                    // produces for an untyped map.
                    HashMap data = msg.getProperty("data", HashMap.class);
                    // The category arrives as an int in "category" and is converted with
                    // Defines.ProtocolCategory.fromInteger before being handed to the binding.
                    Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
                    SDKProtocolDict.get(msg.Protocol).Receive_SDKInit(data, category);
                    break;
                }
                default:
                    break;
            }

            // Runs for every method, including the four handled above. Those names match no case
            // in the extension helpers, so a core message triggers no second Receive_ call.
            Dispatch_Message(method, msg);
        } catch (Exception e) {
            Log.e(msg.Protocol, "ProcessMsg - " + method + "\n " + e);
            e.printStackTrace();
        }
    }

    /**
     * Tries the three extension helpers in a fixed order and returns false if no binding is
     * registered for msg.Protocol. Each helper matches a distinct set of method names, so a
     * message reaches at most one Receive_ method even when all three helpers run.
     */
    public boolean Dispatch_Message(String method, CISApiDispatcher.CISApiMessage msg) {
        IIAPProtocol sdk_binding = SDKProtocolDict.get(msg.Protocol);
        if (null == sdk_binding) {
            return false;
        }
        boolean res = Dispatch_IRefreshRequestProtocol(sdk_binding, msg);
        if (!res) {
            res = Dispatch_ISDKConfigProtocol(sdk_binding, msg);
        }
        if (!res) {
            res = Dispatch_IAntiAddictionIAPExtProtocol(sdk_binding, msg);
        }
        return res;
    }

    /**
     * Entry point for calls that expect a reply. GetSDKId is answered directly by the binding, and
     * every other method is resolved by Dispatch_MessageCall. On an exception it logs and returns
     * null.
     */
    @Override
    public CISApiDispatcher.CISApiMessage processMessageCall(String method,
            CISApiDispatcher.CISApiMessage msg) {
        try {
            switch (method) {
                case "GetSDKId": {
                    Defines.ProtocolCategory category = Defines.ProtocolCategory.fromInteger(
                            msg.getPropertyInt("category"));
                    // Returns from inside the switch, so GetSDKId never reaches
                    // Dispatch_MessageCall.
                    return SDKProtocolDict.get(msg.Protocol).Receive_GetSDKId(
                            category);
                }
                default: {
                    break;
                }
            }

            // A null result here means no extension helper produced a reply, for example for an
            // unknown method name.
            return Dispatch_MessageCall(method, msg);
        } catch (Exception e) {
            Log.e(msg.Protocol, "ProcessMsg - " + method + "\n " + e);
            e.printStackTrace();
        }

        // Reached only after an exception, so callers see null both for unhandled methods and for
        // failures.
        return null;
    }

    /**
     * Asks each call-style helper in turn and stops at the first non-null reply. Among the shown
     * helpers only GetSDKConfig produces one, and the method returns null when no binding is
     * registered.
     */
    public CISApiDispatcher.CISApiMessage Dispatch_MessageCall(String method,
            CISApiDispatcher.CISApiMessage msg) {
        IIAPProtocol sdk_binding = SDKProtocolDict.get(msg.Protocol);
        if (null == sdk_binding) {
            return null;
        }
        CISApiDispatcher.CISApiMessage res = DispatchCall_IRefreshRequestProtocol(sdk_binding, msg);
        if (null == res) {
            res = DispatchCall_ISDKConfigProtocol(sdk_binding, msg);
        }
        if (null == res) {
            res = DispatchCall_IAntiAddictionIAPExtProtocol(sdk_binding, msg);
        }
        return res;
    }

    /**
     * Instance-level debug log under the fixed tag "CISIAP". The static code in this class logs
     * through CISApplication.Log or Log.e instead.
     */
    public void Log(String string) {
        Log.d("CISIAP", string);
    }
}
