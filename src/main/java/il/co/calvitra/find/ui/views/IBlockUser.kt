/*
 * Declares one action that blocks a given ApiUser.
 */
package il.co.calvitra.find.ui.views

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser

interface IBlockUser {

    fun block(user :ApiUser)
}
