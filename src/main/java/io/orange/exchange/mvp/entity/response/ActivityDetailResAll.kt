/*
 * Carries its own code, message and data instead of BaseResponse; every field has a default, so
 * absent keys keep an empty, zero, false or null value.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Answer of the card activity page: the envelope code and message with the activity itself.
 */
@Keep
class ActivityDetailResAll {
    val code: String = ""
    val message: String = ""
    /**
     * Null when the answer has no data object; check it before reading the activity.
     */
    val data: ActivityDetail? = null

    /**
     * The card activity: its time window, draw counts and limits, reward and rules.
     */
    @Keep
    class ActivityDetail {
        val enable: Boolean = false
        val title: String = ""
        val activityStatus: String = ""
        val startTime: String = ""
        val endTime: String = ""
        val showJoin: Boolean = false
        val showComplete: Boolean = false
        val joinNumber: Int = 0
        val completeNumber: Int = 0
        val drawCount: Int = 0
        val applyMinAmount: String = ""
        val applydrawCount: Int = 0
        val applydrawMaxCount: Int = 0
        val invitedrawCount: Int = 0
        val invitedrawMaxCount: Int = 0
        /**
         * The only nullable field of the activity, unlike the empty-string defaults beside it.
         */
        val rewardAmount: String? = null
        val rule: String = ""
        val period: String = ""
    }
}
