/*
 * Answers rating requests from the CIS supply protocol. onCreate registers this object under
 * PROTOCOL with SupplyProtocol, which then calls the Receive_ methods. Each launch request is
 * answered through a matching Send_Rating_...Ret call that carries a RatingQueryStatus, sometimes
 * later from an asynchronous callback. In-game rating is offered only for GooglePlay, through the
 * Play Core review flow; platform rating opens a store page by Intent for Taptap or GooglePlay.
 * The lifecycle callbacks keep currentActivity set to the last created or started activity, and
 * every launch path depends on it being set.
 */
package com.gallaria.rating;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.ICIScustomSDK;
import com.gallaria.cisframework.protocol.SupplyProtocol;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.util.HashMap;

public class CISRating implements ICIScustomSDK, SupplyProtocol.ISupplyProtocol, SupplyProtocol.ISupplyRatingProtocol {
    private static final String TAG = "CISRating";
    public static final String PROTOCOL = "com.gallaria.rating";
    /**
     * Set by onActivityCreated and onActivityStarted and never cleared by the other callbacks, so
     * it keeps the last activity created or started. Both the package lookups and the launches go
     * through it.
     */
    private Activity currentActivity;
    /**
     * Supplies the app's own package name, which is used as the store identifier for platform
     * rating.
     */
    private Application m_app;

    @Override
    public void onCreate(Application app) {
        // The application is stored before registering, so it is already available when the first
        // protocol request arrives.
        m_app = app;
        CISApplication.LogD(TAG, "register protocol");
        SupplyProtocol.RegisterProtocol(PROTOCOL, this);
    }

    //-------------------------------------------------------
    // ISupplyRatingProtocol
    //-------------------------------------------------------
    @Override
    public CISApiDispatcher.CISApiMessage Receive_Rating_IsSupportInGameRating(SupplyProtocol.RatingPlatform platform) {
        CISApplication.LogD(TAG, "android does not support in game rating");
        // True only for GooglePlay; every other platform gets false.
        return SupplyProtocol.Ret_Rating_IsSupportInGameRatingRet(platform == SupplyProtocol.RatingPlatform.GooglePlay);
    }

    @Override
    public void Receive_Rating_LaunchInGameRating(String appId, SupplyProtocol.RatingPlatform platform) {
        CISApplication.LogD(TAG, "Receive_Rating_LaunchInGameRating");
        // For GooglePlay the result is sent later, from the review task callbacks; every other
        // platform is answered at once with SystemUnavailable.
        if (platform == SupplyProtocol.RatingPlatform.GooglePlay) {
            launchInGameReviewGoogle();
        } else {
            SupplyProtocol.Send_Rating_LaunchInGameRatingRet(SupplyProtocol.RatingQueryStatus.SystemUnavailable);
        }
    }

    @Override
    public void Receive_Rating_LaunchPlatformRating(String appId, SupplyProtocol.RatingPlatform platform) {
        CISApplication.LogD(TAG, "launch platform rating:" + appId + " plat:" + platform);
        // The appId argument is only logged: Taptap and GooglePlay are looked up by this app's
        // package name. AppStore is answered with SystemUnavailable and any other value with
        // Failed.
        switch (platform) {
            case AppStore:
                SupplyProtocol.Send_Rating_LaunchPlatformRatingRet(SupplyProtocol.RatingQueryStatus.SystemUnavailable);
                break;
            case Taptap:
                LaunchTaptapRating(m_app.getPackageName());
                break;
            case GooglePlay:
                LaunchGooglePlayRating(m_app.getPackageName());
                break;
            default:
                SupplyProtocol.Send_Rating_LaunchPlatformRatingRet(SupplyProtocol.RatingQueryStatus.Failed);
                break;
        }
    }

