/*
 * Declares a single back-navigation callback that implementers provide.
 */
package il.co.calvitra.find.ui.fragments

interface FragmentListener {
    fun onBack()
}
