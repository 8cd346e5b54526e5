/*
 * Declares the conversation operations, listing a user's conversations with an optional location
 * and loading the messages between two users, each returned as a Single.
 */
package il.co.calvitra.find.domain.managers.conversations

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.Message
import io.reactivex.Single

interface IConversationsManager{
    fun getAll(userId: Int, latitude: Float?, longitude: Float?): Single<List<ApiUser>>
    fun getMessages(user1: Int, user2: Int): Single<List<Message>>
}
