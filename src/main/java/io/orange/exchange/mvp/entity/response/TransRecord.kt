/*
 * Models one row of a sectioned transaction list, which is either a header or an item whose fields
 * are set after construction.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep
import com.chad.library.adapter.base.entity.SectionEntity

@Keep
class TransRecord : SectionEntity<String> {
    var operateAmount: String? = null
    var symbol: String? = null
    var logType : String? = null

    constructor(t: String) : super(t)
    /**
     * Builds a header row; the single-argument constructor builds an item row.
     */
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)

    var createTime: String = ""
    var type: String? = null
    var status: String? =null
}
