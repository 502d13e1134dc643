/*
 * Checks the Google sign-in protocol P against the real play-services-auth classes under
 * Robolectric. Each test starts a fresh GameSide. LoginRequest launches the sign-in activity, and
 * finishSignIn plays back what that activity returns, so each reply can be matched to its request
 * through @MID. Success, user cancel and network failure each give exactly one LoginRequestResult,
 * with different error codes for the two failures. A result with nothing pending gives none, and
 * Logout clears the account held in the library's storage.
 */
package com.gallaria.cisframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Google sign-in (com.gallaria.google) with the real play-services-auth. */
@RunWith(FreshAppRunner.class)
public class GoogleSignInTest {
    private static final String P = "com.gallaria.google";
    private Application app;
    private GameSide game;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        game = GameSide.start();
    }

    /**
     * Builds a signed-in account with the library's own factory. The id, token and email set here
     * are the values the success reply is later checked against.
     */
    private static GoogleSignInAccount account() {
        // The account as Google's sign-in activity hands it back.
        return GoogleSignInAccount.zaa("108234", "eyJhbGciOi.token", "rider@example.com", "Rider", null, null, null, 4102444800L, "obfuscated-108234", new HashSet<>());
    }

    /** Google's sign-in activity finishes the pending request with this status. */
    private void finishSignIn(Status status, GoogleSignInAccount account) {
        // Takes the intent that the preceding LoginRequest started, so the result goes back to
        // that same request. This helper must follow a LoginRequest.
        ShadowActivity.IntentForResult started = shadowOf(game.activity.get()).getNextStartedActivityForResult();
        // The status always travels in the extra that the library reads back. An account is
        // attached only when one is given, and the result code is OK exactly in that case.
        Intent data = new Intent().putExtra("googleSignInStatus", status);
        if (account != null) {
            data.putExtra("googleSignInAccount", account);
        }
        shadowOf(game.activity.get()).receiveResult(started.intent, account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    @Test
    public void sdkIdAndInit() {
        assertEquals("GoogleLoginSDKInfo", game.call(P, "GetSDKId", "category", 0).get("id").getAsString());
        // The login SDK answers only to category 0; asking with category 1 yields null.
        assertNull(game.call(P, "GetSDKId", "category", 1));
        game.send(P, "SDKInit_Login", "category", 0);
        JsonObject init = game.last("SDKInitResult");
        assertEquals("GoogleLoginSDKInfo", init.get("sdkId").getAsString());
        assertTrue(init.get("success").getAsBoolean());
    }

    @Test
    public void loginRequestIsAnsweredUnderItsOwnIdForEachResult() {
        long signIn = game.send(P, "LoginRequest");
        // The sign-in activity is started for result with request code 9001. The stray result at
        // the end of the test reuses that same code.
        assertEquals(9001, shadowOf(game.activity.get()).peekNextStartedActivityForResult().requestCode);
        finishSignIn(Status.RESULT_SUCCESS, account());
        JsonObject success = game.last("LoginRequestResult");
        assertEquals(signIn, success.get("@MID").getAsLong());
        JsonObject user = success.getAsJsonObject("data").getAsJsonObject("data");
        assertEquals("108234", user.get("userid").getAsString());
        assertEquals("rider@example.com", user.get("email").getAsString());
        assertEquals("eyJhbGciOi.token", user.get("token").getAsString());
        assertEquals("google", user.get("ptype").getAsString());

        long cancelled = game.send(P, "LoginRequest");
        finishSignIn(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED), null);
        JsonObject cancel = game.last("LoginRequestResult");
        assertEquals(cancelled, cancel.get("@MID").getAsLong());
        // A cancel gives top-level code 84011 and a failure gives 8401. In both cases subCode
        // carries the library's status code unchanged.
        assertEquals(84011, cancel.getAsJsonObject("data").getAsJsonObject("error").get("code").getAsInt());
        assertEquals(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, cancel.getAsJsonObject("data").getAsJsonObject("error").get("subCode").getAsInt());

        long failed = game.send(P, "LoginRequest");
        finishSignIn(new Status(CommonStatusCodes.NETWORK_ERROR), null);
        JsonObject failure = game.last("LoginRequestResult");
        assertEquals(failed, failure.get("@MID").getAsLong());
        assertEquals(8401, failure.getAsJsonObject("data").getAsJsonObject("error").get("code").getAsInt());
        assertEquals(CommonStatusCodes.NETWORK_ERROR, failure.getAsJsonObject("data").getAsJsonObject("error").get("subCode").getAsInt());

        // A result with no request pending sends nothing.
        game.activity.get().onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", account()));
        // The count is still three: the extra result with the same request code came in with no
        // LoginRequest waiting, and no reply was sent for it.
        assertEquals(3, game.received("LoginRequestResult").size());
    }

    @Test
    public void logoutSignsOut() {
        // Stores an account as the library's last signed-in one, so that Logout has an account to
        // clear and the null check afterwards means something.
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        assertNotNull(GoogleSignIn.getLastSignedInAccount(app));
        game.send(P, "Logout");
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }
}
