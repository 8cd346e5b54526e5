/*
 * Host contract exposing a callback that receives a chosen Kin amount as an Int.
 */
package il.co.calvitra.find.ui.dialog.interfaces

import il.co.calvitra.find.ui.base.IBaseView

interface ISpendKinCallback : IBaseView {
    val spendKinCallback: ISpendKinCallback.Callback

    interface Callback {
        fun onClick(amount: Int)
    }
}
