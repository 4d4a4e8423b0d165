package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep

/**
 * Statistics of a teacher (older API).
 */
@Keep
class TeacherInfo
