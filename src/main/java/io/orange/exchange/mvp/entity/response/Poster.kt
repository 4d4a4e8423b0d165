/*
 * Holds an invitation poster. Most fields are vars so the poster can be filled in after it is
 * built, and the loaded image is kept apart from the parsed data.
 */
package io.orange.exchange.mvp.entity.response

import android.graphics.Bitmap
import androidx.annotation.Keep

/**
 * An invitation poster; the QR of inviteLink is drawn on it once inviteBannerImg is loaded.
 */
@Keep
class Poster {
    var title: String = ""
    val posterUrl: String? = null
    val posterRemark: String = ""
    var activeStatus: Int? = null
    var amount: Double? = null
    var inviteLink: String? = null
    @Transient var inviteBannerImg: Bitmap? = null
}
