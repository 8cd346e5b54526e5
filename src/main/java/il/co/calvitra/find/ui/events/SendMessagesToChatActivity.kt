/*
 * Event passing a Realm result of messages together with one user to the chat activity.
 */
package il.co.calvitra.find.ui.events

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.Message

import io.realm.RealmResults

data class SendMessagesToChatActivity(val messages: RealmResults<Message>, val user: ApiUser)
