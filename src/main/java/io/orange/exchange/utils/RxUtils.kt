/*
 * Builds one ObservableTransformer and offers it under many names, on RxUtils itself and on the
 * nested RxTransformers object; every one of them ends in RxUtils.applySchedulers. Inside that
 * transformer, subscription moves to the io scheduler and delivery moves to the main thread. The
 * view's showLoading and hideLoading calls are placed around the stream, and for views that are
 * LifecycleOwners, destroyed() supplies the end signal. The aliases differ only in their default
 * for showLoading: true for the loading-style names and false for the rest.
 */
package io.orange.exchange.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jess.arms.mvp.IView
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Rx transformers for requests made from a screen: the work runs on the io scheduler and the
 * results arrive on the main thread; when showLoading is true the view's loading indicator is
 * shown on subscribe and hidden when the stream ends; when the view has an androidx Lifecycle
 * (an Activity or Fragment) the stream is ended when that lifecycle is destroyed.
 * The many names below are the ones the screens call; they all delegate to [applySchedulers].
 */
object RxUtils {

    @JvmStatic
    @JvmOverloads
    fun <T> applySchedulers(view: IView, showLoading: Boolean = false): ObservableTransformer<T, T> =
        ObservableTransformer { upstream ->
            var observable = upstream.subscribeOn(Schedulers.io())
            // This second subscribeOn sits below doOnSubscribe, so view.showLoading() runs on the
            // main thread. The first subscribeOn, which is nearest the source, still moves the
            // source itself to io.
            if (showLoading) {
                observable = observable.doOnSubscribe { view.showLoading() }
                    .subscribeOn(AndroidSchedulers.mainThread())
            }
            observable = observable.observeOn(AndroidSchedulers.mainThread())
            if (showLoading) {
                // doFinally fires once on completion, on error or on disposal, so the indicator is
                // also hidden when takeUntil or the caller disposes the stream.
                observable = observable.doFinally { view.hideLoading() }
            }
            if (view is LifecycleOwner) {
                // When destroyed() emits, takeUntil completes downstream and disposes upstream,
                // which also triggers the doFinally above. Views that are not LifecycleOwners get
                // no automatic end.
                observable = observable.takeUntil(destroyed(view))
            }
            observable
        }

