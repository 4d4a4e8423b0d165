/*
 * A card's id, name, url and content, plus an isSendTofriend flag.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class SendCardToFriend(
    var isSendTofriend: Boolean,
    var cardId: String,
    var cardname: String,
    var cardUrl: String,
    var content: String
)
