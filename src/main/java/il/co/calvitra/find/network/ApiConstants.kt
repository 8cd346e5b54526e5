/*
 * Groups networking string constants: development and production base URLs, relative REST endpoint
 * paths, SignalR hub URLs and the hub method names used for chat events. The base URLs end in a
 * slash and the paths have no leading one, so joining them keeps the /api/ segment.
 */
package il.co.calvitra.find.network

object ApiConstants {
    /**
     * Folder name for the uploaded profile picture
     */
    const val PROFILE_PICTURE_FOLDER_NAME = "profile_picture"

    /**
     * Base URL
     */
      const val DOMAIN ="https://dev.api-host.example/api/"
      /**
       * Production counterpart of DOMAIN, with the same path layout.
       */
      const val DOMAIN_PROD ="https://prod.api-host.example/api/"
    /**
     * REST endpoints
     */

    const val USER_LOGIN = "user/login"
    const val USER_BLOCK = "user/block"
    const val USER_FIND = "user/find"
    const val USER_LIKES_FIND = "User/find"
    const val GET_MUTUAL_FRIENDS = "user/GetMutual"
    const val GET_CONVERSATIONS = "Messages/Conversations"
    const val GET_ALL_MESSAGES_IN_CONVERSATION = "Messages/Correspondence"
    const val AUTO_COMPLETE = "userLikes/find"
    const val USER_UPDATE_FCM = "user/edit"
    const val UPDATE_FCM_TOKEN = "user/Edit"
    /**
     * Same path as UPDATE_FCM_TOKEN, so only the request content tells these two updates apart.
     */
    const val UPDATE_LOCATION = "user/Edit"

    /**
     * SignalR hub URLs.
     */
      const val SIGNALR = "https://dev.api-host.example/signalr/chathub"
        const val SIGNALR_PROD = "https://prod.api-host.example/signalr/chathub"


    /**
     * SignalR hub method names
     **/
    const val REGISTER = "register"
    /**
     * SignalR matches these names as plain strings, so a mismatch shows up only at runtime.
     */
    const val REGISTER_SUCCESS = "registerSuccess"
    const val RECEIVE = "receive"
    const val PUSH_NOTIFICATION_SENT = "pushNotificationSent"
    const val SEND = "send"
    const val MESSAGE_SAVED = "messageSaved"
    const val MESSAGE_ONLINE = "messageOnLine"
    const val MESSAGE_READ = "messageRead"
    const val MESSAGE_READ_ACK = "messageReadAck"
}
