/*
 * Exercises the rating plug-in registered at app start, driving it through GameSide messages and
 * reading its Ret events. The in-game review path succeeds only for GOOGLE_PLAY. The platform path
 * reports a status that depends on which view-intent handlers and packages are installed in the
 * shadowed system. Each launch records the store intent it started, which started() reads back.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.gallaria.cisframework.protocol.SupplyProtocol.RatingQueryStatus;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Rating (com.gallaria.rating), with the stand-in for Play's in-app review service. */
@RunWith(FreshAppRunner.class)
public class RatingTest {
    private static final String P = "com.gallaria.rating";
    /**
     * Platform codes sent as the platform field of each rating message.
     */
    private static final int APP_STORE = 1, GOOGLE_PLAY = 2, TAPTAP = 3;
    private Application app;
    private GameSide game;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        game = GameSide.start();
    }

    /**
     * Sends one launch request and returns the status of the newest Ret event, so each call must
     * produce a fresh Ret or the old status is read again.
     */
    private int launchPlatformRating(int platform) {
        game.send(P, "Rating_LaunchPlatformRating", "appId", "1234", "platform", platform);
        return game.last("Rating_LaunchPlatformRatingRet").get("status").getAsInt();
    }

    private String started() {
        // getNextStartedActivity pops the intent it returns, so each call reads the intent from
        // the latest launch only.
        return shadowOf(game.activity.get()).getNextStartedActivity().getDataString();
    }

    @Test
    public void sdkIdInitAndInGameSupport() {
        assertEquals("RatingSupplementarySDKInfo", game.call(P, "GetSDKId", "category", 6).get("id").getAsString());
        // The plug-in answers GetSDKId only for category 6. Category 0 gets no reply and call
        // returns null.
        assertNull(game.call(P, "GetSDKId", "category", 0));
        game.send(P, "SDKInit_Supply", "category", 6);
        assertTrue(game.last("SDKInitResult").get("success").getAsBoolean());

        // In-game rating is reported as supported only for GOOGLE_PLAY. TAPTAP and APP_STORE both
        // get false.
        assertTrue(game.call(P, "Rating_IsSupportInGameRating", "platform", GOOGLE_PLAY).get("res").getAsBoolean());
        assertFalse(game.call(P, "Rating_IsSupportInGameRating", "platform", TAPTAP).get("res").getAsBoolean());
        assertFalse(game.call(P, "Rating_IsSupportInGameRating", "platform", APP_STORE).get("res").getAsBoolean());
    }

    @Test
    public void inGameRatingRunsTheReviewFlowOnGooglePlayOnly() {
        game.send(P, "Rating_LaunchInGameRating", "appId", "1234", "platform", GOOGLE_PLAY);
        assertEquals(RatingQueryStatus.Success.getValue(), game.last("Rating_LaunchInGameRatingRet").get("status").getAsInt());

        // Clearing received makes the size check count only what the TAPTAP request produced:
        // exactly one Ret, with SystemUnavailable.
        game.received.clear();
        game.send(P, "Rating_LaunchInGameRating", "appId", "1234", "platform", TAPTAP);
        assertEquals(1, game.received.size());
        assertEquals(RatingQueryStatus.SystemUnavailable.getValue(), game.last("Rating_LaunchInGameRatingRet").get("status").getAsInt());
    }

    @Test
    public void platformRatingOpensTheStorePage() {
        String pkg = app.getPackageName();
        // APP_STORE is refused outright as SystemUnavailable, without trying to start anything.
        assertEquals(RatingQueryStatus.SystemUnavailable.getValue(), launchPlatformRating(APP_STORE));

        // With no activity able to handle a view intent, the Google Play launch fails.
        assertEquals(RatingQueryStatus.Failed.getValue(), launchPlatformRating(GOOGLE_PLAY));
        GameSide.installHandler(Intent.ACTION_VIEW, "https");
        // With only an https handler, the web details page opens but the status is AppRequired.
        assertEquals(RatingQueryStatus.AppRequired.getValue(), launchPlatformRating(GOOGLE_PLAY));
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, started());
        GameSide.installHandler(Intent.ACTION_VIEW, "market");
        // Once the market scheme has a handler, the store app's URI is used and the status becomes
        // Success.
        assertEquals(RatingQueryStatus.Success.getValue(), launchPlatformRating(GOOGLE_PLAY));
        assertEquals("market://details?id=" + pkg, started());

        // Without a com.taptap package installed, the web page opens and AppRequired is returned.
        assertEquals(RatingQueryStatus.AppRequired.getValue(), launchPlatformRating(TAPTAP));
        assertEquals("http://d.taptap.com/latest?identifier=" + pkg, started());
        PackageInfo taptap = new PackageInfo();
        taptap.packageName = "com.taptap";
        shadowOf(app.getPackageManager()).installPackage(taptap);
        // Installing the com.taptap package switches the launch to the app's own scheme, with the
        // review tab, and Success.
        assertEquals(RatingQueryStatus.Success.getValue(), launchPlatformRating(TAPTAP));
        assertEquals("taptap://taptap.com/app?identifier=" + pkg + "&tab_name=review&source=outer", started());
    }
}
