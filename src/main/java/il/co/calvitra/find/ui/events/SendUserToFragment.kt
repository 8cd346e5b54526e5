/*
 * Event carrying one user to a fragment.
 */
package il.co.calvitra.find.ui.events

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser

data class SendUserToFragment(val user: ApiUser)
