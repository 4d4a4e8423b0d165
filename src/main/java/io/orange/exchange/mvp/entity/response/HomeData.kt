/*
 * Holds the two banner lists, and each one starts as an empty ArrayList so it can be iterated
 * before any banners are set.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Home banners: APP the top banners, APP_ACTIVITY the activity banners.
 */
@Keep
class HomeData {
    val APP: ArrayList<BannerImg> = ArrayList()
    val APP_ACTIVITY: ArrayList<BannerImg> = ArrayList()
}
