// Stand-in for Play Core in-app review (com.google.android.play:core 1.x), a store service not rebuilt here:
// the review flow always answers unavailable, so the app falls back to the store page.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    /**
     * The context is ignored here, while Play Core builds its manager from it.
     */
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
