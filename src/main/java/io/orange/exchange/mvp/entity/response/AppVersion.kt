/*
 * Fields default to 0 or empty; force is compared with 1, so a missing key means not forced.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * The newest app version: number, text, release note, download url and whether the update is forced (1).
 */
@Keep
class AppVersion {
    val newVersion: Int = 0
    val versionString: String = ""
    val note: String = ""
    val url: String = ""
    val force: Int = 0
}
