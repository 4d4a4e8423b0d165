package io.orange.exchange.app

import io.orange.exchange.mvp.entity.BaseResponse
import io.orange.exchange.mvp.entity.EmptyData
import io.reactivex.functions.Function

/**
 * Like ResponseDataFunction, but success means the code string "200", null data always throws, and
 * ApiException carries the code, not the state. With "200" and null data, EmptyData gets code 0
 * and state set to the response code.
 */
class ResponseUnwrapFunction<T> : Function<BaseResponse<T>, T> {
    override fun apply(t: BaseResponse<T>): T {
        if (t.data is EmptyData || (t.code.contentEquals("200") && t.data == null)) {
            return EmptyData(
                code = 0,
                state = t.code,
                message = t.message
            ) as T
        } else if (t.data == null) {
            throw ApiException(t.message, t.code)
        } else {
            return t.data!!
        }
    }
}
