/*
 * Stand-in for Play's in-app review service (Play Core 1.x is not served here). Like the service,
 * it grants a review for this app and completes the flow at once; the flow is logged under the tag
 * ReviewManager instead of showing Play's review card.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    /**
     * This request always succeeds here, while Play's request fails when the Play Store is not
     * available.
     */
    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo(context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "review flow for " + reviewInfo.packageName + " over " + activity.getClass().getName());
        return Task.forResult(null);
    }
}
