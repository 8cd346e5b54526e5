package il.co.calvitra.find.domain.utils.rx

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Each setup overload takes an upstream and returns a stream of the same kind and element type, so
 * it can wrap any call site.
 */
interface IAhalRxHelper
{
    fun <T> setupList(upstream: Single<List<T>>): Single<List<T>>

    fun <T> setup(upstream: Single<T>): Single<T>
    fun <T> setup(upstream: Flowable<T>): Flowable<T>
    fun setup(upstream: Completable): Completable
    fun <T> setup(upstream: Observable<T>): Observable<T>
}
