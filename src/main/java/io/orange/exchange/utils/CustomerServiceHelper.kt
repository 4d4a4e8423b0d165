/*
 * Starts a browser view of the help-centre address from any context; open, start, openService and
 * contactService all forward to openCustomerService.
 */
package io.orange.exchange.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the customer-service help centre in the browser.
 */
object CustomerServiceHelper {

    private const val SERVICE_URL = "https://support.example/hc"

    @JvmStatic
    fun openCustomerService(context: Context) {
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(SERVICE_URL)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // With no app to handle the link, the error is only logged and the user sees nothing.
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun open(context: Context) = openCustomerService(context)

    @JvmStatic
    fun start(context: Context) = openCustomerService(context)

    @JvmStatic
    fun openService(context: Context) = openCustomerService(context)

    @JvmStatic
    fun contactService(context: Context) = openCustomerService(context)
}
