/*
 * Binds the conversation list, one row per ApiUser: profile picture, first name, last-message
 * preview, relative time and unread badge. A tap on the row, block or donate goes to the
 * OnTalkItemClick listener with that row's user. The adapter also offers a case-insensitive filter
 * by first name that callers apply to their own list; it leaves the adapter's data unchanged.
 */
package il.co.calvitra.find.ui.adapters

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

import il.co.calvitra.find.R
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.Message

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Adapter for the conversation list: one row per user with the last message, its time and the
 * unread count.
 */
class TalkAdapter(private val listener: OnTalkItemClick) : BaseRecyclerAdapter<TalkAdapter.TalkViewHolder, ApiUser>() {

    interface OnTalkItemClick {
        fun onTalkItemClick(user: ApiUser)
        fun onBlockUserClick(user: ApiUser)
        fun onDonateClick(user: ApiUser)
    }

    /**
     * One option set shared by all rows: images are cached on disk, and the blank portrait stands
     * in while loading, on failure and for an empty URL.
     */
    private val options = DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .showImageOnFail(R.drawable.com_facebook_profile_picture_blank_portrait)
            .showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_portrait)
            .showImageOnLoading(R.drawable.com_facebook_profile_picture_blank_portrait)
            .build()

    override fun getDataType(): Class<ApiUser> {
        return ApiUser::class.java
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TalkViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.talk_item, parent, false)
        return TalkViewHolder(v)
    }

    /**
     * The users whose first name contains the query, ignoring case.
     */
    fun filter(models: List<ApiUser>, query: String): List<ApiUser> {
        // Users with a null first name never match, and case is ignored, so "ann" matches
        // "Joanna".
        return models.filter { it.first_name?.contains(query, ignoreCase = true) == true }
    }

    inner class TalkViewHolder(itemView: View) : BaseViewHolder<ApiUser>(itemView) {

        private val image: ImageView = itemView.findViewById(R.id.talk_item_image)
        private val name: TextView = itemView.findViewById(R.id.talk_item_name)
        private val lastMessage: TextView = itemView.findViewById(R.id.talk_item_last_message)
        private val date: TextView = itemView.findViewById(R.id.talk_item_date)
        private val unread: TextView = itemView.findViewById(R.id.talk_item_unread)
        private val block: View = itemView.findViewById(R.id.talk_item_block)
        private val donate: View = itemView.findViewById(R.id.talk_item_donate)

        override fun bind(user: ApiUser, position: Int) {
            // The Android-specific picture is used when it is non-empty; otherwise the general URL
            // is used, and if that is also null or empty the blank portrait from the options is
            // shown.
            val picUrl = user.profile_pic_url_android
            if (!picUrl.isNullOrEmpty()) {
                ImageLoader.getInstance().displayImage(picUrl, image, options)
            } else {
                ImageLoader.getInstance().displayImage(user.profile_pic_url, image, options)
            }

            name.text = user.first_name

            val body = user.last_message_body
            // A body starting with Message.IMG_PREFIX is previewed as the localized photo text
            // instead of the raw content; a null body leaves the preview empty.
            lastMessage.text = if (body != null && body.startsWith(Message.IMG_PREFIX)) itemView.context.getString(R.string.photo) else body

            date.text = relativeTime(user.last_message_date)

            // Both branches set visibility, so a recycled row never keeps another user's badge;
            // counts of zero or less hide it, and GONE also frees its space.
            if (user.unread > 0) {
                unread.text = user.unread.toString()
                unread.visibility = View.VISIBLE
            } else {
                unread.visibility = View.GONE
            }

            // Listeners are set again on every bind, replacing the previous ones, so a recycled
            // row reports the user it now shows.
            itemView.setOnClickListener { listener.onTalkItemClick(user) }
            block.setOnClickListener { listener.onBlockUserClick(user) }
            donate.setOnClickListener { listener.onDonateClick(user) }
        }

        /**
         * Dates in the messages' format become a span such as "5 minutes ago"; others are shown as
         * they are.
         */
        private fun relativeTime(date: String?): String? {
            if (date == null) return null
            return try {
                // The pattern is day, two-digit month, four-digit year, 24-hour time and a numeric
                // zone; a new formatter is made on each call, so rows never share a
                // SimpleDateFormat. A parsed time five minutes in the past comes out as "5 minutes
                // ago".
                val d = SimpleDateFormat("d-MM-yyyy HH:mm:ss Z", Locale.getDefault()).parse(date)
                DateUtils.getRelativeTimeSpanString(itemView.context, d.time).toString()
            } catch (e: ParseException) {
                // A string whose start does not parse is shown unchanged rather than hidden.
                date
            }
        }
    }
}
