/*
 * Shows a non-cancelable confirmation dialog for transferring an amount of Kin, reading the
 * amount, sender name, receiver Kin id and receiver name from the arguments bundle set by
 * newInstance. onCreateDialog builds a title-less, transparent, full-width window, and
 * onCreateView inflates the transfer layout, fills in the amount question and disables the confirm
 * button when the receiver id is blank. On confirm, onClick passes the four values to the host's
 * kinTransactionsDialogCallback when all are present, then dismisses either way.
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
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import il.co.calvitra.find.R
import il.co.calvitra.find.ui.base.BaseDialog
import il.co.calvitra.find.ui.dialog.interfaces.IKinTransactionsDialogCallback

class KinTransactionsDialog: BaseDialog<IKinTransactionsDialogCallback>(), View.OnClickListener {

    private var amount: Int? = null
    private var receiverKinId: String? = null
    private var senderName: String? = null
    private var receiverName: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Bundle.getInt gives 0 for a missing key, so amount is null only when no arguments bundle
        // was set at all.
        amount = arguments?.getInt("amount")
        senderName = arguments?.getString("senderName")
        receiverKinId = arguments?.getString("receiverKinId")
        receiverName = arguments?.getString("receiverName")
        val view = inflater.inflate(R.layout.dialog_kin_transfer, container, false)

        view.findViewById<View>(R.id.dialog_no).setOnClickListener(this)
        view.findViewById<View>(R.id.dialog_ok).setOnClickListener(this)

        val value = view.findViewById<TextView>(R.id.dialog_kin_value)
        value.text = getString(R.string.kin_value_questions, amount.toString())

        // Without a receiver Kin id the transfer can't be confirmed
        if (receiverKinId.isNullOrBlank()) {
            view.findViewById<View>(R.id.error).visibility = View.VISIBLE
            view.findViewById<View>(R.id.dialog_ok).isEnabled = false
        }

        return view
    }

    override fun onClick(v: View?) {
        when (v) {
            // The clicked view is matched against each button looked up again from the root view;
            // any other view falls to the empty branch.
            view?.findViewById<AppCompatButton>(R.id.dialog_no) -> dismiss()
            view?.findViewById<AppCompatButton>(R.id.dialog_ok) -> {
                // If any value is missing or the receiver id is blank, the host is not notified,
                // but the dialog is still dismissed below.
                if (amount != null
                        && senderName != null
                        && receiverKinId != null
                        && !receiverKinId!!.isBlank()
                        && receiverName != null) {
                    baseActivityInFragment?.kinTransactionsDialogCallback?.onClick(amount!!, senderName!!, receiverKinId!!, receiverName!!)
                }
                // If dismiss throws, needDismiss is set instead of letting the exception escape
                // the click handler.
                try {
                    dismiss()
                }catch (e:Exception) {
                    needDismiss = true
                }
            }

            else -> {
            }
        }
    }

    companion object {

        /**
         * The bundle is expected to hold the keys amount, senderName, receiverKinId and
         * receiverName, which onCreateView reads.
         */
        fun newInstance(bundle: Bundle) : KinTransactionsDialog {
            val dialog = KinTransactionsDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // An empty layout sized to match its parent becomes the dialog's initial content.
        val linearLayout = LinearLayout(activity)
        linearLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setContentView(linearLayout)
        // With cancel turned off, the back key and outside taps do not close the dialog; only the
        // two buttons do.
        isCancelable = false

        return dialog
    }
}
