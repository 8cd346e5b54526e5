/*
 * Renders a chat conversation in a RecyclerView, choosing one of four row layouts per message by
 * whether from_user equals the stored user id and whether the body contains the image marker.
 * getItemViewType picks a layout code, onCreateViewHolder inflates the matching holder, and each
 * holder's bind fills text or loads an image with the shared display options, then turns
 * created_date into a relative time string. Message status codes and view-type codes share the
 * companion constants. markAllAsRead changes the loaded messages inside a Realm transaction and
 * refreshes each changed row.
 */
package il.co.calvitra.find.ui.adapters

import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer

import il.co.calvitra.find.Constants
import il.co.calvitra.find.R
import il.co.calvitra.find.data.restAPI.find.entities.Message
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.ui.activities.ImageDialogActivity

import io.realm.Realm

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * pref is read on every getItemViewType call to decide whether a message was sent by the current
 * user.
 */
class MessageAdapter(private val pref: IPreferenceManager) : BaseRecyclerAdapter<MessageAdapter.MessageBaseViewHolder, Message>() {
    /**
     * Shared by both picture holders: images are cached on disk, the target view is cleared before
     * loading so a recycled row never briefly shows an older picture, EXIF orientation is applied,
     * and the bitmap fades in over 320 ms.
     */
    internal var options: DisplayImageOptions
    /**
     * Built once from a throwaway Message instance and returned as is by getDataType.
     */
    private val dataType: Class<Message> = getDataTypeInstance().javaClass

    init {
        options = DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .displayer(FadeInBitmapDisplayer(320))
                .build()
    }

    override fun getDataType(): Class<Message> {
        return dataType
    }

