/*
 * Routes login messages from the API dispatcher to the login SDK objects registered here, and
 * builds the reply and outgoing event messages that go back. RegisterProtocol stores one
 * ILoginProtocol per protocol string in a static map and registers the single shared LoginProtocol
 * instance with CISApiDispatcher for the Login category. Incoming one-way messages reach
 * processMessage, and request/reply messages reach processMessageCall. Both look up the target
 * object by msg.Protocol and then try each extension interface in a fixed order. Results and
 * events travel back as CISApiMessage objects under the PROTOCOL string.
 */
package com.gallaria.cisframework.protocol;

import static com.gallaria.cisframework.CISApiDispatcher.SendMessage;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApiDispatcher.CISApiMessage;
import com.gallaria.cisframework.CISApiDispatcher.CISApiProtocol;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.Defines.ProtocolCategory;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Implements CISApiProtocol so the dispatcher can hand it messages. All of its routing state is
 * static, so every registered protocol string shares one map and one instance.
 */
public final class LoginProtocol implements CISApiProtocol {
  /**
   * Message kinds carried by CISAntiAddictionMsg. Each constant holds the integer code used on the
   * wire.
   */
  public enum CISAntiAddictionMsgType {
    Tips(0),
    Exit(1),
    Unknown(2),
    Success(3);
    private final int value;
    private CISAntiAddictionMsgType(int value) {
      this.value = value;
    }
    /**
     * Maps a wire integer back to its constant by explicit switch rather than by ordinal. Any code
     * outside 0 to 3 yields null, so callers must handle a null result.
     */
    public static CISAntiAddictionMsgType fromInteger(int value) {
      switch (value) {
        case 0:
          return CISAntiAddictionMsgType.Tips;
        case 1:
          return CISAntiAddictionMsgType.Exit;
        case 2:
          return CISAntiAddictionMsgType.Unknown;
        case 3:
          return CISAntiAddictionMsgType.Success;
        default:
          return null;
      }
    }
    public int getValue() {
      return value;
    }
  }

  /**
   * Login result codes. The values are not contiguous, so they cannot be derived from ordinal().
   */
  public enum CISLoginRetCode {
    Success(0),
    SDK_AUTH_FAILED(8401),
    SDK_LOCAL_TIME_MODIFIED(8402),
    SDK_USER_CANCEL(84011),
    SDK_APP_NOT_INSTALLED(84013),
    SDK_INVALID_VER(84014);
    private final int value;
    private CISLoginRetCode(int value) {
      this.value = value;
    }
    /**
     * Exact-match lookup. For example, 84011 returns SDK_USER_CANCEL, while 8403 or 84012 fall to
     * default and return null.
     */
    public static CISLoginRetCode fromInteger(int value) {
      switch (value) {
        case 0:
          return CISLoginRetCode.Success;
        case 8401:
          return CISLoginRetCode.SDK_AUTH_FAILED;
        case 8402:
          return CISLoginRetCode.SDK_LOCAL_TIME_MODIFIED;
        case 84011:
          return CISLoginRetCode.SDK_USER_CANCEL;
        case 84013:
          return CISLoginRetCode.SDK_APP_NOT_INSTALLED;
        case 84014:
          return CISLoginRetCode.SDK_INVALID_VER;
        default:
          return null;
      }
    }
    public int getValue() {
      return value;
    }
  }

