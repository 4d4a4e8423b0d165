/*
 * Keyword, transType, sortType and paging, all as non-null strings.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class SeachTeacherVo(
    var keyword: String,
    var transType: String,
    var sortType: String,
    var pageNum: String,
    var pageSize: String
)
