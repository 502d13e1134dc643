/*
 * Drives the Play billing protocol P from the game side when no billing service exists, so each
 * request is checked against its failure reply. Messages go out through GameSide. Each send
 * returns an id that the matching reply echoes as @MID, and game.last reads the newest reply of a
 * given name. The single test runs in a fixed order: the SDK id query, init, refresh, purchase,
 * and then two requests that must produce nothing.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Play billing (com.gallaria.google.iab) with the real billing 4.0.0. There is no Play Store here,
 * so the billing service is unavailable and every request ends in its error reply.
 */
@RunWith(FreshAppRunner.class)
public class GoogleIABTest {
    private static final String P = "com.gallaria.google.iab";

    @Test
    public void eachRequestReachesItsReplyWithoutTheBillingService() {
        GameSide game = GameSide.start();
        assertEquals("GoogleIAPSDKInfo", game.call(P, "GetSDKId", "category", 1).get("id").getAsString());
        // Only category 1 gets this SDK's id; asking with category 0 yields null instead of an
        // object.
        assertNull(game.call(P, "GetSDKId", "category", 0));

        game.send(P, "SDKInit_IAP", "category", 1);
        JsonObject init = game.last("SDKInitResult");
        assertEquals("GoogleIAPSDKInfo", init.get("sdkId").getAsString());
        assertFalse(init.get("success").getAsBoolean());
        // The test depends on the exact log text, including the setup response code 3 and its
        // message.
        assertTrue(GameSide.log("CISGoogleIAB").contains("onBillingSetupFinished: Failed  code:3 message:Billing service unavailable on device."));

        long refresh = game.send(P, "RefreshProducts", "products", new String[]{"gem_100", "gem_500"});
        JsonObject refreshed = game.last("OnRefreshResult");
        assertEquals(refresh, refreshed.get("@MID").getAsLong());
        // Refresh fails with the common RequestError code, and its reply is tied to the request by
        // the @MID that send returned.
        assertEquals(Defines.APICommonError.RequestError.getValue(), refreshed.getAsJsonObject("res").getAsJsonObject("error").get("code").getAsInt());

        long purchase = game.send(P, "PurchaseProduct", "request", Map.of("sku", "gem_100", "cisOrderID", "order-1"));
        JsonObject purchased = game.last("OnPurchaseResult");
        assertEquals(purchase, purchased.get("@MID").getAsLong());
        // The purchase reply carries 9001 as its error code, not the common RequestError that
        // refresh used.
        assertEquals(9001, purchased.getAsJsonObject("res").getAsJsonObject("error").get("code").getAsInt());
        // The request is answered once: a return to the app adds no PurchaseCancel.
        game.activity.pause().resume();
        assertEquals(1, game.received("OnPurchaseResult").size());

        // The count is taken before the last two requests, so any reply to either one would raise
        // it. Equality shows that neither answers, and the empty log for P shows that neither
        // logged anything.
        int sent = game.received.size();
        game.send(P, "RestorePurchase");
        game.send(P, "ConfirmPurchase", "transaction", Map.of("transactionID", "GPA.3301-1", "ptype", 2));
        assertEquals(sent, game.received.size());
        assertTrue(GameSide.log(P).isEmpty());
    }
}
