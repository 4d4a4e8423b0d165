package io.orange.exchange.mvp.entity.response

import android.graphics.Bitmap
import androidx.annotation.Keep

/**
 * An invitation poster; the QR of inviteLink is drawn on it once inviteBannerImg is loaded.
 */
@Keep
class Poster {
    val title: String = ""
    val posterUrl: String? = null
    val activeStatus: Int = 0
    val amount: String = ""
    var inviteLink: String? = null
    var inviteBannerImg: Bitmap? = null
}
