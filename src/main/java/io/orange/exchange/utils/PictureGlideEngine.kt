/*
 * Gives the picture selector one way to load every image: all four loading methods end in Glide
 * loading the url into the given ImageView.
 */
package io.orange.exchange.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * The gallery's picture loader that PictureSelector 2.7 asks every selection for (2.2, which the
 * callers were written against, loaded pictures by itself): each picture through Glide.
 */
object PictureGlideEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        // Glide.with(context) ties the request to that context's lifecycle.
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * The long-image view and the callback are not used; the picture always goes into imageView.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView, longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?) =
        loadImage(context, url, imageView)

    /**
     * Folder covers and grid thumbnails load the full url the same way, with no size or
     * placeholder set.
     */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) = loadImage(context, url, imageView)
}
