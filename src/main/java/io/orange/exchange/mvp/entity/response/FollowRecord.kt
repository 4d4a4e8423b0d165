package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A follower of a teacher (older API).
 */
@Keep
class FollowRecord
