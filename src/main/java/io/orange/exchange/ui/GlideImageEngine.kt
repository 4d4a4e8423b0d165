/*
 * Lets the image browser library load pictures through Glide.
 */
package io.orange.exchange.ui

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.maning.imagebrowserlibrary.ImageEngine

class GlideImageEngine : ImageEngine {
    override fun loadImage(context: Context?, url: String?, imageView: ImageView?, progressView: View?) {
        // A null context or imageView throws at the force unwrap.
        Glide.with(context!!).load(url).fitCenter().into(imageView!!)
    }
}
