/*
 * downloadState lives in the companion, so it is one process-wide flag that callers read without a
 * service reference, and onDestroy resets it to 0.
 */
package io.orange.exchange.customview

import android.content.Context
import me.shenfan.updateapp.UpdateService

/**
 * The app's update download service (declared in the manifest): the update library's service,
 * with [downloadState] telling the upgrade popup whether a download runs (1) or not (0).
 */
class UpdateServiceEx : UpdateService() {

    /** Like the library's builder, but starts this service. */
    class Builder private constructor(downloadUrl: String) : UpdateService.Builder(downloadUrl) {

        override fun build(context: Context): UpdateService.Builder {
            // Passing this class makes the build start UpdateServiceEx rather than the base
            // service, so the onDestroy below runs.
            return build(context, UpdateServiceEx::class.java)
        }

        companion object {
            /**
             * Lets Java callers write UpdateServiceEx.Builder.create(url).
             */
            @JvmStatic
            fun create(downloadUrl: String): Builder = Builder(downloadUrl)
        }
    }

    override fun onDestroy() {
        // The service stops itself when the download has ended, well or not.
        downloadState = 0
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        var downloadState: Int = 0
    }
}
