package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Event posted once the version check is done or its popup is closed.
 */
@Keep
class UpdateChecked(
    val message: String = ""
)
