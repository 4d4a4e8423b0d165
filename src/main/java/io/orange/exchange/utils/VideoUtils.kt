/*
 * Wraps two Android media APIs: a scan of the camera list for a front-facing camera, and a
 * one-shot frame grab that writes a JPEG and reports it through a callback.
 */
package io.orange.exchange.utils

import android.graphics.Bitmap
import android.hardware.Camera
import android.media.MediaMetadataRetriever
import java.io.File
import java.io.FileOutputStream

/**
 * Camera and video helpers for the identity video recording.
 */
object VideoUtils {

    /** Whether the device has a front-facing camera. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isFrontCamera(): Boolean {
        val info = Camera.CameraInfo()
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return true
        }
        return false
    }

    /**
     * Saves the first frame of the video at [videoPath] as a JPEG beside it and hands that file to
     * [onFrame]; nothing is called when no frame can be read.
     */
    @JvmStatic
    fun getFirstFrame(videoPath: String, onFrame: (File) -> Unit) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoPath)
            val frame: Bitmap = retriever.getFrameAtTime(0) ?: return
            // The name is built from the path up to its last dot: "/v/clip.mp4" gives
            // "/v/clip_frame.jpg". A path with no dot gets "_frame.jpg" appended to the whole
            // path.
            val file = File(videoPath.substringBeforeLast('.') + "_frame.jpg")
            FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            onFrame(file)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }
    }
}
