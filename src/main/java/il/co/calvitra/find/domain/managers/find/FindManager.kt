/*
 * Forwards search and block requests to IFindApi and passes each returned Single through
 * IAhalRxHelper with compose before handing it on. The list-returning call goes through setupList,
 * and the single-object call goes through setup.
 */
package il.co.calvitra.find.domain.managers.find

import il.co.calvitra.find.data.restAPI.find.IFindApi
import il.co.calvitra.find.data.restAPI.find.entities.AutoSearchRequest
import il.co.calvitra.find.data.restAPI.find.entities.BlockUserResponse
import il.co.calvitra.find.data.restAPI.find.entities.BlockUsersRequest
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.domain.utils.rx.IAhalRxHelper

import io.reactivex.Single

class FindManager constructor(val findApi: IFindApi,
                              val rx: IAhalRxHelper,
                              val pref: IPreferenceManager) : IFindManager
{

    // The helper wraps the whole upstream Single, so its behaviour applies to every subscription.
    override fun autoSearchText(text : String): Single<List<AutoSearchRequest>> {
        return findApi.autoSearchText(text)
                .compose {
                    rx.setupList(it)
                }
    }

    override fun blockUser(blockUser : BlockUsersRequest): Single<BlockUserResponse> {
        return findApi.blockUser(blockUser)
            .compose {
                rx.setup(it)
            }
    }


}
