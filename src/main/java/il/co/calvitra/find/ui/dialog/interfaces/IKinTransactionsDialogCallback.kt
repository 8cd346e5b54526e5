/*
 * Host contract through which KinTransactionsDialog hands over a confirmed transfer's amount,
 * sender name, receiver Kin id and receiver name.
 */
package il.co.calvitra.find.ui.dialog.interfaces

import il.co.calvitra.find.ui.base.IBaseView

interface IKinTransactionsDialogCallback : IBaseView {
    val kinTransactionsDialogCallback: IKinTransactionsDialogCallback.Callback

    interface Callback {
        fun onClick(amount: Int, senderName: String, receiverKinId: String, receiverName: String)
    }
}
