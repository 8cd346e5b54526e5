/*
 * Event carrying an ArrayList of users to a fragment.
 */
package il.co.calvitra.find.ui.events

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser

import java.util.ArrayList

data class SendUsersToFragment(val users: ArrayList<ApiUser>)
