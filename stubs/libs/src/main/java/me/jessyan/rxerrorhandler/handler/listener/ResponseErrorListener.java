// Stand-in for RxErrorHandler (me.jessyan:rxerrorhandler, not served by any registry): only the members this app calls.
package me.jessyan.rxerrorhandler.handler.listener;

import android.content.Context;

/**
 * The app's reaction to an error of any of its Rx streams (see ErrorHandleSubscriber).
 */
public interface ResponseErrorListener {

    void handleResponseError(Context context, Throwable t);
}