  /**
   * Identifies which login SDK a message concerns. The codes run from 0 to 29 in declaration
   * order.
   */
  public enum LoginSDKEnum {
    DummyLoginSDKInfo(0),
    HuaWeiLoginSDKInfo(1),
    DouYuLoginSDKInfo(2),
    WeChatLoginSDKInfo(3),
    YiJieLoginSDKInfo(4),
    SMSLoginSDKInfo(5),
    MsdkLoginSDKInfo(6),
    DeviceLoginSDKInfo(7),
    FacebookLoginSDKInfo(8),
    YsdkLoginSDKInfo(9),
    OppoOLLoginSDKInfo(10),
    XiaoMiLoginSDKInfo(11),
    UCOLLoginSDKInfo(12),
    BilibiliLoginSDKInfo(13),
    MeiZuOLLoginSDKInfo(14),
    M4399OLLoginSDKInfo(15),
    VivoOLLoginSDKInfo(16),
    ToutiaoLoginSDKInfo(17),
    GoogleLoginSDKInfo(18),
    GuoPanLoginSDKInfo(19),
    WeGameLoginSDKInfo(20),
    SteamLoginSDKInfo(21),
    AppleLoginSDKInfo(22),
    UsernameLoginSDKInfo(23),
    QQLoginSDKInfo(24),
    TapTapLoginSDKInfo(25),
    RocketCNLoginSDKInfo(26),
    KwaiLoginSDKInfo(27),
    TwitterLoginSDKInfo(28),
    TapTapSDKLoginSDKInfo(29);
    private final int value;
    private LoginSDKEnum(int value) {
      this.value = value;
    }
    /**
     * Lookup from code to constant. For example, 18 returns GoogleLoginSDKInfo, and a negative
     * code or anything above 29 returns null.
     */
    public static LoginSDKEnum fromInteger(int value) {
      switch (value) {
        case 0:
          return LoginSDKEnum.DummyLoginSDKInfo;
        case 1:
          return LoginSDKEnum.HuaWeiLoginSDKInfo;
        case 2:
          return LoginSDKEnum.DouYuLoginSDKInfo;
        case 3:
          return LoginSDKEnum.WeChatLoginSDKInfo;
        case 4:
          return LoginSDKEnum.YiJieLoginSDKInfo;
        case 5:
          return LoginSDKEnum.SMSLoginSDKInfo;
        case 6:
          return LoginSDKEnum.MsdkLoginSDKInfo;
        case 7:
          return LoginSDKEnum.DeviceLoginSDKInfo;
        case 8:
          return LoginSDKEnum.FacebookLoginSDKInfo;
        case 9:
          return LoginSDKEnum.YsdkLoginSDKInfo;
        case 10:
          return LoginSDKEnum.OppoOLLoginSDKInfo;
        case 11:
          return LoginSDKEnum.XiaoMiLoginSDKInfo;
        case 12:
          return LoginSDKEnum.UCOLLoginSDKInfo;
        case 13:
          return LoginSDKEnum.BilibiliLoginSDKInfo;
        case 14:
          return LoginSDKEnum.MeiZuOLLoginSDKInfo;
        case 15:
          return LoginSDKEnum.M4399OLLoginSDKInfo;
        case 16:
          return LoginSDKEnum.VivoOLLoginSDKInfo;
        case 17:
          return LoginSDKEnum.ToutiaoLoginSDKInfo;
        case 18:
          return LoginSDKEnum.GoogleLoginSDKInfo;
        case 19:
          return LoginSDKEnum.GuoPanLoginSDKInfo;
        case 20:
          return LoginSDKEnum.WeGameLoginSDKInfo;
        case 21:
          return LoginSDKEnum.SteamLoginSDKInfo;
        case 22:
          return LoginSDKEnum.AppleLoginSDKInfo;
        case 23:
          return LoginSDKEnum.UsernameLoginSDKInfo;
        case 24:
          return LoginSDKEnum.QQLoginSDKInfo;
        case 25:
          return LoginSDKEnum.TapTapLoginSDKInfo;
        case 26:
          return LoginSDKEnum.RocketCNLoginSDKInfo;
        case 27:
          return LoginSDKEnum.KwaiLoginSDKInfo;
        case 28:
          return LoginSDKEnum.TwitterLoginSDKInfo;
        case 29:
          return LoginSDKEnum.TapTapSDKLoginSDKInfo;
        default:
          return null;
      }
    }
    public int getValue() {
      return value;
    }
  }

  /**
   * Payload of the AntiAddictionMessage event sent by Send_AntiAddictionMessage. The fields are
   * public so the message serializer can read them directly.
   */
  public static class CISAntiAddictionMsg {
    public CISAntiAddictionMsgType type;
    public String title;
    public String content;
    public LoginSDKEnum sdk;
    public HashMap extra;
  }

