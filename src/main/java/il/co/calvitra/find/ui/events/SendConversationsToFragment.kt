/*
 * Event delivering a Realm result of conversation users to a fragment.
 */
package il.co.calvitra.find.ui.events

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser

import io.realm.RealmResults

data class SendConversationsToFragment(val conversations: RealmResults<ApiUser>)
