/*
 * Image and target url, both empty strings when the answer omits them.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A home banner: its image and the page it opens.
 */
@Keep
class BannerImg {
    val imageUri: String = ""
    val htmlUrl: String = ""
}
