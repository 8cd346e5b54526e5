/*
 * Asks the user to confirm sending an amount taken from the arguments bundle. Cancel just
 * dismisses. OK passes the amount to spendKinCallback on baseActivityInFragment, when present, and
 * then dismisses. The window setup matches the other dialogs, and back presses or outside touches
 * do not cancel it.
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
import il.co.calvitra.find.ui.dialog.interfaces.ISpendKinCallback

import kotlinx.android.synthetic.main.dialog_kin_transfer.*
import kotlinx.android.synthetic.main.dialog_kin_transfer.view.*

@SuppressLint("ValidFragment")
class KinSpendDialog : BaseDialog<ISpendKinCallback>(), View.OnClickListener {
	// Null only when the dialog has no arguments, because getInt returns 0 for a missing key.
	private var amount: Int? = null

	override fun onClick(p0: View?) {
		when (p0) {
			dialog_no -> {
				dismiss()
			}
			dialog_ok -> {
				// With no arguments the callback is skipped, but the dialog still dismisses.
				amount?.let {amount ->
					baseActivityInFragment?.spendKinCallback?.onClick(amount)
				}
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
		amount = arguments?.getInt("amount")
		val v = inflater.inflate(R.layout.dialog_kin_transfer, container, false)

		v.dialog_no.setOnClickListener(this)
		v.dialog_ok.setOnClickListener(this)
		// Example: a bundle without "amount" shows 0, while no bundle at all shows the text null.
		v.dialog_kin_value.text = amount.toString()
		// The question text comes from the trans_kin_support string resource, not from the
		// arguments.
		v.text_question.text = getText(R.string.trans_kin_support)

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

	companion object {

		fun newInstance(bundle: Bundle): KinSpendDialog {
			val dialog = KinSpendDialog()
			dialog.arguments = bundle
			return dialog
		}
	}
}
