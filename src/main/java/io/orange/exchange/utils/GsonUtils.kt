/*
 * Converts objects to and from JSON with one Gson instance that toJson2, both fromJson overloads
 * and fromJsonToClass create on first use and then share. toJson forwards to toJson2, and Typed
 * casts fromJsonToClass results to the passed class. parseServiceHostList uses its own Gson to
 * decode a JSON array into ServiceHost objects.
 */
package io.orange.exchange.utils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import io.orange.exchange.mvp.entity.response.ServiceHost
import java.lang.reflect.Type

object GsonUtils {
    /**
     * Null until the first conversion call creates it; parseServiceHostList never touches it.
     */
    private var gson: Gson? = null

    // The access paths and names the callers use.
    val instance get() = this
    @JvmName("instanceOf") fun getInstance() = this
    val newInstance get() = this
    @JvmField val Companion = Typed

    /** GsonUtils.Companion as the Java callers reach it: results typed by the class passed. */
    object Typed {
        /**
         * Class.cast passes a null result through and throws ClassCastException when the decoded
         * object is not an instance of clazz.
         */
        fun <T> fromJsonToClass(json: String, clazz: Class<T>): T? = clazz.cast(GsonUtils.fromJsonToClass(json, clazz))
    }

    fun toJson(obj: Any): String = toJson2(obj)

    fun toJson2(obj: Any): String {
        if (gson == null) {
            gson = Gson()
        }
        return gson!!.toJson(obj)
    }

    fun fromJson(json: String, type: Type): Any? {
        if (gson == null) {
            gson = Gson()
        }

        return gson!!.fromJson(json, type)
    }


    /*
   Json转换成Bean -> 直接用
    */
    fun fromJsonToClass(json: String, clazz: Class<*>): Any? {
        if (gson == null) {
            gson = Gson()
        }
        return gson?.fromJson(json, clazz);
    }

    fun parseServiceHostList(
        jsonString: String,
        clazz: Class<*>
    ): ArrayList<ServiceHost> {
        var servicehostList = ArrayList<ServiceHost>()
        // A parse error or an element that is not a ServiceHost stops the loop; the exception is
        // printed and the elements added so far are returned.
        try {
            val lGson = Gson()
            val element = JsonParser().parse(jsonString)
            val array: JsonArray = element.asJsonArray
            for (jsonElement in array) {
                servicehostList.add(lGson.fromJson(jsonElement, clazz) as ServiceHost)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return servicehostList
    }


    /** fromJson typed by the class passed, as MainActivity reads its socket messages. */
    fun <T> fromJson(json: String, clazz: Class<T>): T? {
        if (gson == null) {
            gson = Gson()
        }
        return gson!!.fromJson(json, clazz)
    }

}
