package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A country of the area-code list.
 */
@Keep
class Country
