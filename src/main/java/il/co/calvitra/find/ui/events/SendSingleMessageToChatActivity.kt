/*
 * Event carrying a single message to the chat activity.
 */
package il.co.calvitra.find.ui.events

import il.co.calvitra.find.data.restAPI.find.entities.Message

data class SendSingleMessageToChatActivity(val message: Message)
