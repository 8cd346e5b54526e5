/*
 * Immutable event value holding a nullable user id for a message-read notice.
 */
package il.co.calvitra.find.ui.events

data class MessageReadEvent(val userId: Long?)
