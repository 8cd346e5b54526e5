/*
 * Shows a non-cancelable message dialog whose title, value and footer come from the arguments
 * bundle given to newInstance, with one OK button that only dismisses. The window is set up the
 * same way as in the other dialogs: no title, a transparent background and full width.
 */
package il.co.calvitra.find.ui.dialog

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
import il.co.calvitra.find.ui.dialog.interfaces.IInformDialogCallback

import kotlinx.android.synthetic.main.dialog_kin_earn.*
import kotlinx.android.synthetic.main.dialog_kin_earn.view.*

class InformDialog: BaseDialog<IInformDialogCallback>(), View.OnClickListener {

	companion object {
		fun newInstance(bundle: Bundle): InformDialog {
			val dialog = InformDialog()
			// Keeping the texts in arguments lets them survive when the fragment is recreated.
			dialog.arguments = bundle
			return dialog
		}
	}

	override fun onClick(p0: View?) {
		when {
			p0 == dialog_earned_ok -> {
				// If dismiss throws, the exception is swallowed and needDismiss is set instead.
				try {
					dismiss()

				}
				catch (e: Exception) {
					needDismiss = true
				}
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val v = inflater.inflate(R.layout.dialog_kin_earn, container, false)
		v.dialog_earned_ok.setOnClickListener(this)
		// A missing key or a null bundle gives null, which leaves the text empty.
		v.dialog_kin_title.text = arguments?.getString("title")
		v.dialog_kin_value.text = arguments?.getString("value")
		v.dialog_kin_footer.text = arguments?.getString("footer")
		return v
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val parent = LinearLayout(activity)
		parent.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		val dialog = Dialog(context!!)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		dialog.setContentView(parent)
		isCancelable = false
		return dialog
	}

}
