/* Stand-in for Play Core's task listener (Play Core 1.x is not served here). */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
