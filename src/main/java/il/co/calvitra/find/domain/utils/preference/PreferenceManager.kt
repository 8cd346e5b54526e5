package il.co.calvitra.find.domain.utils.preference

import android.content.Context
import studio.evvadex.ahal.domain.utils.preference.AhalPreferenceHelper

class PreferenceManager constructor(val context: Context?) : AhalPreferenceHelper(context),IPreferenceManager {
    /**
     * -1 is the default for a missing id, so only a stored id counts as registered.
     */
    override fun isUserRegistered() = getUserId() != -1

    override fun setFacebookSocialId(id: String) = setString(KEY_FACEBOOK_ID, id)
    /**
     * A missing id comes back as an empty string, not null.
     */
    override fun getFacebookUserId() = getString(KEY_FACEBOOK_ID,"")
    override fun showNotification(): Boolean = getBoolean(KEY_GET_NOTIFICATION,true)

    override fun setNotification(toShow: Boolean) = setBoolean(KEY_GET_NOTIFICATION,toShow)

    override fun getUserId() = getInt(KEY_USER_ID,-1)
    override fun saveUserId(id: Int?) {
        id?.let { setInt(KEY_USER_ID,id) }
    }
    override fun getKinUserId() = getString(KEY_KIN_USER_ID,"")
    override fun saveKinUserId(id: String?) {
        id?.let { setString(KEY_KIN_USER_ID,id) }
    }


    override fun getUserName() = getString(KEY_USER_NAME,"")


    override fun saveUserName(name: String?) {
        name?.let { setString(KEY_USER_NAME,name) }
    }

    /**
     * Both a missing and an empty stored value come back as null.
     */
    override fun getAndroidProfilePic():String? {
        val s = getString(KEY_USER_URL, "")
        return if(s?.isNotEmpty() != true)
            null
        else
            s
    }
    override fun saveAndroidProfilePic(url:String?){
        url?.let {
            setString(KEY_USER_URL,it)
        }
    }

    override fun getDescription(): String? {
        val s = getString(KEY_USER_DESCRIPTION, "")
        return if(s?.isNotEmpty() != true)
            null
        else
            s
    }
    override fun saveDescription(description:String?){
        description?.let { setString(KEY_USER_DESCRIPTION,it) }
    }
    override fun getJwtToken() = getString(KEY_JWT_TOKEN,"")

    override fun saveJwtToken(jwtToken:String?){
        jwtToken?.let { setString(KEY_JWT_TOKEN,it) }
    }


    override fun clearUserId():Boolean{
        // Negative ids, including the -1 default, count as absent and are left untouched.
        return if(getInt(KEY_USER_ID,-1)<0){
            false
        }
        else{
            remove(KEY_USER_ID)
            true
        }
    }

    override fun isUserInited(): Boolean {
        // Inverted flag: true until setUserInited stores false, so a fresh install reads as not
        // yet inited.
        return getBoolean(KEY_INIT_USER,true)
    }

    override fun setUserInited() {
        setBoolean(KEY_INIT_USER,false)
    }
    override fun saveFCMToken(refreshedToken: String?){
        refreshedToken?.let {
            setString(FCM_TOKEN_KEY, it)
        }
    }
    override fun loadFCMToken():String? =
             getString( FCM_TOKEN_KEY,"")

    /**
     * The JWT token, user name, FCM token, notification flag and unread count are kept across
     * logout.
     */
    override fun logout(){
        remove(KEY_USER_ID)
        remove(KEY_KIN_USER_ID)
        remove(KEY_FACEBOOK_ID)
        remove(KEY_USER_DESCRIPTION)
        remove(KEY_USER_URL)
    }

    override fun getUnreadCount() = getInt(UNREAD_COUNT,0)

    /**
     * Read then write without locking, so two concurrent calls can both store the same value and
     * lose an increment.
     */
    override fun incrementUnreadCount(){
        val unreadCount = getUnreadCount()
        setInt(UNREAD_COUNT,unreadCount+1)
    }

    override fun resetUnreadCount() = setInt(UNREAD_COUNT,0)


    companion object {

        const val FCM_TOKEN_KEY = "fcmtoken"

        const val KEY_FACEBOOK_ID = "facebook_id"
        const val KEY_JWT_TOKEN = "jwt_token"
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_NAME = "user_name"
        const val KEY_USER_DESCRIPTION = "description"
        const val KEY_USER_URL = "profile_pic_android"
        const val KEY_GET_NOTIFICATION = "get_notification"
        const val KEY_INIT_USER = "init_user"
        const val KEY_KIN_USER_ID = "kin_user_id"
        const val UNREAD_COUNT = "unread_count"

    }

}
