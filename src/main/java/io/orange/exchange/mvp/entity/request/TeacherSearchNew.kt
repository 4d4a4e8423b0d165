/*
 * Like SeachTeacherVo plus a nullable userId, but with paging given as integers.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class TeacherSearchNew(
    var userId: String?,
    var keyword: String,
    var transType: String,
    var sortType: String,
    var pageNum: Int,
    var pageSize: Int
)
