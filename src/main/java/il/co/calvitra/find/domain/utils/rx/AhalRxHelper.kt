/*
 * Wraps Rx streams of each kind so the upstream subscribes on the io scheduler and results arrive
 * on the Android main thread. Each wrapped stream puts its subscription into one shared
 * CompositeDisposable when it is subscribed. A lifecycle observer disposes that composite on
 * ON_DESTROY, which cancels all work still running for the screen.
 */
package il.co.calvitra.find.domain.utils.rx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

/**
 * Runs work on the io scheduler and delivers on the main thread. Every subscription is disposed
 * when the lifecycle is destroyed, so callers need not keep the Disposable.
 */
class AhalRxHelper(lifecycle: Lifecycle) : IAhalRxHelper {

    /**
     * Once disposed, a CompositeDisposable disposes anything added later straight away, so a
     * stream subscribed after ON_DESTROY is cancelled at once.
     */
    private val disposables = CompositeDisposable()

    init {
        // The observer is registered on construction, so the helper must be built with the
        // lifecycle of the screen whose work it holds.
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) disposables.dispose()
        })
    }

    /**
     * Delegates to the Single overload; it only gives list streams their own typed signature.
     */
    override fun <T> setupList(upstream: Single<List<T>>): Single<List<T>> = setup(upstream)

    override fun <T> setup(upstream: Single<T>): Single<T> =
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposables.add(it) }

    /**
     * A Flowable hands its subscriber a Subscription rather than a Disposable;
     * Disposables.fromSubscription wraps it so that disposing the composite cancels the
     * Subscription.
     */
    override fun <T> setup(upstream: Flowable<T>): Flowable<T> =
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposables.add(Disposables.fromSubscription(it)) }

    override fun setup(upstream: Completable): Completable =
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposables.add(it) }

    override fun <T> setup(upstream: Observable<T>): Observable<T> =
            upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposables.add(it) }
}
