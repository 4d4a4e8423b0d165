// Stand-in for android-extras-delegates (me.eugeniomarletti.extras; not served by any registry): only the members this app calls.
package me.eugeniomarletti.extras

import android.app.Activity
import android.content.Context
import android.content.Intent
import kotlin.reflect.KClass

/**
 * Base of an activity's companion (the library's ActivityCompanion, under the name the app's code
 * uses): holds the activity's intent-options object, whose Intent extension properties read and
 * write the extras, and starts the activity with them.
 */
abstract class a<T>(private val intentOptions: T, private val kclass: KClass<out Activity>) {

    /** The intent-options object, for `with(c()) { intent.someExtra }`. */
    fun c(): T = intentOptions

    /** An Intent for the activity, its extras set by configure. */
    fun intent(context: Context, configure: T.(Intent) -> Unit = {}): Intent =
        Intent(context, kclass.java).apply { intentOptions.configure(this) }

    /** Starts the activity with the extras set by configure. */
    fun start(context: Context, configure: T.(Intent) -> Unit = {}) {
        val intent = intent(context, configure)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
