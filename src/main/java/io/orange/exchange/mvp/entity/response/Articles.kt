/*
 * Title and html_url default to empty strings when the answer omits them.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A help-centre notice shown in the home marquee.
 */
@Keep
class Articles {
    val title: String = ""
    val html_url: String = ""
}
