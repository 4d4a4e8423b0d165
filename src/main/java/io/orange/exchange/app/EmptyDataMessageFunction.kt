/*
 * An RxJava function that turns an EmptyData1 response into a message string. With code 0, it
 * returns the server message when data is null or empty, and an empty string otherwise. A non-zero
 * code with null data throws ApiException; codes 401, 208 and 211 first have their message
 * replaced by the account_datepassed string.
 */
package io.orange.exchange.app

import io.orange.exchange.R
import io.orange.exchange.mvp.entity.EmptyData1
import io.reactivex.functions.Function

class EmptyDataMessageFunction<T> : Function<EmptyData1<T>, String> {
    override fun apply(t: EmptyData1<T>): String {
        return if (t.code.toInt() == 0) {
            if (t.data == null || t.data == "") {
                t.message
            } else {
                ""
            }
        } else if (t.code.toInt() != 0 && t.data == null) {
            if (t.code.toInt() == 401 || t.code.toInt() == 208 || t.code.toInt() == 211) {
                t.message = MyApplication.app!!.getString(R.string.account_datepassed)
            }
            throw ApiException(t.message, t.code.toString())
        } else {
            ""
        }
    }

}