  /**
   * User data returned from login, auto-login, account switch and login-user-data queries, wrapped
   * in APIResult where a method signature requires it.
   */
  public static class CISLoginUserData {
    public String userid;
    public String token;
    public String ptype;
    public String provider;
    public String username;
    public String email;
    public HashMap extra;
  }

  /**
   * Result payload for GetRealNameUserInfoResult, delivered through
   * Send_GetRealNameUserInfoResult.
   */
  public static class RealNameUserInfo {
    public boolean isVerified;
    public boolean isAdult;
    public int playerDuration;
    public int age;
    public String userid;
    public HashMap extra;
  }

  /**
   * Protocol string stamped on every reply and event message this class creates.
   */
  public static String PROTOCOL = "com.gallaria.login";

  /*
   * ILoginProtocol - 登录 SDK 协议
   */
  public interface ILoginProtocol {
    /*
     * SDKInit - 初始化登录 SDK。
     */
    void Receive_SDKInit(HashMap data, Defines.ProtocolCategory protocolCategory);

    /*
     * GetSDKId - 获取 SDK 的 ID。
     */
    CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory protocolCategory);

    /*
     * LoginRequest - 调起登陆界面。数据通过回传CISLoginUserData 
     */
    void Receive_LoginRequest(HashMap extra);

