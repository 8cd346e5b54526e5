/*
 * Lists users as rows and lets the list be narrowed by gender with animated changes. filter drives
 * the base adapter's snapshot: the first gender choice saves the full list, later choices animate
 * to cached men or women lists, and ALL restores the saved list. Each row holder loads a profile
 * image with Universal Image Loader, fills name, work place and distance, and reports taps to the
 * callback.
 */
package il.co.calvitra.find.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer

import il.co.calvitra.find.R
import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.ui.fragments.find.IFindItem
import il.co.calvitra.find.utils.ArrayUtils

/**
 * callback receives the user of any tapped row or tapped name.
 */
class FindAdapter(internal val callback : IFindItem) : BaseRecyclerAdapter<FindAdapter.FindViewHolder, ApiUser>() {
    companion object {
        /**
         * Compared directly against ApiUser.gender: 1 selects men, 2 women, and 0 shows everyone.
         */
        const val ALL = 0
        const val MEN = 1
        const val WOMEN = 2
    }

    internal var age: ArrayList<ApiUser>? = null
    private var men: ArrayList<ApiUser>? = null
    private var women: ArrayList<ApiUser>? = null
    /**
     * True from the first gender choice until ALL is chosen.
     */
    private var inFilterMode = false
    /**
     * Class the base adapter uses to build blank mock users in debug mode; setDataType swaps it.
     */
    private var dataType: Class<ApiUser> = getDataTypeInstance().javaClass

    override fun getDataType(): Class<ApiUser> {
        return dataType
    }

    fun setDataType(dataType: Class<ApiUser>) {
        this.dataType = dataType
    }

    fun getDataTypeInstance(): ApiUser {
        return ApiUser()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FindViewHolder {
        // Create a new view.
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.user_find_item_small, parent, false)

        return FindViewHolder(v)
    }

    fun filter(gender: Int) {
        if (!inFilterMode) {
            inFilterMode = true
            setFilterMode(true)
            // A new filter pass builds the gender lists again from the data shown now.
            men = null
            women = null
        }
        // ALL leaves filter mode and animates back to the snapshot; called without a prior filter,
        // it saves and restores the same list, so nothing changes.
        if (gender == ALL) {
            inFilterMode = false
            setFilterMode(false)
            animateTo(data)
        } else {
            // The men and women lists are built once per filter pass from the current data, where
            // gender MEN selects men and gender WOMEN women, and reused on later calls of that pass.
            if (men == null) {
                men = ArrayUtils.filterCopy(data, object : ArrayUtils.Filter<ApiUser> {
                    override fun filter(user: ApiUser): Boolean {
                        return user.gender == MEN
                    }
                })
            }
            if (women == null) {
                women = ArrayUtils.filterCopy(data, object : ArrayUtils.Filter<ApiUser> {
                    override fun filter(user: ApiUser): Boolean {
                        return user.gender == WOMEN
                    }
                })
            }
            if (gender == MEN) {
                animateTo(men)
            } else {
                animateTo(women)
            }
        }
    }

    inner class FindViewHolder(itemView: View) : BaseViewHolder<ApiUser>(itemView) {

        private val image: ImageView
        private val name: TextView
        private val workPlace: TextView
        private val distance: TextView
        private val context: Context

        init {
            image = itemView.findViewById(R.id.user_image)
            name = itemView.findViewById(R.id.user_name)
            workPlace = itemView.findViewById(R.id.user_work_place)
            distance = itemView.findViewById(R.id.user_distance_from_me)
            context = itemView.context
        }


        override fun bind(user: ApiUser, position: Int) {
            // A blank portrait shows while loading, on error and for an empty URI; loaded images
            // are cached on disk and fade in over 320 ms.
            val options = DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .showImageOnFail(R.drawable.com_facebook_profile_picture_blank_portrait)
                    .showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_portrait)
                    .showImageOnLoading(R.drawable.com_facebook_profile_picture_blank_portrait)
                    .displayer(FadeInBitmapDisplayer(320)).build()
            
            val picUrl = user.profile_pic_url_android
            // The Android picture URL wins when non-empty; otherwise profile_pic_url is used as
            // is.
            if (picUrl != null && picUrl.length > 0) {
                ImageLoader.getInstance().displayImage(picUrl, image, options)
            } else {
                ImageLoader.getInstance().displayImage(user.profile_pic_url, image, options)
            }

            name.text = user.first_name

            var currWP = user.current_work
            if (currWP == null || currWP.length == 0) {
                currWP = ""
            }
            workPlace.text = currWP

            var dist = user.distance_formatted
            // For example, "3.2" shows as "3.2 miles away"; a null or empty value shows the none
            // string.
            if (dist == null || dist.length == 0) {
                dist = context.getString(R.string.none)
            } else {
                dist += " miles away"
            }
            distance.text = dist

            // Listeners are set on each bind because holders are recycled, so each tap reports the
            // user bound now.
            itemView.setOnClickListener { callback.onFindSelected(user) }
            name.setOnClickListener { callback.onFindSelected(user) }
        }
    }
}
