/*
 * Groups the framework's shared code tables and plain data holders as nested types of one abstract
 * class, which cannot be instantiated directly and serves only as a namespace. Each nested enum
 * binds its constants to fixed integer codes passed to the constructor. getValue turns a constant
 * into its code, and the static fromInteger switch turns a code back into a constant, returning
 * null for any code it does not list. The two directions are kept in step by hand, so every
 * constant's code must also appear as a case. The nested static classes are mutable records with
 * public fields and no behaviour, filled in by whoever creates them.
 */
package com.gallaria.cisframework;

import java.util.HashMap;

/**
 * 错误及相关常量定义.
 * 
 */
public abstract class Defines
{
    /**
     * 协议类别.
     */
    public enum ProtocolCategory
    {
        /**
         * Codes 0 to 7 follow declaration order, but Default is declared last with code -1, so the
         * codes are not simply the positions in this list.
         */
        Login(0), IAP(1), AD(2), GA(3), Social(4), Notify(5), Supply(6), SMS(7), Default(
                -1),;

        /**
         * Final and set once by the private constructor, so each constant's code is fixed for the
         * life of the program; every enum below repeats this field, constructor, getValue and
         * fromInteger pattern.
         */
        private final int value;

        private ProtocolCategory(int value)
        {
            this.value = value;
        }

