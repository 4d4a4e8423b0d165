/*
 * type and isChecked are the only vars, so code may change them after parsing; isChecked starts
 * false.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * A bank, or a bank card of the user (type 0 is the default card).
 */
@Keep
class Bank {
    val id: Int = 0
    val bankName: String = ""
    val bankCode: String? = null
    val bankCardNo: String = ""
    val bankBranchName: String = ""
    val picture: String = ""
    var type: Int = 0
    var isChecked: Boolean = false
}