    /**
     * Example: a message whose from_user equals the user id and whose body contains IMG_PREFIX
     * yields READ (2), which onCreateViewHolder maps to the own-picture layout. Body must be
     * non-null here.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            data[position].from_user == pref.getUserId() -> when {
                data[position].body!!.contains(Message.IMG_PREFIX) -> READ
                else -> SENT
            }
            // The received-picture code 4 has no named constant and must stay equal to the
            // matching branch in onCreateViewHolder.
            data[position].body!!.contains(Message.IMG_PREFIX) -> 4
            else -> RECEIVED
        }
    }

    fun getDataTypeInstance(): Message {
        return Message()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageBaseViewHolder {
        // Only the codes 1, 3, 2 and 4 produced by getItemViewType are handled; any other code
        // throws.
        return when (viewType) {
            SENT -> MyUserMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.my_user_message_item_view, parent, false))
            RECEIVED -> OtherUserMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.other_user_message_item_view, parent, false))
            READ -> MyPictureMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.my_pic_msg_item_view, parent, false))
            4 -> OtherUserPictureMessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.other_user_pic_msg_item_view, parent, false))
            else -> throw NullPointerException()
        }
    }

    /**
     * Opens its own default Realm instance and runs all the updates in one transaction, so they
     * are committed together when executeTransaction returns.
     */
    fun markAllAsRead() {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            for (i in 0 until data.size){
                val message = data[i]
                // Messages already flagged are skipped, so only rows that actually change are
                // refreshed.
                if (!message.isOnline){
                    message.isOnline = true
                    message.status = READ
                    notifyItemChanged(i)
                }
            }
        }
        // Closed only after the transaction block has finished.
        realm.close()
    }

    /**
     * Common parent so the adapter can hold any of the four row holders under one type.
     */
    abstract inner class MessageBaseViewHolder(itemView: View) : BaseViewHolder<Message>(itemView) {
        abstract override fun bind(message: Message, position: Int)
    }

    inner class MyUserMessageViewHolder(itemView: View) : MessageBaseViewHolder(itemView) {
        private val body: TextView = itemView.findViewById<View>(R.id.message_item_body) as TextView
        private val time: TextView = itemView.findViewById<View>(R.id.message_item_time) as TextView
        private val context: Context = itemView.context
        private val arrows: ImageView = itemView.findViewById<View>(R.id.message_item_arrows) as ImageView

        override fun bind(message: Message, position: Int) {
            body.text = message.body
            var newDate = message.created_date
            Log.e("Aa", "befor newDate : " + newDate)
            try {
                // A 22-character date gets a colon inserted after index 20, so a string ending in
                // "+0300" ends in "+03:00" before parsing.
                if (newDate?.length == 22){
                    val x = newDate?.substring(0, 20)
                    val y = newDate?.substring(20)

                    newDate = "$x:$y"
                    Log.e("Aa", "after newDate : " + newDate)
                }
                Log.e("Aa", "newDate : " + newDate)
            }catch (e: Exception){
                e.printStackTrace()
            }
            // Parsing uses the device's default locale; the first attempt expects seconds, and the
            // fallback below drops them.
            val dateFormat = SimpleDateFormat("d-MM-yyyy HH:mm:ss Z", Locale.getDefault())
            try {
                try {
                    val d = dateFormat.parse(newDate)
                    val timeMilliseconds = d.time
                    // The parsed instant is shown relative to the current time rather than as an
                    // absolute timestamp.
                    time.text = DateUtils.getRelativeTimeSpanString(itemView.context, timeMilliseconds).toString()
                } catch (e: ParseException) {
                    // Fall back to the format without seconds
                    val dateFormatWithoutSeconds = SimpleDateFormat("d-MM-yyyy HH:mm Z", Locale.getDefault())
                    try {
                        try {
                            val d = dateFormatWithoutSeconds.parse(newDate)
                            val timeMilliseconds = d.time
                            time.text = DateUtils.getRelativeTimeSpanString(itemView.context, timeMilliseconds).toString()
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }

                    } catch (e: android.net.ParseException) {
                        e.printStackTrace()
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: android.net.ParseException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            // A status outside the four constants leaves the arrows drawable set by an earlier
            // bind of this recycled view.
            when(message.status){
                PENDING ->  arrows.setImageResource(R.drawable.vv_grey)
                SENT ->     arrows.setImageResource(R.drawable.vv_grey)
                RECEIVED -> arrows.setImageResource(R.drawable.vv_grey)
                READ -> arrows.setImageResource(R.drawable.vv_white)
            }
        }
    }

    inner class OtherUserMessageViewHolder(itemView: View) : MessageBaseViewHolder(itemView) {
        private val body: TextView = itemView.findViewById<View>(R.id.message_item_body) as TextView
        private val time: TextView = itemView.findViewById<View>(R.id.message_item_time) as TextView
        private val context: Context = itemView.context

        /**
         * Unlike the sent-text holder, this parses with the seconds pattern only and does not
         * reformat the date first.
         */
        override fun bind(message: Message, position: Int) {
            body.text = message.body
            var newDate = message.created_date

            val dateFormat = SimpleDateFormat("d-MM-yyyy HH:mm:ss Z", Locale.getDefault())
            try {
                try {
                    val d = dateFormat.parse(newDate)
                    val timeMilliseconds = d.time
                    time.text = DateUtils.getRelativeTimeSpanString(itemView.context, timeMilliseconds).toString()
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            } catch (e: android.net.ParseException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
    }

    inner class OtherUserPictureMessageViewHolder(itemView: View) : MessageBaseViewHolder(itemView) {
        private val time: TextView = itemView.findViewById<View>(R.id.message_item_time) as TextView
        private val body: RoundedImageView = itemView.findViewById<View>(R.id.message_item_body) as RoundedImageView
        private val context: Context = itemView.context

        /**
         * The body is assumed to start with IMG_PREFIX, which getItemViewType checks only by
         * contains, so any text before the marker is cut from the end of the URL instead.
         */
        override fun bind(message: Message, position: Int) {
            // The image URL follows the image marker in the body
            val currentBody = message.body!!.substring(Message.IMG_PREFIX.length)
            // Trims spaces and control characters so the URL passed to the loader and to the
            // dialog is the same clean string.
            val s = currentBody.trim { it <= ' ' }
            ImageLoader.getInstance().displayImage(s, body, options)
            // Tapping the picture opens ImageDialogActivity with the same URL under
            // Constants.IMAGE_URL.
            body.setOnClickListener {
                val intent = Intent(context, ImageDialogActivity::class.java)
                intent.putExtra(Constants.IMAGE_URL, s)
                context.startActivity(intent)
            }
            var newDate = message.created_date

            val dateFormat = SimpleDateFormat("d-MM-yyyy HH:mm:ss Z", Locale.getDefault())
            try {
                try {
                    val d = dateFormat.parse(newDate)
                    val timeMilliseconds = d.time
                    time.text = DateUtils.getRelativeTimeSpanString(itemView.context, timeMilliseconds).toString()
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            } catch (e: android.net.ParseException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }

    }

    inner class MyPictureMessageViewHolder(itemView: View) : MessageBaseViewHolder(itemView) {
        private val time: TextView = itemView.findViewById<View>(R.id.message_item_time) as TextView
        private val body: RoundedImageView = itemView.findViewById<View>(R.id.message_item_body) as RoundedImageView
        private val context: Context = itemView.context
        private val arrows: ImageView = itemView.findViewById<View>(R.id.message_item_arrows) as ImageView

        override fun bind(message: Message, position: Int) {
            // Unlike the received-picture holder, the text after the prefix is used untrimmed.
            val s = message.body!!.substring(Message.IMG_PREFIX.length)
            ImageLoader.getInstance().displayImage(s, body, options)
            body.setOnClickListener {
                val i = Intent(context, ImageDialogActivity::class.java)
                i.putExtra(Constants.IMAGE_URL, s)
                context.startActivity(i)
            }
            var newDate = message.created_date

            val dateFormat = SimpleDateFormat("d-MM-yyyy HH:mm:ss Z", Locale.getDefault())
            try {
                try {
                    val d = dateFormat.parse(newDate)
                    val timeMilliseconds = d.time
                    time.text = DateUtils.getRelativeTimeSpanString(itemView.context, timeMilliseconds).toString()
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            } catch (e: android.net.ParseException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            // Arrows here follow isOnline, which markAllAsRead sets, rather than the status field
            // the text holder uses.
            if (message.isOnline){
                arrows.setImageResource(R.drawable.vv_white)
            }
            else{
                arrows.setImageResource(R.drawable.vv_grey)
            }
        }
    }

    /**
     * These values serve both as message status codes and as view-type codes, and READ doubles as
     * the own-picture layout code.
     */
    companion object {
        private const val PENDING = 0
        private const val SENT = 1
        private const val RECEIVED = 3
        private const val READ = 2
    }
}
