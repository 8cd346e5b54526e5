package il.co.calvitra.find.ui.base

import android.content.DialogInterface

import androidx.fragment.app.DialogFragment

/**
 * Full-width dialog on a transparent window, whose host activity implements the callback
 * interface T. A BaseActivity host shows these one at a time (see BaseActivity.showDialogs).
 */
abstract class BaseDialog<T : IBaseView> : DialogFragment() {

    /**
     * Set when dismiss() failed because the host's state was already saved; the host removes the
     * dialog when it resumes.
     */
    var needDismiss = false

    /**
     * Null when detached. The cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    val baseActivityInFragment: T?
        get() = activity as? T

    /**
     * Only a BaseActivity host is told, so its queue can show the next dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? BaseActivity)?.onDialogDismissed(this)
    }
}
