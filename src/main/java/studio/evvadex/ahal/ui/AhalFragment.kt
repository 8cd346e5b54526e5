package studio.evvadex.ahal.ui

import androidx.fragment.app.Fragment

/**
 * The library's base Fragment. Every screen says how its errors are shown.
 */
abstract class AhalFragment : Fragment() {

    /**
     * throwable may be null, so an implementation must cope with a call that carries no error.
     */
    abstract fun handleError(throwable: Throwable?)
}
