package io.orange.exchange.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View

import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class ViewBackgroundTarget(private val view: View) : CustomTarget<Bitmap>() {
    /**
     * Glide calls this when the request is cleared, and the background is replaced by the
     * placeholder.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        view.background = placeholder
    }

    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        // Each new load replaces the view's whole background.
        val drawable = ImageUtils.bitmap2Drawable(resource)
        view.background = drawable
    }
}
