package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A copy-trading position (older API).
 */
@Keep
class UserFollowStorage
