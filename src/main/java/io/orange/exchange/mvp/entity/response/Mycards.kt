package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A card of the user.
 */
@Keep
class Mycards
