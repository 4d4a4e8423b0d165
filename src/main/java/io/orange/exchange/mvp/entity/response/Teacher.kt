/*
 * Holds only a teacher id, which can be read from either of two JSON keys.
 */
package io.orange.exchange.mvp.entity.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A teacher (older API). FollowerFragment reads it from the TeacherNew JSON its page is given, where
 * the id is named teacherId.
 */
@Keep
class Teacher {
    /**
     * Gson reads accountId, or teacherId when that key appears instead, so TeacherNew JSON also
     * fills this field.
     */
    @SerializedName(value = "accountId", alternate = ["teacherId"])
    val accountId: String = ""
}
