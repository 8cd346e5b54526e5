/*
 * Callbacks a splash presenter uses to report login, connectivity, permission and user-lookup
 * outcomes.
 */
package il.co.calvitra.find.ui.activities.splash

import il.co.calvitra.find.ui.base.BaseView

interface ISplash : BaseView {

    fun onLogin()

    fun onNoInternet()

    fun onErrorLogin(e: Throwable, provider: String)

    fun onMissingPermissions()

    fun onFindUsersError(msg: String?)

}