    /**
     * Builds a deep link to the review tab of the app's page and checks whether the client is
     * installed by looking up its package. If the client is installed, the deep link is opened and
     * Success is sent; if not, the web download page is opened and AppRequired is sent, so the
     * caller knows the client app is needed.
     */
    private void LaunchTaptapRating(String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("taptap://taptap.com/app?identifier=" + appId + "&tab_name=review&source=outer");
        intent.setData(uri);
        PackageInfo packageInfo = null;
        try {
            // The NameNotFoundException is swallowed on purpose, because a missing client must
            // leave packageInfo null and select the web fallback.
            packageInfo = currentActivity.getPackageManager().getPackageInfo("com.taptap", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (null == packageInfo) {
            intent = new Intent(Intent.ACTION_VIEW);
            // The fallback is started in a new task, with a fresh intent that replaces the
            // deep-link one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.parse("http://d.taptap.com/latest?identifier=" + appId);
            intent.setData(uri);
            currentActivity.startActivity(intent);
            SupplyProtocol.Send_Rating_LaunchPlatformRatingRet(SupplyProtocol.RatingQueryStatus.AppRequired);
        } else {
            currentActivity.startActivity(intent);
            SupplyProtocol.Send_Rating_LaunchPlatformRatingRet(SupplyProtocol.RatingQueryStatus.Success);
        }
    }

    /**
     * Tries the store app's details URI first and, if nothing can handle it, the web details page.
     * Resolving before each start avoids launching an intent that has no handler. The status tells
     * the caller which path ran: Success for the store app, AppRequired for the web page, Failed
     * when neither resolves.
     */
    private void LaunchGooglePlayRating(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("market://details?id=" + packageName);
        intent.setData(uri);
        // resolveActivity returns null when no installed activity accepts the intent.
        if (intent.resolveActivity(currentActivity.getPackageManager()) != null) {
            currentActivity.startActivity(intent);
            SupplyProtocol.Send_Rating_LaunchPlatformRatingRet(SupplyProtocol.RatingQueryStatus.Success);
        } else {
            // fallback to open google play
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            intent.setData(uri);
            if (null != intent.resolveActivity(currentActivity.getPackageManager())) {
                currentActivity.startActivity(intent);
                SupplyProtocol.Send_Rating_LaunchPlatformRatingRet(SupplyProtocol.RatingQueryStatus.AppRequired);
            } else {
                SupplyProtocol.Send_Rating_LaunchPlatformRatingRet(SupplyProtocol.RatingQueryStatus.Failed);
            }
        }
    }

    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category) {
        // Only the Supply category gets an id; for any other category null is returned, meaning
        // this plugin has no id there.
        if (category == Defines.ProtocolCategory.Supply)
            return SupplyProtocol.Ret_GetSDKIdRet(SupplyProtocol.SupplementarySDKEnum.RatingSupplementarySDKInfo.name());
        else
            return null;
    }

    @Override
    public void Receive_SDKInit(HashMap vars, Defines.ProtocolCategory category) {
        if (category == Defines.ProtocolCategory.Supply) {
            // Nothing needs setting up, so init is reported as successful at once, under the same
            // enum name that Receive_GetSDKId returns.
            SupplyProtocol.Send_SDKInitResult(SupplyProtocol.SupplementarySDKEnum.RatingSupplementarySDKInfo.name(), true, null);
        }
    }

    /**
     * A two-step Play review: requestReviewFlow fetches a ReviewInfo asynchronously, then
     * launchReviewFlow shows the review with that ReviewInfo on the same activity. If the request
     * task fails, Failed is sent. Exceptions thrown while setting up, such as
     * ClassNotFoundException from loadClass when the review library is absent, are caught and
     * reported as SystemUnavailable.
     */
    private void launchInGameReviewGoogle() {
        try {
            if (null == currentActivity.getClassLoader().loadClass("com.google.android.play.core.review.ReviewManagerFactory")) {
                SupplyProtocol.Send_Rating_LaunchInGameRatingRet(SupplyProtocol.RatingQueryStatus.SystemUnavailable);
            }
            ReviewManager manager = ReviewManagerFactory.create(currentActivity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> requestTask) {
                    if (requestTask.isSuccessful()) {
                        ReviewInfo reviewInfo = requestTask.getResult();
                        // The ReviewInfo from the finished request goes straight into the launch,
                        // on the manager captured from the enclosing method.
                        Task<Void> flow = manager.launchReviewFlow(currentActivity, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                SupplyProtocol.Send_Rating_LaunchInGameRatingRet(SupplyProtocol.RatingQueryStatus.Success);
                            }
                        });
                        flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                SupplyProtocol.Send_Rating_LaunchInGameRatingRet(SupplyProtocol.RatingQueryStatus.Success);
                            }
                        });
                        flow.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                SupplyProtocol.Send_Rating_LaunchInGameRatingRet(SupplyProtocol.RatingQueryStatus.Failed);
                            }
                        });
                    } else {
                        SupplyProtocol.Send_Rating_LaunchInGameRatingRet(SupplyProtocol.RatingQueryStatus.Failed);
                    }
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown inside the task callbacks run later and are not caught here; this
            // catch covers only the synchronous setup.
            CISApplication.LogE(TAG, ex);
            SupplyProtocol.Send_Rating_LaunchInGameRatingRet(SupplyProtocol.RatingQueryStatus.SystemUnavailable);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // Creation and start both update the reference, so a later launch targets the activity
        // that most recently came up.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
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
}
