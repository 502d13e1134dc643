/*
 * Stand-in for the ThinkingData analytics SDK's configuration (the SDK is not served here). It
 * holds the app id and the mode that the project's calls give it; the server URL is not used,
 * since the stand-in sends nothing.
 */
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;

public class TDConfig {
    public enum ModeEnum {
        NORMAL,
        DEBUG
    }

    private static final HashMap<String, TDConfig> s_configs = new HashMap<>();

    final String appId;
    ModeEnum mode;

    private TDConfig(String appId) {
        this.appId = appId;
    }

    /**
     * One configuration per app id.
     */
    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = s_configs.get(appId);
        if (config == null) {
            config = new TDConfig(appId);
            s_configs.put(appId, config);
        }
        return config;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
