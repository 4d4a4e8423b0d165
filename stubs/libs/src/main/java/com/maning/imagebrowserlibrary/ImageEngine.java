// Stand-in for MNImageBrowser (com.github.maning0303:MNImageBrowser, not served by any registry): only the members this app calls.
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads one image of the browser into its ImageView (the app supplies it, e.g. with Glide).
 */
public interface ImageEngine {

    /** @param progressView a view showing the loading, or null when there is none */
    void loadImage(Context context, String url, ImageView imageView, View progressView);
}
