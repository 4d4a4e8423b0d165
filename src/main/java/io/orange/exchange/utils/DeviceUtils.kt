/*
 * Gives an id for this device. getDeviceId prefers ANDROID_ID and falls back to getUniqueId, whose
 * random id lives in private preferences and so lasts until the app's data is cleared.
 */
package io.orange.exchange.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * Identifiers of this installation sent with login and device registration.
 */
object DeviceUtils {

    private const val PREFS = "device_info"
    private const val UNIQUE_ID_KEY = "unique_id"

    /** A random id made once per installation and kept in the app's preferences. */
    @JvmStatic
    fun getUniqueId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Once stored, the same id comes back on every call.
        prefs.getString(UNIQUE_ID_KEY, null)?.let { return it }
        // A UUID without dashes: 32 hex characters.
        val id = UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString(UNIQUE_ID_KEY, id).apply()
        return id
    }

    /** The system's ANDROID_ID, or the installation's unique id when there is none. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A null or empty ANDROID_ID falls back to the stored id.
        return if (androidId.isNullOrEmpty()) getUniqueId(context) else androidId
    }
}
