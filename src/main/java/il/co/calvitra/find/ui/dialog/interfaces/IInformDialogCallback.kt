/*
 * Host contract exposing an inform-dialog callback whose interface declares no methods.
 */
package il.co.calvitra.find.ui.dialog.interfaces

import il.co.calvitra.find.ui.base.IBaseView

interface IInformDialogCallback : IBaseView {
    val informDialogCallback: IInformDialogCallback.Callback

    interface Callback
}
