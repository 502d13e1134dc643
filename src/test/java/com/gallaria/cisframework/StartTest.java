/*
 * Starts the app as the manifest declares it and checks what startup produced. It covers the
 * application class, a config value, and the set of SDK classes loaded. It then checks which
 * plug-ins each protocol router holds, and that the built-in native and verify protocols answer
 * calls.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallaria.google.CISGoogleSignIn;
import com.gallaria.google.iab.CISGoogleIAB;
import com.gallaria.rating.CISRating;
import com.gallaria.thinkingdata.CISThinkingData;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(FreshAppRunner.class)
public class StartTest {
    @Test
    public void appStartsFromTheManifestWithItsConfigAndSdks() {
        GameSide game = GameSide.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof CISBaseApplication);
        assertEquals("Landscape", CISApplication.GetConfigData("android-orientation"));
        Set<Class<?>> sdks = new HashSet<>();
        for (ICIScustomSDK sdk : CISApplication.getInstance().mSDKs) {
            sdks.add(sdk.getClass());
        }
        // Compared as a set of classes, so order in mSDKs does not matter.
        assertEquals(Set.of(CISGoogleSignIn.class, CISGoogleIAB.class, CISRating.class, CISThinkingData.class, CISNative.class), sdks);

        assertEquals("[\"com.gallaria.google\"]", CISApiDispatcher.CISAPIProtocol_QueryProtocols("Login"));
        assertEquals("[\"com.gallaria.google.iab\"]", CISApiDispatcher.CISAPIProtocol_QueryProtocols("IAP"));
        assertEquals("[\"com.gallaria.rating\"]", CISApiDispatcher.CISAPIProtocol_QueryProtocols("Supply"));
        assertEquals("GoogleLoginSDKInfo", game.call("com.gallaria.google", "GetSDKId", "category", 0).get("id").getAsString());
        // The native protocol answers GetBuildUUID with a fixed uuid string, which this assertion
        // pins exactly.
        assertEquals("ace64031-7933-48bf-8b41-b67370e8e38d", game.call(CISNative.PROTOCOL, "GetBuildUUID").get("uuid").getAsString());

        // VerifyAPIResult returns the data it is given, wrapped under result.data.
        JsonObject echo = game.call(CISProtocolVerify.PROTOCOL, "VerifyAPIResult", "data", "hi");
        assertEquals("hi", echo.getAsJsonObject("result").get("data").getAsString());
    }
}
