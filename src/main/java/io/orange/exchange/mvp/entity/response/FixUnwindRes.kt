package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Answer of closing a fixed-contract position.
 */
@Keep
class FixUnwindRes
