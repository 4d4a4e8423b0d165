package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * An invitation record.
 */
@Keep
class InventRecord
