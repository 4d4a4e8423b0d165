// Stand-in for MVPArms (me.jessyan:arms, not served by any registry): only the members this app calls.
package com.jess.arms.utils;

import android.content.Context;

import java.io.File;

public final class DataHelper {

    private DataHelper() {
    }

    /** The app's cache directory: on external storage when there is one, else internal. */
    public static File getCacheFile(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }
}
