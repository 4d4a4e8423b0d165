// Stand-in for Anko commons (org.jetbrains.anko:anko-commons, not served by any registry): only the members this app calls.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs [task] on a background thread; an exception it throws ends up in the returned Future.
 */
fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> {
    val receiver = this
    // Unlike Anko, whose default handler prints a thrown exception's stack trace, nothing here
    // reports it.
    return backgroundExecutor.submit<Unit> { receiver.task() }
}

/**
 * Runs [f] on the main thread: at once when called there, else posted to the main Looper.
 */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f()
    } else {
        mainHandler.post { f() }
    }
}
