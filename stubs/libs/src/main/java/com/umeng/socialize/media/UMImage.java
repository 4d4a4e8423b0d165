// Stand-in for Umeng share (com.umeng.socialize; not served by any registry): only the members this app calls. No share client exists on this host, so a share reports an error to its listener.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, here a drawable resource of the app. */
public class UMImage {
    private final int mResId;

    public UMImage(Context context, int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}
