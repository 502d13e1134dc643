/*
 * Stand-in for the ThinkingData analytics SDK's configuration (the SDK is not served here). It
 * holds what the project's calls give it: the app id, the server URL and the mode.
 */
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;

public class TDConfig {
    public enum ModeEnum {
        DEBUG
    }

    private static final HashMap<String, TDConfig> s_configs = new HashMap<>();

    final String appId;
    final String serverUrl;
    ModeEnum mode;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /**
     * One configuration per app id.
     */
    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = s_configs.get(appId);
        if (config == null) {
            config = new TDConfig(appId, serverUrl);
            s_configs.put(appId, config);
        }
        return config;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
