/*
 * Host contract exposing the callback run when the first-start dialog is clicked.
 */
package il.co.calvitra.find.ui.dialog.interfaces

import il.co.calvitra.find.ui.base.IBaseView

interface IFirstStartDialog : IBaseView {
    val firstDialogCallback: IFirstStartDialog.Callback

    interface Callback {
        fun onClick()
    }
}
