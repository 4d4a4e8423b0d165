/*
 * The gallery layout manager calls this for each visible item as it scrolls; scale and alpha both
 * come from one clamped distance.
 */
package io.orange.exchange.customview

import android.view.View
import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager
import kotlin.math.abs
import kotlin.math.min

/**
 * Gallery look for the card and poster carousels: the centred item at full size and opacity, its
 * neighbours smaller and fainter the farther they are from the centre (fraction 0 at the centre,
 * ±1 one item away).
 */
class GalleryTransformer : GalleryLayoutManager.ItemTransformer {

    override fun transformItem(layoutManager: GalleryLayoutManager, item: View, fraction: Float) {
        // Clamping gives items two or more away the one-away look. At fraction 0.5 the scale is
        // 0.9 and alpha 0.75; at 1 or beyond they are 0.8 and 0.5.
        val distance = min(abs(fraction), 1f)
        item.pivotX = item.width / 2f
        item.pivotY = item.height / 2f
        val scale = 1f - SCALE_LOSS * distance
        item.scaleX = scale
        item.scaleY = scale
        item.alpha = 1f - ALPHA_LOSS * distance
    }

    companion object {
        private const val SCALE_LOSS = 0.2f
        private const val ALPHA_LOSS = 0.5f
    }
}
