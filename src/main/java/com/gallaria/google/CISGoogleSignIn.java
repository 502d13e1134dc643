/*
 * Adds Google Sign-In as a login backend for the CIS framework's login protocol. onCreate
 * registers the handler and reads the OAuth client id from config, and onActivityCreated stores
 * the activity used for later calls. A login request records its message id and starts the sign-in
 * activity. onActivityResult turns the returned account or error into a success or error result
 * sent under that id, then clears it so a single request gets a single reply. Logout signs out of
 * the client and only logs when it finishes.
 */
package com.gallaria.google;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.ICIScustomSDK1;
import com.gallaria.cisframework.protocol.LoginProtocol;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

public class CISGoogleSignIn implements ICIScustomSDK1, LoginProtocol.ILoginProtocol {
    private static final String Tag = "CISGoogle";
    public static String PROTOCOL = "com.gallaria.google";
    private Activity m_mainActivity;
    /**
     * Message id of the pending login request, or null when none is pending. Results that arrive
     * while it is null are ignored.
     */
    private Long m_signReqId;
    private GoogleSignInClient m_client;
    /**
     * Static and read in onCreate. The client built by getClient keeps the value it had when first
     * created.
     */
    private static String clientID;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Built once and then reused. It requests the account id, an ID token for clientID, and the
     * email. m_mainActivity must already be set by onActivityCreated, because this method runs on
     * login and logout requests.
     */
    private GoogleSignInClient getClient() {
        if (m_client == null) {
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestId()
                    .requestIdToken(clientID)
                    .requestEmail()
                    .build();

            m_client = GoogleSignIn.getClient(m_mainActivity, signInOptions);
        }
        return m_client;
    }

    @Override
    public void onCreateInAllProcesses(Application application, boolean isMainProcess) {

    }

    @Override
    public void onCreate(Application application) {
        // Registers this instance under PROTOCOL so the login protocol routes its calls here.
        LoginProtocol.RegisterProtocol(PROTOCOL, this);

        clientID = CISApplication.GetConfigData("com.gallaria.google.CISGoogleSignIn", "Client_ID");
        CISApplication.LogD(Tag,"clientid: "+clientID);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // Keeps the most recently created activity. Sign-in and sign-out both run against it.
        m_mainActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_signReqId == null)
            return;
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account;
            try {
                // Throws ApiException carrying a status code when sign-in failed or was cancelled.
                account = task.getResult(ApiException.class);
                if (account == null) {
                    // -2 is local to this class. Being non-cancel, it maps to SDK_AUTH_FAILED.
                    sendSignInFailed(-2, "account data is null");
                } else {
                    sendSignInSuccess(account);
                }
            } catch (ApiException ex) {
                CISApplication.LogE(Tag, ex);
                sendSignInFailed(ex.getStatusCode(), ex.getMessage());
            }
        }
    }

    private void sendSignInSuccess(GoogleSignInAccount account) {
        String id = account.getId();
        String token = account.getIdToken();
        String email = account.getEmail();
        CISApplication.LogD(Tag, "signin account id: "+ id);
        CISApplication.LogD(Tag, "signin account token received: "+ (token != null));
        CISApplication.LogD(Tag, "signin account mail: "+ email);
        LoginProtocol.CISLoginUserData userData = new LoginProtocol.CISLoginUserData();
        userData.userid = id;
        userData.email = email;
        userData.token = token;
        userData.ptype = "google";

        // Sets the dispatcher's next message id to the stored request id before sending, which
        // pairs this reply with the original login request.
        CISApiDispatcher.SetNextSendMsgId(m_signReqId);

        LoginProtocol.Send_LoginRequestResult(APIResult.Success(userData));

        // Cleared so that a later activity result without a new request is ignored.
        m_signReqId = null;
    }

    private void sendSignInFailed(int resultCode, String msg) {
        CISApplication.LogD(Tag, "signin failed: "+msg);
        CISApiDispatcher.SetNextSendMsgId(m_signReqId);
        // Only SIGN_IN_CANCELLED becomes SDK_USER_CANCEL. Every other code, including -2, becomes
        // SDK_AUTH_FAILED, and the raw code is passed along as the third argument.
        if (resultCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            LoginProtocol.Send_LoginRequestResult(APIResult.Error(LoginProtocol.CISLoginRetCode.SDK_USER_CANCEL.getValue(), msg, resultCode));
        } else {
            LoginProtocol.Send_LoginRequestResult(APIResult.Error(LoginProtocol.CISLoginRetCode.SDK_AUTH_FAILED.getValue(), msg, resultCode));
        }
        m_signReqId = null;
    }

    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory protocolCategory) {
        // Answers only for the Login category. Any other category returns null.
        if (protocolCategory == Defines.ProtocolCategory.Login) {
            CISApplication.LogD(Tag, "getSDKId");
            return LoginProtocol.Ret_GetSDKIdRet(Defines.LoginSDKEnum.GoogleLoginSDKInfo.toString());
        }
        return null;
    }

    @Override
    public void Receive_SDKInit(HashMap hashMap, Defines.ProtocolCategory protocolCategory) {
        // Reports successful init immediately, since the Google client is built lazily on first
        // use.
        if (protocolCategory == Defines.ProtocolCategory.Login) {
            CISApplication.LogD(Tag, "SDKInit");
            LoginProtocol.Send_SDKInitResult(Defines.LoginSDKEnum.GoogleLoginSDKInfo.toString(), true, null);
        }
    }

    @Override
    public void Receive_LoginRequest(HashMap hashMap) {
        // Captures the id from the dispatcher's current message context while this request is
        // being handled, so the asynchronous result can be sent under it later.
        m_signReqId = CISApiDispatcher.MsgCtx().MessageId;
        CISApplication.LogD(Tag, "start signin intent");
        CISApplication.LogD(Tag, "Signin : ");
        // The outcome arrives through onActivityResult with RC_SIGN_IN.
        m_mainActivity.startActivityForResult(getClient().getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void Receive_Logout() {
        // Sign-out runs asynchronously. The listener only logs completion, and no result is sent
        // back through the login protocol.
        getClient().signOut().addOnCompleteListener(m_mainActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                CISApplication.LogD(Tag, "signout complete");
            }
        });
    }

}
