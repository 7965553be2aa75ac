// Stand-in for Play Core in-app review (com.google.android.play:core 1.x), a store service not rebuilt here:
// no review is ever granted.
package com.google.android.play.core.review;

public class ReviewInfo {
}
