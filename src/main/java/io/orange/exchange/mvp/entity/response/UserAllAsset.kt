package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * All assets of the user.
 */
@Keep
class UserAllAsset
