/*
 * Event holding a nullable client id for an online message confirmation.
 */
package il.co.calvitra.find.ui.events

data class SendMessageOnlineConfirmationToChatActivity(val clientId: Long?)
