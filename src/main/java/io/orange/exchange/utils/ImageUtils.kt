/*
 * readPictureDegree gets the angle a camera photo was saved at, and rotateBitmap turns the decoded
 * bitmap by that angle so it shows upright.
 */
package io.orange.exchange.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.IOException

/**
 * Rotation helpers for photos taken with the camera.
 */
object ImageUtils {

    /** A copy of [bitmap] turned clockwise by [degrees]. */
    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        // 0, 360 or -360 return the same bitmap, not a copy.
        if (degrees % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        // For 90 or 270 the result's width and height are swapped, and filtering smooths the turn.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** The rotation (0, 90, 180 or 270) recorded in the EXIF data of the picture at [path]. */
    @JvmStatic
    fun readPictureDegree(path: String): Int {
        return try {
            // Only plain rotations count; mirrored and other EXIF orientations give 0.
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            // An unreadable or missing file counts as not rotated.
            0
        }
    }
}