    /*
     * Logout - 登出 SDK。
     */
    void Receive_Logout();
  }

  /*
   * ISDKConfigProtocol - 读取或设置 SDK 配置
   */
  public interface ISDKConfigProtocol extends ILoginProtocol {
    /*
     * SetSDKConfig - 设置 SDK 配置
     */
    void Receive_SetSDKConfig(HashMap<String, String> config);

    /*
     * GetSDKConfig - 读取 SDK 配置
     */
    CISApiMessage Receive_GetSDKConfig(String key);
  }

  /*
   * ILoginExtProtocol - 登录 SDK 扩展协议
   * 作用：上报用户信息、用户点击同意后通知 SDK、获取当前登录的用户数据
   */
  public interface ILoginExtProtocol extends ILoginProtocol {
    /*
     * ReportUserInfo - 上报用户相关信息
     */
    void Receive_ReportUserInfo(HashMap info);

    /*
     * NotifyUserAgreed - 通知 SDK 用户已经点击同意相关协议
     */
    void Receive_NotifyUserAgreed();

    /*
     * GetLoginUserData - 获取当前登录的用户数据
     */
    CISApiMessage Receive_GetLoginUserData(HashMap data);
  }

  /*
   * IAutoLoginExtProtocol - 自动登录扩展协议
   */
  public interface IAutoLoginExtProtocol extends ILoginProtocol {
    /*
     * GetAutoLoginUserData - 获取自动登录的用户数据
     */
    CISApiMessage Receive_GetAutoLoginUserData(HashMap extra);
  }

  /*
   * IRealNameExtProtocol - 实名认证 SDK 扩展协议
   */
  public interface IRealNameExtProtocol extends ILoginProtocol {
    /*
     * RequestRealNameVerify - 请求用户进行实名认证
     */
    void Receive_RequestRealNameVerify();

    /*
     * GetRealNameUserInfo - 获取用户实名信息
     */
    void Receive_GetRealNameUserInfo();

    /*
     * AntiAddictionConfirm - 用户实名认证后游戏回传结果
     */
    void Receive_AntiAddictionConfirm(HashMap data);
  }

  /*
   * ISDKEventExtProtocol - 登录 SDK 事件
   */
  public interface ISDKEventExtProtocol extends ILoginProtocol {
  }

  /**
   * Single shared receiver handed to the dispatcher on every registration. It is created lazily by
   * GetInstance.
   */
  private static LoginProtocol instance;
  /**
   * Keyed by the protocol string given to RegisterProtocol. Every handler looks up msg.Protocol
   * here, so a message for an unregistered string finds no object.
   */
  private static HashMap<String, ILoginProtocol> SDKProtocolDict = new HashMap<String, ILoginProtocol>();

  /**
   * Creates the instance on first use and returns the same object afterwards.
   */
  private static LoginProtocol GetInstance() {
    if (instance == null)
      instance = new LoginProtocol();
    return instance;
  }

  /**
   * Handles request/reply methods of IAutoLoginExtProtocol. It returns null when the object does
   * not implement that interface or the method name is not one of its own, and null tells
   * Dispatch_MessageCall to try the next helper.
   */
  private static CISApiMessage DispatchCall_IAutoLoginExtProtocol(ILoginProtocol obj, CISApiMessage msg) {
    if (!(obj instanceof IAutoLoginExtProtocol)) return null;
    IAutoLoginExtProtocol sdkobj = (IAutoLoginExtProtocol)obj;
    CISApiMessage ret;
    switch (msg.Method) {
      case "GetAutoLoginUserData":
        ret = sdkobj.Receive_GetAutoLoginUserData(msg.getProperty("extra", HashMap.class));
        break;
      default:
        ret = null;
    }
    return ret;
  }

  /**
   * Request/reply routing for ILoginExtProtocol. Only GetLoginUserData produces a reply, and its
   * "data" property is read as a raw HashMap.
   */
  private static CISApiMessage DispatchCall_ILoginExtProtocol(ILoginProtocol obj, CISApiMessage msg) {
    if (!(obj instanceof ILoginExtProtocol)) return null;
    ILoginExtProtocol sdkobj = (ILoginExtProtocol)obj;
    CISApiMessage ret;
    switch (msg.Method) {
      case "GetLoginUserData":
        ret = sdkobj.Receive_GetLoginUserData(msg.getProperty("data", HashMap.class));
        break;
      default:
        ret = null;
    }
    return ret;
  }

  /**
   * IRealNameExtProtocol has no request/reply methods, so after the type check the result is null.
   */
  private static CISApiMessage DispatchCall_IRealNameExtProtocol(ILoginProtocol obj, CISApiMessage msg) {
    if (!(obj instanceof IRealNameExtProtocol)) return null;
    IRealNameExtProtocol sdkobj = (IRealNameExtProtocol)obj;
    CISApiMessage ret;
    switch (msg.Method) {
      default:
        ret = null;
    }
    return ret;
  }

  /**
   * Handles GetSDKConfig, passing the "key" property as a string and returning whatever message
   * the SDK builds, typically through Ret_GetSDKConfigRet.
   */
  private static CISApiMessage DispatchCall_ISDKConfigProtocol(ILoginProtocol obj, CISApiMessage msg) {
    if (!(obj instanceof ISDKConfigProtocol)) return null;
    ISDKConfigProtocol sdkobj = (ISDKConfigProtocol)obj;
    CISApiMessage ret;
    switch (msg.Method) {
      case "GetSDKConfig":
        ret = sdkobj.Receive_GetSDKConfig(msg.getPropertyString("key"));
        break;
      default:
        ret = null;
    }
    return ret;
  }

  /**
   * The event interface declares no methods, so this helper contributes nothing to the call chain.
   */
  private static CISApiMessage DispatchCall_ISDKEventExtProtocol(ILoginProtocol obj, CISApiMessage msg) {
    if (!(obj instanceof ISDKEventExtProtocol)) return null;
    ISDKEventExtProtocol sdkobj = (ISDKEventExtProtocol)obj;
    CISApiMessage ret;
    switch (msg.Method) {
      default:
        ret = null;
    }
    return ret;
  }

  /**
   * One-way counterpart of the auto-login helper. No one-way methods exist for that interface, so
   * it returns false.
   */
  private static boolean Dispatch_IAutoLoginExtProtocol(ILoginProtocol obj, CISApiMessage msg) {
    if (!(obj instanceof IAutoLoginExtProtocol)) return false;
    IAutoLoginExtProtocol sdkobj = (IAutoLoginExtProtocol)obj;
    boolean ret = false;
    switch (msg.Method) {
      default:
        ret = false;
    }
    return ret;
  }

  /**
   * Forwards ReportUserInfo and NotifyUserAgreed. ret is never set to true here, so the chain in
   * Dispatch_Message continues past this helper even after a match.
   */
  private static boolean Dispatch_ILoginExtProtocol(ILoginProtocol obj, CISApiMessage msg) {
    if (!(obj instanceof ILoginExtProtocol)) return false;
    ILoginExtProtocol sdkobj = (ILoginExtProtocol)obj;
    boolean ret = false;
    switch (msg.Method) {
      case "ReportUserInfo":
        sdkobj.Receive_ReportUserInfo(msg.getProperty("info", HashMap.class));
        break;
      case "NotifyUserAgreed":
        sdkobj.Receive_NotifyUserAgreed();
        break;
    }
    return ret;
  }

  /**
   * Forwards the three real-name methods. AntiAddictionConfirm reads "data" as a raw HashMap, and
   * the other two carry no arguments.
   */
  private static boolean Dispatch_IRealNameExtProtocol(ILoginProtocol obj, CISApiMessage msg) {
    if (!(obj instanceof IRealNameExtProtocol)) return false;
    IRealNameExtProtocol sdkobj = (IRealNameExtProtocol)obj;
    boolean ret = false;
    switch (msg.Method) {
      case "RequestRealNameVerify":
        sdkobj.Receive_RequestRealNameVerify();
        break;
      case "GetRealNameUserInfo":
        sdkobj.Receive_GetRealNameUserInfo();
        break;
      case "AntiAddictionConfirm":
        sdkobj.Receive_AntiAddictionConfirm(msg.getProperty("data", HashMap.class));
        break;
    }
    return ret;
  }

  /**
   * Forwards SetSDKConfig to objects that implement ISDKConfigProtocol.
   */
  private static boolean Dispatch_ISDKConfigProtocol(ILoginProtocol obj, CISApiMessage msg) {
    if (!(obj instanceof ISDKConfigProtocol)) return false;
    ISDKConfigProtocol sdkobj = (ISDKConfigProtocol)obj;
    boolean ret = false;
    switch (msg.Method) {
      case "SetSDKConfig":
        // The anonymous TypeToken subclass captures the full HashMap<String, String> type for
        // Gson, which a plain HashMap.class cannot express because of type erasure.
        sdkobj.Receive_SetSDKConfig(msg.getProperty("config", new TypeToken<HashMap<String, String>>(){}.getType()));
        break;
    }
    return ret;
  }

  /**
   * The event interface has no one-way methods either, so only the type check runs.
   */
  private static boolean Dispatch_ISDKEventExtProtocol(ILoginProtocol obj, CISApiMessage msg) {
    if (!(obj instanceof ISDKEventExtProtocol)) return false;
    ISDKEventExtProtocol sdkobj = (ISDKEventExtProtocol)obj;
    boolean ret = false;
    switch (msg.Method) {
      default:
        ret = false;
    }
    return ret;
  }

  /**
   * Must run before any message for this protocol string arrives, or the map lookups in the
   * handlers find nothing.
   */
  public static void RegisterProtocol(String protocol, ILoginProtocol obj) {
    // A second registration under the same string replaces the earlier object in the map.
    SDKProtocolDict.put(protocol, obj);
    CISApplication.Log("CIS", "Login regist:" + obj);
    // Each registered string is bound to the same shared instance, which then tells protocols
    // apart by msg.Protocol.
    CISApiDispatcher.RegistReceiver(protocol, GetInstance(), new ProtocolCategory[]{ ProtocolCategory.Login });
  }

  /**
   * Wraps the auto-login result as a "ret" message for the dispatcher to return to the caller of
   * GetAutoLoginUserData.
   */
  public static CISApiMessage Ret_GetAutoLoginUserDataRet(APIResult<CISLoginUserData> data) {
    CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "ret");
    _msg.putProperty("data", data);
    return _msg;
  }

  public static CISApiMessage Ret_GetLoginUserDataRet(APIResult<CISLoginUserData> data) {
    CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "ret");
    _msg.putProperty("data", data);
    return _msg;
  }

  /**
   * A null value leaves out the "value" property rather than storing it, and Ret_GetSDKIdRet
   * treats a null id the same way.
   */
  public static CISApiMessage Ret_GetSDKConfigRet(String value) {
    CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "ret");
    if (value != null)
      _msg.putProperty("value", value);
    return _msg;
  }

  public static CISApiMessage Ret_GetSDKIdRet(String id) {
    CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "ret");
    if (id != null)
      _msg.putProperty("id", id);
    return _msg;
  }

  /**
   * Event messages are pushed through SendMessage instead of being returned, so they can be sent
   * at any time rather than only as a reply.
   */
  public static void Send_AntiAddictionMessage(CISAntiAddictionMsg msg) {
    CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "AntiAddictionMessage");
    if (msg != null)
      _msg.putProperty("msg", msg);
    SendMessage(_msg);
  }

  /**
   * Here, as in Send_LoginRequestResult, the wrapped result is stored without a null check.
   */
  public static void Send_GetRealNameUserInfoResult(APIResult<RealNameUserInfo> result) {
    CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "GetRealNameUserInfoResult");
    _msg.putProperty("result", result);
    SendMessage(_msg);
  }

  public static void Send_LoginRequestResult(APIResult<CISLoginUserData> data) {
    CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "LoginRequestResult");
    _msg.putProperty("data", data);
    SendMessage(_msg);
  }

  public static void Send_RequestRealNameVerifyRet(APIResult result) {
    CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "RequestRealNameVerifyRet");
    if (result != null)
      _msg.putProperty("result", result);
    SendMessage(_msg);
  }

  /**
   * Extra SDK data travels under the key "sdkextra", while Send_SDKInitResult uses "extra".
   */
  public static void Send_SDKEventLogout(HashMap extra) {
    CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "SDKEventLogout");
    if (extra != null)
      _msg.putProperty("sdkextra", extra);
    SendMessage(_msg);
  }

  /**
   * Announces an account switch. Either argument may be null and is then left out of the message.
   */
  public static void Send_SDKEventSwitch(CISLoginUserData data, HashMap extra) {
    CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "SDKEventSwitch");
    if (data != null)
      _msg.putProperty("data", data);
    if (extra != null)
      _msg.putProperty("sdkextra", extra);
    SendMessage(_msg);
  }

  /**
   * "success" is a primitive and is always written, while sdkId and extra are added only when
   * non-null.
   */
  public static void Send_SDKInitResult(String sdkId, boolean success, HashMap extra) {
    CISApiMessage _msg = CISApiMessage.create(PROTOCOL, "SDKInitResult");
    if (sdkId != null)
      _msg.putProperty("sdkId", sdkId);
    _msg.putProperty("success", success);
    if (extra != null)
      _msg.putProperty("extra", extra);
    SendMessage(_msg);
  }

  /**
   * Resolves the target object, then tries each one-way helper in the order ISDKConfig, ILoginExt,
   * IRealNameExt, ISDKEventExt, IAutoLoginExt, stopping once one returns true. The helpers shown
   * all return false, so every helper runs on each message and the method returns false.
   */
  public boolean Dispatch_Message(String method, CISApiMessage msg) {
    // The method argument is ignored here. Routing uses msg.Protocol for the object and msg.Method
    // inside each helper.
    ILoginProtocol sdkobj = SDKProtocolDict.get(msg.Protocol);
    if (sdkobj == null) return false;
    boolean ret = false;
    // Example: for an object implementing ILoginExtProtocol and IRealNameExtProtocol, an
    // "AntiAddictionConfirm" message fails the config type check, matches nothing in the login-ext
    // switch, and then reaches Receive_AntiAddictionConfirm in the real-name helper.
    if (!ret) ret =  Dispatch_ISDKConfigProtocol(sdkobj, msg);
    if (!ret) ret =  Dispatch_ILoginExtProtocol(sdkobj, msg);
    if (!ret) ret =  Dispatch_IRealNameExtProtocol(sdkobj, msg);
    if (!ret) ret =  Dispatch_ISDKEventExtProtocol(sdkobj, msg);
    if (!ret) ret =  Dispatch_IAutoLoginExtProtocol(sdkobj, msg);
    return ret;
  }

  /**
   * Request/reply counterpart of Dispatch_Message. The first helper that returns a non-null
   * message wins, and null means no interface of the object handled the method.
   */
  public CISApiMessage Dispatch_MessageCall(String method, CISApiMessage msg) {
    ILoginProtocol sdkobj = SDKProtocolDict.get(msg.Protocol);
    if (sdkobj == null) return null;
    CISApiMessage ret = null;
    // Because a later helper runs only while ret is still null, a method name that two implemented
    // interfaces share would be answered by the earlier one in this order.
    if (ret == null) ret =  DispatchCall_ISDKConfigProtocol(sdkobj, msg);
    if (ret == null) ret =  DispatchCall_ILoginExtProtocol(sdkobj, msg);
    if (ret == null) ret =  DispatchCall_IRealNameExtProtocol(sdkobj, msg);
    if (ret == null) ret =  DispatchCall_ISDKEventExtProtocol(sdkobj, msg);
    if (ret == null) ret =  DispatchCall_IAutoLoginExtProtocol(sdkobj, msg);
    return ret;
  }

  /**
   * Writes a debug line under the fixed "CISLogin" tag.
   */
  public void Log(String text) {
    android.util.Log.d("CISLogin", text);
  }

  /**
   * Entry point for one-way messages. Core ILoginProtocol methods are handled directly in the
   * switch, and every message, whether or not it matched, is then offered to the extension
   * helpers.
   */
  @Override
  public void processMessage(String method, CISApiMessage msg) {
    try {
      // The switch is on the method parameter, while the helpers in Dispatch_Message switch on
      // msg.Method.
      switch (method) {
        case "SDKInit_Login":
          {
            HashMap config = msg.getProperty("data", HashMap.class);
            Defines.ProtocolCategory category = ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
            // If no object is registered for msg.Protocol, get returns null and this call throws a
            // NullPointerException. The catch below logs it and Dispatch_Message is skipped.
            SDKProtocolDict.get(msg.Protocol).Receive_SDKInit(config, category); 
          }
          break;
        case "LoginRequest":
          {
            HashMap extra = msg.getProperty("extra", HashMap.class);
            SDKProtocolDict.get(msg.Protocol).Receive_LoginRequest(extra); 
          }
          break;
        case "Logout":
          SDKProtocolDict.get(msg.Protocol).Receive_Logout(); 
          break;
      }
      // Runs after the core methods so the extension helpers see every message. A core method name
      // that matches no extension case then reaches no further handler.
      Dispatch_Message(method, msg);
    } catch (Exception e) {
      // Logs under the message's protocol string as the tag, so failures from different registered
      // SDKs show up separately.
      android.util.Log.e(msg.Protocol, "ProcessMsg - " + method + "\n " + e);
      e.printStackTrace();
    }
  }

  /**
   * Entry point for request/reply messages. It returns the reply built by the SDK object, or null
   * when no handler produced one or an exception occurred.
   */
  @Override
  public CISApiMessage processMessageCall(String method, CISApiMessage msg) {
    CISApiMessage ret;
    try {
      switch (method) {
        // GetSDKId belongs to the base ILoginProtocol, so it is resolved here rather than through
        // the extension chain.
        case "GetSDKId":
          Defines.ProtocolCategory pc = Defines.ProtocolCategory.fromInteger(msg.getPropertyInt("category"));
          ret = SDKProtocolDict.get(msg.Protocol).Receive_GetSDKId(pc);
          break;
        default:
          // Any other method goes to the extension call chain, which yields null when the object
          // is unregistered or no interface matches.
          ret = Dispatch_MessageCall(method, msg);
          break;
      }
    } catch (Exception e) {
      // Any failure, including a missing registration, is turned into a null reply after logging,
      // so the caller never sees the exception.
      android.util.Log.e(msg.Protocol, "ProcessMsg - " + method + "\n " + e);
      ret = null;
      e.printStackTrace();
    }
    return ret;
  }

}
