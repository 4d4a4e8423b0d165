// Stand-in for RxErrorHandler (me.jessyan:rxerrorhandler, not served by any registry): only the members this app calls.
package me.jessyan.rxerrorhandler.handler;

import androidx.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;

/**
 * An Observer whose errors go to the app's error listener through the {@link RxErrorHandler};
 * subclasses write onNext and may extend onError and onComplete.
 */
public abstract class ErrorHandleSubscriber<T> implements Observer<T> {

    private final RxErrorHandler mHandler;

    public ErrorHandleSubscriber(RxErrorHandler rxErrorHandler) {
        this.mHandler = rxErrorHandler;
    }

    // @Nullable (Rx's own are @NonNull): the app's subclasses take the value or error as nullable or not
    @Override
    public abstract void onNext(@Nullable T t);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(@Nullable Throwable t) {
        // Errors are only handed on to the handler here, with nothing printed. The library's
        // subscriber prints the stack trace first.
        mHandler.handleError(t);
    }
}
