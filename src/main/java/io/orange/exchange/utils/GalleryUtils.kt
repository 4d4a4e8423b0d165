/*
 * saveToGallery and its three aliases write a bitmap as a PNG into the shared Pictures collection,
 * returning false instead of throwing on any failure. decode is separate and only turns Base64
 * into text.
 */
package io.orange.exchange.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import java.io.File
import java.io.FileOutputStream

/**
 * Saves posters and QR codes to the phone's gallery (MediaStore Pictures), and decodes the
 * Base64 data handed back by the slide-check page.
 */
object GalleryUtils {

    /** Writes [bitmap] as a PNG into the gallery; returns whether it was stored. */
    @JvmStatic
    fun saveToGallery(context: Context, bitmap: Bitmap): Boolean {
        val name = "IMG_${System.currentTimeMillis()}.png"
        return try {
            val resolver = context.contentResolver
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            }
            // From Android Q, MediaStore creates the file under Pictures and the bitmap is written
            // through the returned uri. Older versions write the file directly and then register
            // its path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            } else {
                @Suppress("DEPRECATION")
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                // The directory is created if missing; if it can't be, opening the file throws and
                // the method returns false.
                dir.mkdirs()
                val file = File(dir, name)
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                @Suppress("DEPRECATION")
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                // True once the row is registered; the file is already on disk either way.
                return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) != null
            }
            // A null uri from insert means nothing was stored.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            // False when no stream could be opened for the new row.
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } != null
        } catch (e: Exception) {
            // A missing storage permission, an I/O error and the like all end here as false.
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap): Boolean = saveToGallery(context, bitmap)

    @JvmStatic
    fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Boolean = saveToGallery(context, bitmap)

    @JvmStatic
    fun saveImage(context: Context, bitmap: Bitmap): Boolean = saveToGallery(context, bitmap)

    /** The UTF-8 text of Base64 [data] ("" for null, empty or malformed input). */
    @JvmStatic
    fun decode(data: String?): String {
        if (data.isNullOrEmpty()) return ""
        return try {
            // DEFAULT accepts line breaks and padding; malformed input is caught below and gives
            // "".
            String(Base64.decode(data, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            ""
        }
    }
}
