package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A copy-trading order (older API).
 */
@Keep
class UserOrder
