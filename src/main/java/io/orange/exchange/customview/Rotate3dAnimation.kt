/*
 * The Camera is created in initialize, which runs before any frame is drawn, and each frame writes
 * a fresh matrix into the transformation.
 */
package io.orange.exchange.customview

import android.graphics.Camera
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Turns a view about its vertical axis through [centerX], [centerY] from [fromDegrees] to
 * [toDegrees], pushed back by up to [depthZ] (growing with time when [reverse], else shrinking),
 * so it flips in 3D.
 */
class Rotate3dAnimation(
    private val fromDegrees: Float,
    private val toDegrees: Float,
    private val centerX: Float,
    private val centerY: Float,
    private val depthZ: Float,
    private val reverse: Boolean
) : Animation() {

    private var camera: Camera? = null

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        camera = Camera()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Before initialize there is no camera, and the frame is left untouched.
        val camera = camera ?: return
        val degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime
        val matrix = t.matrix
        camera.save()
        // With depthZ 300 and reverse true, the depth is 0 at the start, 150 halfway and 300 at
        // the end; with reverse false it runs from 300 to 0.
        camera.translate(0f, 0f, if (reverse) depthZ * interpolatedTime else depthZ * (1f - interpolatedTime))
        camera.rotateY(degrees)
        camera.getMatrix(matrix)
        camera.restore()
        // Moving the centre to the origin before the camera matrix and back after makes the turn
        // happen about centerX, centerY rather than the view's corner.
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)
    }
}
