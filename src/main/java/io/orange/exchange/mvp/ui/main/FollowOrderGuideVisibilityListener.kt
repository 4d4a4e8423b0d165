/*
 * Guide visibility listener whose onShown and onDismiss callbacks do nothing.
 */
package io.orange.exchange.mvp.ui.main

import com.binioter.guideview.GuideBuilder

class FollowOrderGuideVisibilityListener : GuideBuilder.OnVisibilityChangedListener {
    override fun onShown() {

    }

    override fun onDismiss() {

    }
}
