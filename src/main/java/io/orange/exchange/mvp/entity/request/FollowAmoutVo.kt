/*
 * Pairs an amount string with a teacherId; neither may be null.
 */
package io.orange.exchange.mvp.entity.request

import androidx.annotation.Keep

@Keep
class FollowAmoutVo(var amount: String, var teacherId: String)
