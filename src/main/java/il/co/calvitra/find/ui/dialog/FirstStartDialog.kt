/*
 * Shows a non-cancelable first-start dialog with a single OK button. onCreateDialog builds a
 * window with no title, a transparent background, full width and content height; the view from
 * onCreateView then becomes its content. Pressing OK notifies firstDialogCallback from
 * baseActivityInFragment, if both exist, and then dismisses.
 */
package il.co.calvitra.find.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import il.co.calvitra.find.R
import il.co.calvitra.find.ui.base.BaseDialog
import il.co.calvitra.find.ui.dialog.interfaces.IFirstStartDialog

import kotlinx.android.synthetic.main.dialog_first_start.*
import kotlinx.android.synthetic.main.dialog_first_start.view.*

@SuppressLint("ValidFragment")
class FirstStartDialog : BaseDialog<IFirstStartDialog>(), View.OnClickListener {
    companion object {
        fun newInstance(): FirstStartDialog {
            return FirstStartDialog()
        }
    }

    override fun onClick(p0: View?) {
        when {
            // Any other view that reaches this listener is ignored.
            p0 == dialog_ok_fsd -> {
                baseActivityInFragment?.firstDialogCallback?.onClick()
                // dismiss can throw, for example once the state has been saved; the exception is
                // swallowed and needDismiss is set instead of crashing.
                try {
                    dismiss()

                } catch (e: Exception) {
                    needDismiss = true
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_first_start, container, false)
        v.dialog_ok_fsd.setOnClickListener(this)
        return v
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This empty layout is only placeholder content: DialogFragment later sets the view
        // returned by onCreateView on the dialog.
        val parent = LinearLayout(activity)
        parent.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setContentView(parent)
        // Back presses and outside touches do not close the dialog, so OK is the only way out.
        isCancelable = false
        return dialog
    }

}
