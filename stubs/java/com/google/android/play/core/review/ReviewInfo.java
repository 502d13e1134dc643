/* Stand-in for Play's in-app review token (Play Core 1.x is not served here). */
package com.google.android.play.core.review;

public class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
