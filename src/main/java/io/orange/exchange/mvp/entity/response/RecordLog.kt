/*
 * Any type other than 1 marks a withdrawal. amount and createTime may be null.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A deposit (type 1) or withdrawal record.
 */
@Keep
class RecordLog {
    val type: Int = 0
    val amount: String? = null
    val state: String = ""
    val createTime: String? = null
}