        /**
         * Reverse lookup by switch, so the mapping is fixed at compile time. Any code other than
         * -1 and 0 to 7, for example 8, falls to default and yields null. Callers must check for
         * null before using the result, because a switch on a null enum reference throws
         * NullPointerException.
         */
        public static ProtocolCategory fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return Login;
            case 1:
                return IAP;
            case 2:
                return AD;
            case 3:
                return GA;
            case 4:
                return Social;
            case 5:
                return Notify;
            case 6:
                return Supply;
            case 7:
                return SMS;
            case -1:
                return Default;
            default:
                return null;
            }
        }

        /**
         * Returns the declared code, not the position: Default gives -1 here while ordinal() gives
         * 8, so anything stored or sent must use getValue.
         */
        public int getValue()
        {
            return value;
        }
    }

    /**
     * Success is 0 and every failure is negative: Unknown is -1, and the rest fill -10001 to
     * -10015, one code each with no gaps.
     */
    public enum APICommonError
    {
        /**
         * Declaration order does not follow the codes: NeedLogin is declared fourth, so its
         * ordinal is 3 while getValue returns -10013.
         */
        Success(0), DevError(-10010), Unknown(-1),
        NeedLogin(-10013), AccessForbidden(-10011), ParamInvalid(-10008), ParamMissing(-10007)
        , OperationFailed(-10006), NotInited(-10005), NetworkError(-10004), NotFound(-10003)
        , ParseFailed(-10002), RequestError(-10001), DataEmpty(-10009), NoSDKSupported(-10012)
        , SigInvalid(-10014), NoPermission(-10015);

        private final int value;

        private APICommonError(int value)
        {
            this.value = value;
        }

        /**
         * The cases cover all seventeen constants, so fromInteger(c.getValue()) returns c for
         * each. An unlisted code such as -10016 or 1 returns null rather than Unknown, so a caller
         * wanting a fallback must map null to Unknown itself.
         */
        public static APICommonError fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return Success;
            case -10001:
                return RequestError;
            case -10002:
                return ParseFailed;
            case -10003:
                return NotFound;
            case -10004:
                return NetworkError;
            case -10005:
                return NotInited;
            case -10006:
                return OperationFailed;
            case -10007:
                return ParamMissing;
            case -10008:
                return ParamInvalid;
            case -10009:
                return DataEmpty;
            case -10010:
                return DevError;
            case -10011:
                return AccessForbidden;
            // -10013 is listed before -10012, which has no effect because case labels are matched
            // by value and the compiler rejects a repeated label.
            case -10013:
                return NeedLogin;
            case -10012:
                return NoSDKSupported;
            case -10014:
                return SigInvalid;
            case -10015:
                return NoPermission;
            case -1:
                return Unknown;
            default:
                return null;
            }
        }
        
        public int getValue()
        {
            return value;
        }
    }

    /**
     * QueryUpdateResult
     */
    public enum QueryUpdateResult
    {
        /**
         * Positive codes 1 to 4 and negative codes -1 to -3; no constant has 0, so fromInteger(0),
         * and therefore an int left at its default, decodes to null.
         */
        UnknownError(1), NoUpdates(2), HasNotForceUpdate(3), HasForceUpdate(4),
        SDKDisabled(-3), SDKIsNotReady(-2), RequestFailed(-1),;

        private final int value;

        private QueryUpdateResult(int value)
        {
            this.value = value;
        }

        public static QueryUpdateResult fromInteger(int val)
        {
            switch (val)
            {
            case 1:
                return UnknownError;
            case 2:
                return NoUpdates;
            case 3:
                return HasNotForceUpdate;
            case 4:
                return HasForceUpdate;
            case -3:
                return SDKDisabled;
            case -2:
                return SDKIsNotReady;
            case -1:
                return RequestFailed;
            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * CISNetworkStatus
     */
    public enum CISNetworkStatus
    {
        /**
         * Unknown carries -1 but is declared last, so its ordinal is 3; the other three states use
         * 0 to 2.
         */
        NotReachable(0), CarrierNetwork(1), LocalAreaNetwork(2), Unknown(-1),;

        private final int value;

        private CISNetworkStatus(int value)
        {
            this.value = value;
        }
        /**
         * Returns null for any code outside -1 to 2 rather than Unknown, so a status of 3 reaches
         * the caller as null.
         */
        public static CISNetworkStatus fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return NotReachable;
            case 1:
                return CarrierNetwork;
            case 2:
                return LocalAreaNetwork;
            case -1:
                return Unknown;
            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    public enum AndroidPermissionStatus
    {
        /**
         * Only Granted is 0; the other three codes are negative and spread out (-1, -1805, -1806),
         * so a test such as code < 0 lumps every non-granted outcome together, while fromInteger
         * keeps them apart.
         */
        Granted(0), Unknown(-1806), Cancel(-1805), Denied(-1),;

        private final int value;

        private AndroidPermissionStatus(int value)
        {
            this.value = value;
        }

        public static AndroidPermissionStatus fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return Granted;
            case -1806:
                return Unknown;
            case -1805:
                return Cancel;
            case -1:
                return Denied;
            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }


    /**
     * 内部调试用单元测试状态.
     */
    public enum CISNativeUnitTestStatus
    {
        /**
         * Codes 0 to 3 match the declaration order; inserting a constant mid-list would shift
         * ordinals but not codes, which matters only where ordinal() is used in place of getValue.
         */
        Touched(0), UnTouched(1), Pending(2), Inited(3),;

        private final int value;

        private CISNativeUnitTestStatus(int value)
        {
            this.value = value;
        }

        public static CISNativeUnitTestStatus fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return Touched;
            case 1:
                return UnTouched;
            case 2:
                return Pending;
            case 3:
                return Inited;
            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

      public enum ProtoVerifyEnum
      {
          /**
           * Failed is negative and Cancel positive, so code != 0 catches both non-OK outcomes
           * while code < 0 isolates Failed.
           */
          OK(0), Cancel(1), Failed(-1),;
        private final int value;

        private ProtoVerifyEnum(int value)
        {
            this.value = value;
        }

        public static ProtoVerifyEnum fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return OK;
            case 1:
                return Cancel;
            case -1:
                return Failed;
            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }


    /**
     * Plain mutable holder with no constructor logic; until assigned, fieldStr, tbl and vecary are
     * null and fieldInt is 0, so readers must check for null.
     */
    public static class ProtoVerifyStruct
    {
        public String fieldStr;
        public int fieldInt;
        /**
         * Raw HashMap: the compiler checks neither key nor value types, so entries come back as
         * Object and need casts, and a wrongly typed entry fails only at the cast.
         */
        public HashMap tbl;
        public float[] vecary;
    }

    /**
     * Declares the same four fields as ProtoVerifyStruct, but the two types are unrelated. An
     * instance of one cannot be assigned or cast to the other, so values must be copied field by
     * field.
     */
    public static class ProtoVerifyClass
    {
        public String fieldStr;
        public int fieldInt;
        public HashMap tbl;
        public float[] vecary;
    }
    

    /**
     * Success is 0 and the remaining codes run 9001 to 9008 with no gaps; codes 1 to 9000 have no
     * constant.
     */
    public enum CISIAPRetCode
    {
        Success(0),
        ProductNotFound(9001),
        SDKNotSupported(9002),
        PurchaseFailed(9003),
        PurchaseCancel(9004),
        PurchasePending(9005),
        CreateOrderFailed(9006),
        RequirePermissionGP(9007),
        QRNotSupport(9008)
        ;

        private final int value;

        private CISIAPRetCode(int value)
        {
            this.value = value;
        }

        /**
         * Any unlisted code, for example 9009 or -1, returns null, so a caller treating anything
         * but Success as failure must test for null before comparing.
         */
        public static CISIAPRetCode fromInteger(int val)
        {
            switch (val)
            {
                case 0:
                    return Success;
                case 9001:
                    return ProductNotFound;
                case 9002:
                    return SDKNotSupported;
                case 9003:
                    return PurchaseFailed;
                case 9004:
                    return PurchaseCancel;
                case 9005:
                    return PurchasePending;
                case 9006:
                    return CreateOrderFailed;
                case 9007:
                    return RequirePermissionGP;
                case 9008:
                    return QRNotSupport;
                default:
                    return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * AdSDKEnum.
     */
    public enum AdSDKEnum
    {
        /**
         * Codes run 0 to 25 in declaration order with no gaps, so each ordinal currently equals
         * its code. A new constant needs the next unused code and a matching case in fromInteger,
         * or its code will decode to null.
         */
        DummyAdSDKInfo(0), ChartboostAdSDKInfo(1), UnityAdsAdSDKInfo(2), VungleAdSDKInfo(3),
        AdMobAdSDKInfo(4), TapjoyAdSDKInfo(5), ChanceAdSDKInfo(6), MeiZuAdSDKInfo(7),
        WZAdSDKInfo(8), HeyzapAdSDKInfo(9), YoMobAdSDKInfo(10), MobvistaAdSDKInfo(11),
        ApplovinAdSDKInfo(12), ToutiaoAdSDKInfo(13), IronSourceAdSDKInfo(14), NGAdSDKInfo(15),
        OppoAdSDKInfo(16), VivoAdSDKInfo(17), GDTAdSDKInfo(18), BaiduAdSDKInfo(19),
        FacebookAdSDKInfo(20), TradPlusAdSDKInfo(21), RocketCnAdSDKInfo(22), KwaiAdSDKInfo(23),
        XiaoMiAdSDKInfo(24), HuaweiAdDKInfo(25);

        private final int value;

        private AdSDKEnum(int value)
        {
            this.value = value;
        }

        /**
         * The switch mirrors the constant list one to one for 0 to 25; anything else, including
         * every negative code, returns null.
         */
        public static AdSDKEnum fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return DummyAdSDKInfo;
            case 1:
                return ChartboostAdSDKInfo;
            case 2:
                return UnityAdsAdSDKInfo;
            case 3:
                return VungleAdSDKInfo;
            case 4:
                return AdMobAdSDKInfo;
            case 5:
                return TapjoyAdSDKInfo;
            case 6:
                return ChanceAdSDKInfo;
            case 7:
                return MeiZuAdSDKInfo;
            case 8:
                return WZAdSDKInfo;
            case 9:
                return HeyzapAdSDKInfo;
            case 10:
                return YoMobAdSDKInfo;
            case 11:
                return MobvistaAdSDKInfo;
            case 12:
                return ApplovinAdSDKInfo;
            case 13:
                return ToutiaoAdSDKInfo;
            case 14:
                return IronSourceAdSDKInfo;
            case 15:
                return NGAdSDKInfo;
            case 16:
                return OppoAdSDKInfo;
            case 17:
                return VivoAdSDKInfo;
            case 18:
                return GDTAdSDKInfo;
            case 19:
                return BaiduAdSDKInfo;
            case 20:
                return FacebookAdSDKInfo;
            case 21:
                return TradPlusAdSDKInfo;
            case 22:
                return RocketCnAdSDKInfo;
            case 23:
                return KwaiAdSDKInfo;
            case 24:
                return XiaoMiAdSDKInfo;
            case 25:
                return HuaweiAdDKInfo;
            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * IAPSDKEnum.
     */
    public enum IAPSDKEnum
    {
        /**
         * Thirty-three constants with codes 0 to 32 in declaration order. Each is listed in
         * fromInteger, so decoding any getValue result gives back the same constant.
         */
        DummyIAPSDKInfo(0), HuaWeiIAPSDKInfo(1), YiJieIAPSDKInfo(2), UnityIAPSDKInfo(3),
        JinLiIAPSDKInfo(4), OppoIAPSDKInfo(5), VivoIAPSDKInfo(6), MeiZuIAPSDKInfo(7),
        UCIAPSDKInfo(8), WDJIAPSDKInfo(9), MidasIAPSDKInfo(10), ZSYIAPSDKInfo(11),
        YSDKIAPSDKInfo(12), DangLeIAPSDKInfo(13), AlipayIAPSDKInfo(14),
        Unity2017IAPSDKInfo(15), OppoOLIAPSDKInfo(16), XiaoMiIAPSDKInfo(17), UCOLIAPSDKInfo(18),
        M4399IAPSDKInfo(19), TaptapDLCIAPSDKInfo(20), BilibiliIAPSDKInfo(21),
        MeiZuOLIAPSDKInfo(22), VivoOLIAPSDKInfo(23), M4399OLIAPSDKInfo(24), WXPayIAPSDKInfo(25),
        ToutiaoIAPSDKInfo(26), GuoPanIAPSDKInfo(27), WeGameIAPSDKInfo(28), SteamIAPSDKInfo(29),
        GoogleIAPSDKInfo(30), StoreKitIAPSDKInfo(31), RocketCNPayIAPSDKInfo(32);

        private final int value;

        private IAPSDKEnum(int value)
        {
            this.value = value;
        }

        /**
         * Codes above 32 or below 0 return null.
         */
        public static IAPSDKEnum fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return DummyIAPSDKInfo;
            case 1:
                return HuaWeiIAPSDKInfo;
            case 2:
                return YiJieIAPSDKInfo;
            case 3:
                return UnityIAPSDKInfo;
            case 4:
                return JinLiIAPSDKInfo;
            case 5:
                return OppoIAPSDKInfo;
            case 6:
                return VivoIAPSDKInfo;
            case 7:
                return MeiZuIAPSDKInfo;
            case 8:
                return UCIAPSDKInfo;
            case 9:
                return WDJIAPSDKInfo;
            case 10:
                return MidasIAPSDKInfo;
            case 11:
                return ZSYIAPSDKInfo;
            case 12:
                return YSDKIAPSDKInfo;
            case 13:
                return DangLeIAPSDKInfo;
            case 14:
                return AlipayIAPSDKInfo;
            case 15:
                return Unity2017IAPSDKInfo;
            case 16:
                return OppoOLIAPSDKInfo;
            case 17:
                return XiaoMiIAPSDKInfo;
            case 18:
                return UCOLIAPSDKInfo;
            case 19:
                return M4399IAPSDKInfo;
            case 20:
                return TaptapDLCIAPSDKInfo;
            case 21:
                return BilibiliIAPSDKInfo;
            case 22:
                return MeiZuOLIAPSDKInfo;
            case 23:
                return VivoOLIAPSDKInfo;
            case 24:
                return M4399OLIAPSDKInfo;
            case 25:
                return WXPayIAPSDKInfo;
            case 26:
                return ToutiaoIAPSDKInfo;
            case 27:
                return GuoPanIAPSDKInfo;
            case 28:
                return WeGameIAPSDKInfo;
            case 29:
                return SteamIAPSDKInfo;
            case 30:
                return GoogleIAPSDKInfo;
            case 31:
                return StoreKitIAPSDKInfo;
            case 32:
                return RocketCNPayIAPSDKInfo;
            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * LoginSDKEnum.
     */
    public enum LoginSDKEnum
    {
        /**
         * Codes 0 to 26 follow declaration order. As in the other SDK enums, 0 belongs to the
         * first constant, so an int field left at its default decodes to DummyLoginSDKInfo rather
         * than null.
         */
        DummyLoginSDKInfo(0), HuaWeiLoginSDKInfo(1), DouYuLoginSDKInfo(2), WeChatLoginSDKInfo(3),
        YiJieLoginSDKInfo(4), SMSLoginSDKInfo(5), MsdkLoginSDKInfo(6), DeviceLoginSDKInfo(7),
        FacebookLoginSDKInfo(8), YsdkLoginSDKInfo(9), OppoOLLoginSDKInfo(10),
        XiaoMiLoginSDKInfo(11), UCOLLoginSDKInfo(12), BilibiliLoginSDKInfo(13),
        MeiZuOLLoginSDKInfo(14), M4399OLLoginSDKInfo(15), VivoOLLoginSDKInfo(16),
        ToutiaoLoginSDKInfo(17), GoogleLoginSDKInfo(18), GuoPanLoginSDKInfo(19),
        WeGameLoginSDKInfo(20), SteamLoginSDKInfo(21), AppleLoginSDKInfo(22),
        UsernameLoginSDKInfo(23), QQLoginSDKInfo(24), TapTapLoginSDKInfo(25), RocketCNLoginSDKInfo(26);

        private final int value;

        private LoginSDKEnum(int value)
        {
            this.value = value;
        }

        /**
         * Returns null for codes above 26 or below 0.
         */
        public static LoginSDKEnum fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return DummyLoginSDKInfo;
            case 1:
                return HuaWeiLoginSDKInfo;
            case 2:
                return DouYuLoginSDKInfo;
            case 3:
                return WeChatLoginSDKInfo;
            case 4:
                return YiJieLoginSDKInfo;
            case 5:
                return SMSLoginSDKInfo;
            case 6:
                return MsdkLoginSDKInfo;
            case 7:
                return DeviceLoginSDKInfo;
            case 8:
                return FacebookLoginSDKInfo;
            case 9:
                return YsdkLoginSDKInfo;
            case 10:
                return OppoOLLoginSDKInfo;
            case 11:
                return XiaoMiLoginSDKInfo;
            case 12:
                return UCOLLoginSDKInfo;
            case 13:
                return BilibiliLoginSDKInfo;
            case 14:
                return MeiZuOLLoginSDKInfo;
            case 15:
                return M4399OLLoginSDKInfo;
            case 16:
                return VivoOLLoginSDKInfo;
            case 17:
                return ToutiaoLoginSDKInfo;
            case 18:
                return GoogleLoginSDKInfo;
            case 19:
                return GuoPanLoginSDKInfo;
            case 20:
                return WeGameLoginSDKInfo;
            case 21:
                return SteamLoginSDKInfo;
            case 22:
                return AppleLoginSDKInfo;
            case 23:
                return UsernameLoginSDKInfo;
            case 24:
                return QQLoginSDKInfo;
            case 25:
                return TapTapLoginSDKInfo;
            case 26:
                return RocketCNLoginSDKInfo;
            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * LocationQueryStatus.
     */
    public enum LocationQueryStatus
    {
        /**
         * Success is 0 and the failures are positive 1 to 3, the opposite of APICommonError, so a
         * sign test does not separate success from failure here.
         */
        Success(0), Failed(1), PermissionRequired(2), Timeout(3), ;

        private final int value;

        private LocationQueryStatus(int value)
        {
            this.value = value;
        }

        public static LocationQueryStatus fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return Success;
            case 1:
                return Failed;
            case 2:
                return PermissionRequired;
            case 3:
                return Timeout;
            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * RatingQueryStatus.
     */
    public enum RatingQueryStatus
    {
        /**
         * Shares the names Success, Failed and Timeout with LocationQueryStatus, but Timeout is 4
         * here and 3 there, so a code must be decoded with the enum it came from.
         */
        Success(0), Failed(1), AppRequired(2), SystemUnavailable(3), Timeout(4), ;

        private final int value;

        private RatingQueryStatus(int value)
        {
            this.value = value;
        }

        public static RatingQueryStatus fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return Success;
            case 1:
                return Failed;
            case 2:
                return AppRequired;
            case 3:
                return SystemUnavailable;
            case 4:
                return Timeout;
            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * RatingPlatform.
     */
    public enum RatingPlatform
    {
        /**
         * Codes start at 1, so each code is its ordinal plus one and 0 has no constant;
         * fromInteger(0), and thus an unset int field, decodes to null.
         */
        AppStore(1), GooglePlay(2), Taptap(3), ;

        private final int value;

        private RatingPlatform(int value)
        {
            this.value = value;
        }

        public static RatingPlatform fromInteger(int val)
        {
            switch (val)
            {
            case 1:
                return AppStore;
            case 2:
                return GooglePlay;
            case 3:
                return Taptap;
            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Public String fields default to null and no constructor fills them, so any subset may be
     * null when read; check each field separately.
     */
    public static class CISNativeDeviceInfo
    {
        public String AdID;
        public String IDFA;
        public String IDFV;
        public String IMEI;
        public String SSAID;
    }

    /**
     * CISNativeLocaleInfo
     */
    public static class CISNativeLocaleInfo
    {
        /**
         * Six public Strings, each null until assigned. The capitalised field names are part of
         * the public surface, so renaming one breaks any code that refers to it.
         */
        public String Country;
        public String DisplayName;
        public String Identifier;
        public String Language;
        public String Script;
        public String Variant;
    }

    /**
     * GASDKEnum.
     */

    public enum GASDKEnum
    {
        /**
         * Nineteen constants with codes 0 to 18 in declaration order; fromInteger lists each one,
         * so any other code, such as 19, returns null.
         */
        DummyGASDKInfo(0), GoogleGASDKInfo(1), UMengGASDKInfo(2), FirebaseGASDKInfo(3),
        AdjustGASDKInfo(4), GameGASDKInfo(5), CoconutGASDKInfo(6), FacebookGASDKInfo(7),
        TDMGASDKInfo(8), ToutiaoGASDKInfo(9), RangersAppLogGASDKInfo(10), TapDBGASDKInfo(11),
        CMTrackGASDKInfo(12), TrackingIOGASDKInfo(13), BuglyGASDKInfo(14), AppsFlyerGASDKInfo(15),
        ThinkingDataGASDKInfo(16), RocketCNGASDKInfo(17),KwaiGASDKInfo(18);

        private final int value;

        private GASDKEnum(int value)
        {
            this.value = value;
        }

        public static GASDKEnum fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return DummyGASDKInfo;
            case 1:
                return GoogleGASDKInfo;
            case 2:
                return UMengGASDKInfo;
            case 3:
                return FirebaseGASDKInfo;
            case 4:
                return AdjustGASDKInfo;
            case 5:
                return GameGASDKInfo;
            case 6:
                return CoconutGASDKInfo;
            case 7:
                return FacebookGASDKInfo;
            case 8:
                return TDMGASDKInfo;
            case 9:
                return ToutiaoGASDKInfo;
            case 10:
                return RangersAppLogGASDKInfo;
            case 11:
                return TapDBGASDKInfo;
            case 12:
                return CMTrackGASDKInfo;
            case 13:
                return TrackingIOGASDKInfo;
            case 14:
                return BuglyGASDKInfo;
            case 15:
                return AppsFlyerGASDKInfo;
            case 16:
                return ThinkingDataGASDKInfo;
            case 17:
                return RocketCNGASDKInfo;
            case 18:
                return KwaiGASDKInfo;
            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    public static class BatteryInfo
    {
        /**
         * The only field is an int that defaults to 0, so an instance never filled in reads as 0
         * rather than as missing.
         */
        public int current_now;
    }

    public static class BatteryInfoOnBatteryChange
    {
        /**
         * Both are ints that default to 0, so a zero reading cannot be told apart from a field
         * that was never set.
         */
        public int temperature;
        public int votage;
    }

    public enum AnalyticsSpecialEvent
    {
        /**
         * None is 0 and the seven named events are 1 to 7, so an int field left at its default
         * decodes to None rather than null.
         */
        None(0), AchieveLevel(1), AdClick(2), AdImpression(3), CompletedTutorial(
                4), UnlockedAchievement(5), RoleLvUp(6), RoleCreate(7),;

        private final int value;

        private AnalyticsSpecialEvent(int value)
        {
            this.value = value;
        }

        /**
         * Codes above 7 or below 0 return null, not None, so callers must choose whether an
         * unrecognised event is dropped or treated as None.
         */
        public static AnalyticsSpecialEvent fromInteger(int val)
        {
            switch (val)
            {
            case 0:
                return None;
            case 1:
                return AchieveLevel;
            case 2:
                return AdClick;
            case 3:
                return AdImpression;
            case 4:
                return CompletedTutorial;
            case 5:
                return UnlockedAchievement;
            case 6:
                return RoleLvUp;
            case 7:
                return RoleCreate;

            default:
                return null;
            }
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * All three fields are long and 0 until set, so values above Integer.MAX_VALUE (2147483647)
     * fit without wrapping; copying them into int variables would truncate them.
     */
    public static class CISNativeMemoryInfo
    {
        /**
         * 总内存
         */
        public long totalMem;
        /**
         * 可用内存
         */
        public long availMem;
        public long threshold;
    }
}
