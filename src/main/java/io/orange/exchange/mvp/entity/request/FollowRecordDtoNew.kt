/*
 * Page number and page size, here as integers rather than strings.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class FollowRecordDtoNew(var pageNum: Int, var pageSize: Int)
