/*
 * Turns a raw failure into the throwable reported to callers.
 */
package il.co.calvitra.find.data.restAPI

interface IErrorHandler {
    fun processError(throwable: Throwable): Throwable
}
