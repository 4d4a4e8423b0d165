/*
 * Unwraps a BaseResponse into its data for an Rx chain. EmptyData, or code 0 with null data,
 * yields a new EmptyData (code, "", message) cast to T. A non-zero code with null data throws
 * ApiException carrying the response state, and anything else returns the data.
 */
package io.orange.exchange.app

import io.orange.exchange.R
import io.orange.exchange.mvp.entity.BaseResponse
import io.orange.exchange.mvp.entity.EmptyData
import io.reactivex.functions.Function

class ResponseDataFunction<T> : Function<BaseResponse<T>, T> {
    override fun apply(t: BaseResponse<T>): T {
        if (t.data is EmptyData || (t.code.toInt() == 0 && t.data == null)) {
            return EmptyData(
                t.code.toInt(), "", t.message
            ) as T
        } else if (t.code.toInt() != 0 && t.data == null) {

            if (t.code.toInt() == 401 || t.code.toInt() == 208 || t.code.toInt() == 211) {
                t.message = MyApplication.app!!.getString(R.string.account_datepassed)
            }
            // Code 500 with null data, for example, throws with the server message. Codes 4000,
            // 795, 796, 797, 4079, 4080, 4083 and 4084 fall through and throw with an empty
            // message instead.
            if (t.code.toInt() != 4000 && t.code.toInt() != 795
                && t.code.toInt() != 4079 && t.code.toInt() != 4080
                && t.code.toInt() != 4083 && t.code.toInt() != 4084
                && t.code.toInt() != 796 && t.code.toInt() != 797
            ) {
                throw ApiException(t.message, t.state.toString())
            }
            // these codes are reported without a message
            t.message == ""
            throw ApiException("", t.state.toString())
        } else {

            return t.data!!
        }
    }
}
