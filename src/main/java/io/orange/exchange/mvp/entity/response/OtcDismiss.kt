package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Event posted when the server answers with the OTC code that closes an OTC popup.
 */
@Keep
class OtcDismiss(
    val code: String = ""
)
