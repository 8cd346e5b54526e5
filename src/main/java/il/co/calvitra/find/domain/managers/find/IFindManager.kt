/*
 * Contract for search suggestions from typed text and for blocking a user, each delivered as an
 * RxJava Single.
 */
package il.co.calvitra.find.domain.managers.find

import il.co.calvitra.find.data.restAPI.find.entities.AutoSearchRequest
import il.co.calvitra.find.data.restAPI.find.entities.BlockUserResponse
import il.co.calvitra.find.data.restAPI.find.entities.BlockUsersRequest

import io.reactivex.Single

interface IFindManager
{
    fun autoSearchText(text : String) : Single<List<AutoSearchRequest>>
    fun blockUser(blockUser : BlockUsersRequest) : Single<BlockUserResponse>

}
