package il.co.calvitra.find.domain.utils.preference

/**
 * Persisted user state; setters taking a nullable value ignore null rather than clearing the
 * stored entry.
 */
interface IPreferenceManager {
    fun isUserRegistered(): Boolean
    fun getFacebookUserId(): String?
    fun setFacebookSocialId(id: String)
    fun showNotification(): Boolean
    fun setNotification(toShow: Boolean)
    fun saveKinUserId(id: String?)
    fun getKinUserId(): String?
    fun saveUserId(id: Int?)
    fun getUserId(): Int
    fun saveUserName(name: String?)
    fun getUserName(): String?
    fun getAndroidProfilePic(): String?
    fun saveAndroidProfilePic(url: String?)
    fun getDescription(): String?
    fun saveDescription(description: String?)
    fun getJwtToken(): String?
    fun saveJwtToken(jwtToken: String?)
    /**
     * Returns true only when a non-negative user id existed and was removed.
     */
    fun clearUserId(): Boolean
    fun isUserInited(): Boolean
    fun setUserInited()
    fun saveFCMToken(refreshedToken: String?)
    fun loadFCMToken(): String?
    fun logout()
    fun getUnreadCount(): Int
    fun incrementUnreadCount()
    fun resetUnreadCount()
}