    /** Emits once when the owner's lifecycle reaches DESTROYED (at once if it already has). */
    private fun destroyed(owner: LifecycleOwner): Observable<Lifecycle.Event> =
        Observable.create<Lifecycle.Event> { emitter ->
            val lifecycle = owner.lifecycle
            // A lifecycle already at DESTROYED sends no further ON_DESTROY, so the event is
            // emitted at once and no observer is added.
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                emitter.onNext(Lifecycle.Event.ON_DESTROY)
                return@create
            }
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(event)
            }
            lifecycle.addObserver(observer)
            // Disposal can come from any thread, so the removal is posted to the main thread,
            // where the subscribeOn below made addObserver run.
            emitter.setCancellable { AndroidSchedulers.mainThread().scheduleDirect { lifecycle.removeObserver(observer) } }
        }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * This is the same transformer with showLoading defaulting to true; the other loading-style
     * names share that default.
     */
    @JvmStatic
    @JvmOverloads
    fun <T> applyLoading(view: IView, showLoading: Boolean = true): ObservableTransformer<T, T> =
        applySchedulers(view, showLoading)

    @JvmStatic
    @JvmOverloads
    fun <T> bindToLifecycle(view: IView, showLoading: Boolean = false): ObservableTransformer<T, T> =
        applySchedulers(view, showLoading)

    @JvmStatic
    @JvmOverloads
    fun <T> bindLifecycle(view: IView, showLoading: Boolean = false): ObservableTransformer<T, T> =
        applySchedulers(view, showLoading)

    @JvmStatic
    @JvmOverloads
    fun <T> bindLoading(view: IView, showLoading: Boolean = true): ObservableTransformer<T, T> =
        applySchedulers(view, showLoading)

    @JvmStatic
    @JvmOverloads
    fun <T> bindActivity(view: IView, showLoading: Boolean = false): ObservableTransformer<T, T> =
        applySchedulers(view, showLoading)

    @JvmStatic
    @JvmOverloads
    fun <T> transform(view: IView, showLoading: Boolean = false): ObservableTransformer<T, T> =
        applySchedulers(view, showLoading)

    /**
     * This alias has no flag, so it always calls applySchedulers(view, false) and never shows the
     * indicator.
     */
    @JvmStatic
    fun <T> io2main(view: IView): ObservableTransformer<T, T> = applySchedulers(view, false)

    @JvmStatic
    fun <T> rxSchedulerHelper(view: IView): ObservableTransformer<T, T> = applySchedulers(view, false)

    @JvmStatic
    @JvmOverloads
    fun <T> rxTransformer(view: IView, showLoading: Boolean = false): ObservableTransformer<T, T> =
        applySchedulers(view, showLoading)

    @JvmStatic
    fun <T> applyTransformer(view: IView): ObservableTransformer<T, T> = applySchedulers(view, false)

    /** The same transformers reached as `RxUtils.rxTransformers.bind(view, showLoading)`. */
    @JvmField
    val rxTransformers = RxTransformers

    /** The same transformers under the names some screens call them by. */
    object RxTransformers {

        /**
         * The unqualified call resolves to RxTransformers.applySchedulers, the nearer scope, which
         * then forwards to RxUtils.
         */
        @JvmStatic
        @JvmOverloads
        fun <T> bind(view: IView, showLoading: Boolean = false): ObservableTransformer<T, T> =
            applySchedulers(view, showLoading)

        /**
         * The RxUtils qualifier is required here; without it, the call would resolve to this same
         * method and recurse.
         */
        @JvmStatic
        @JvmOverloads
        fun <T> applySchedulers(view: IView, showLoading: Boolean = false): ObservableTransformer<T, T> =
            RxUtils.applySchedulers(view, showLoading)

        @JvmStatic
        @JvmOverloads
        fun <T> bindToLifecycle(view: IView, showLoading: Boolean = false): ObservableTransformer<T, T> =
            RxUtils.applySchedulers(view, showLoading)

        /**
         * Despite its name, the boolean is passed as showLoading. Lifecycle binding depends only
         * on the view being a LifecycleOwner.
         */
        @JvmStatic
        @JvmOverloads
        fun <T> bindLifecycle(view: IView, lifecycle: Boolean = false): ObservableTransformer<T, T> =
            RxUtils.applySchedulers(view, lifecycle)

        @JvmStatic
        @JvmOverloads
        fun <T> applyLoading(view: IView, showLoading: Boolean = true): ObservableTransformer<T, T> =
            RxUtils.applySchedulers(view, showLoading)

        @JvmStatic
        @JvmOverloads
        fun <T> bindLoading(view: IView, showLoading: Boolean = true): ObservableTransformer<T, T> =
            RxUtils.applySchedulers(view, showLoading)

        @JvmStatic
        @JvmOverloads
        fun <T> withLoading(view: IView, showLoading: Boolean = true): ObservableTransformer<T, T> =
            RxUtils.applySchedulers(view, showLoading)

        @JvmStatic
        @JvmOverloads
        fun <T> showLoading(view: IView, showLoading: Boolean = true): ObservableTransformer<T, T> =
            RxUtils.applySchedulers(view, showLoading)

        @JvmStatic
        @JvmOverloads
        fun <T> applyNw(view: IView, showLoading: Boolean = false): ObservableTransformer<T, T> =
            RxUtils.applySchedulers(view, showLoading)

        @JvmStatic
        @JvmOverloads
        fun <T> applySchedulersIoAndLoading(view: IView, showLoading: Boolean = true): ObservableTransformer<T, T> =
            RxUtils.applySchedulers(view, showLoading)
    }
}
