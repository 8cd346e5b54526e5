/*
 * Passes conversation and message requests straight to the find API and runs each resulting Single
 * through the Rx helper's setup transform.
 */
package il.co.calvitra.find.domain.managers.conversations

import il.co.calvitra.find.data.restAPI.find.IFindApi
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.Message
import il.co.calvitra.find.domain.utils.rx.IAhalRxHelper
import io.reactivex.Single

class ConversationsManager constructor(private val findApi: IFindApi, private val rx: IAhalRxHelper): IConversationsManager{
    override fun getAll(userId: Int, latitude: Float?, longitude: Float?): Single<List<ApiUser>> {
        // A null latitude or longitude is passed on to the API unchanged.
        return findApi.getAllConversations(userId, latitude, longitude).compose{rx.setup(it)}
    }
    override fun getMessages(user1: Int, user2: Int): Single<List<Message>> {
        return findApi.getMessages(user1,user2).compose{rx.setup(it)}
    }

}
