/*
 * Callback telling an implementer that a given ApiUser was blocked.
 */
package il.co.calvitra.find.ui.views

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser

interface IBlockable {
    fun onUserBlocked(user: ApiUser)
}
