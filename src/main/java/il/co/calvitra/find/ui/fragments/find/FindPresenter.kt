/*
 * Drives a find screen: it turns typed text into place or interest suggestions, turns a chosen
 * place into coordinates, runs paged user searches and loads one conversation's messages. Place
 * lookups go straight to the places web service over OkHttp. Interest, user and message calls go
 * through the injected managers as Rx streams, and their results are handed back to the
 * IFindFragment view. Messages, whether fetched from the server or read from Realm, end up as a
 * Realm query over the conversation. That query is posted as a sticky event for the chat screen,
 * and the user field must be set before the save step reads it.
 */
package il.co.calvitra.find.ui.fragments.find

import android.annotation.SuppressLint
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.data.restAPI.find.entities.AutoSearchRequest
import il.co.calvitra.find.data.restAPI.find.entities.FindUsersRequest
import il.co.calvitra.find.data.restAPI.find.entities.Message
import il.co.calvitra.find.domain.managers.conversations.IConversationsManager
import il.co.calvitra.find.domain.managers.find.IFindManager
import il.co.calvitra.find.domain.managers.user.IUserManager
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.models.AutoComplete
import il.co.calvitra.find.network.requests.Location
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.base.BasePresenter
import il.co.calvitra.find.ui.base.BasePresenterComponent
import il.co.calvitra.find.ui.events.SendMessagesToChatActivity

import io.realm.Realm
import io.realm.RealmResults

import java.io.IOException
import java.net.URLEncoder
import java.util.Arrays

import javax.inject.Inject

import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity must be a MainActivity, or the cast in init throws a ClassCastException. The view
 * is passed up to BasePresenter and is reached here as mView.
 */
class FindPresenter(mView: IFindFragment, activity: AppCompatActivity) : BasePresenter<IFindFragment>(mView) {

    /**
     * Supplies the interest suggestions used by autoSearchInterests.
     */
    @Inject
    lateinit var findManager: IFindManager
    /**
     * Runs all three user searches, by location, by location and page id, and the full refresh.
     */
    @Inject
    lateinit var userManager: IUserManager
    /**
     * Supplies the current user id for every user and message request, and the FCM token that
     * findUsers needs.
     */
    @Inject
    lateinit var pref: IPreferenceManager
    /**
     * Fetches a conversation's messages from the server before they are stored in Realm.
     */
    @Inject
    lateinit var conversationsManager: IConversationsManager

    /**
     * Set by getMessages and getMessagesOffline. saveMessagesToDBAndPostEvent reads this field,
     * not a parameter, to choose which conversation to re-query.
     */
    private var user: ApiUser? = null
    private val mActivity: MainActivity
    private var searchType = SearchType.LOCATION

    init {
        // Fills the lateinit fields above, so it has to run before any method touches a manager or
        // pref.
        BasePresenterComponent.create(activity).inject(this)
        mActivity = activity as MainActivity
    }

    /**
     * If any key along result.geometry.location is missing, the JSON error is printed and thrown
     * on to the caller, so no coordinates are returned.
     */
    internal fun parseLocationLatLngResponse(jsonObject: JSONObject): Location {
        var lat = 0.0
        var lng = 0.0
        try {
            lat = jsonObject.getJSONObject("result")
                    .getJSONObject("geometry").getJSONObject("location").getDouble("lat")
            lng = jsonObject.getJSONObject("result")
                    .getJSONObject("geometry").getJSONObject("location").getDouble("lng")
        } catch (e: JSONException) {
            e.printStackTrace()
            throw e
        }

        // return the coordinates as strings
        return Location(lat.toString(), lng.toString())
    }

    /**
     * Returns at once, and the result reaches the view later through setLocationLatLng. The
     * placeId is meant to be a place_id, as parseGoogleLocationResponse stores in AutoComplete.
     */
    fun getLocationByPlaceId(placeId: String) {

        // A new client is built per call and limited to the compatible TLS spec (or plain http
        // when places.api.url names an http host).
        val client = OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                .build()
        // URL-encoding the id keeps characters such as spaces or & from breaking the query string.
        val request = Request.Builder()
                .url(System.getProperty("places.api.url", "https://maps.googleapis.com/maps/api/place") + "/details/json?placeid=" + URLEncoder.encode(placeId, "UTF-8") + "&key=YOUR_API_KEY")
                .build()

        client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                // Non-success responses are closed and dropped silently. OkHttp calls back on a
                // worker thread, so the body is read here and only view updates are posted to the
                // main looper, unless the fragment has already left its activity.
                if (response.isSuccessful()) {
                    // Stays as two empty strings when the body read or parse fails; the view then
                    // gets no setLocationLatLng.
                    var latLng = Location("", "")

                    try {
                        // string() reads the whole body and closes it, so the success path needs
                        // no separate close.
                        val jsonObject = JSONObject(response.body()!!.string())
                        latLng = parseLocationLatLngResponse(jsonObject)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        mView.onGetMessagesError(e.message)
                    }

                    (mView as FindFragment).activity?.getMainLooper()?.let {
                        Handler(it).post {
                            // Only a parsed location reaches the view.
                            if (latLng.lat.isNotEmpty()) mView.setLocationLatLng(latLng.lat, latLng.lng)
                        }
                    }
                } else response.close()
            }
        })

    }

    /**
     * Uses the same per-call client as getLocationByPlaceId, but calls showAutoComplete straight
     * from OkHttp's callback thread, without posting to the main looper.
     */
    private fun googleAutoComplete(text: String) {
        val client = OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                .build()
        val request = Request.Builder()
                .url(System.getProperty("places.api.url", "https://maps.googleapis.com/maps/api/place") + "/autocomplete/json?input=" + URLEncoder.encode(text, "UTF-8") + "&types=geocode&key=YOUR_API_KEY")
                .build()

        client.newCall(request).enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // Because this starts empty, a parse failure still reaches the view, as an
                    // empty type 1 list.
                    var autoCompleteList = ArrayList<AutoComplete>()
                    try {
                        val jsonObject = JSONObject(response.body()!!.string())
                        autoCompleteList = parseGoogleLocationResponse(jsonObject)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // type 1: location suggestions
                    mView.showAutoComplete(1, autoCompleteList)
                } else response.close()
            }
        })

    }

    /**
     * The text the user sees comes from description, and place_id is kept for
     * getLocationByPlaceId. For example, two predictions give two AutoComplete items in the same
     * order, and an empty array gives an empty list. A missing key throws a JSONException, which
     * the caller catches.
     */
    private fun parseGoogleLocationResponse(jsonObject: JSONObject): ArrayList<AutoComplete> {
        val autoCompleteList = ArrayList<AutoComplete>()

        val predictionsJsonArray = jsonObject.getJSONArray("predictions")

        for (i in 0 until predictionsJsonArray.length()) {
            val description = predictionsJsonArray.getJSONObject(i).getString("description")
            val placeId = predictionsJsonArray.getJSONObject(i).getString("place_id")

            autoCompleteList.add(AutoComplete(description, placeId))
        }

        return autoCompleteList

    }

    @SuppressLint("CheckResult")
    fun autoSearchInterests(text: String) {

        // On error the trace is only printed, and the view gets no showAutoComplete call.
        findManager.autoSearchText(text)
                .subscribe({ result: List<AutoSearchRequest> ->
                    val autoCompleteList = ArrayList<AutoComplete>()

                    for (i in result.indices) {
                        // Page name is the shown text and page id the second value, in the same
                        // order as the server's list.
                        autoCompleteList.add(AutoComplete(result[i].like_page_name, result[i].like_page_id))
                    }

                    // type 0: interest suggestions
                    mView.showAutoComplete(0, autoCompleteList)
                }, { e: Throwable ->
                            e.printStackTrace()
                })

    }

    @SuppressLint("CheckResult")
    fun findUsersByLocation(distance: Int, lat: Float?, lng: Float?, offset: Int) {
        // Each callback reports its own search's type, so a later search started before this one
        // returns does not change the type reported for this result.
        searchType = SearchType.LOCATION

        // A distance of exactly 1000 is sent as an empty string, and any other value is sent as
        // its digits. For example, 500 becomes "500".
        val distanceParam = if (distance == 1000) "" else "" + distance

        // Paging is by offset with a page size of RESULTS_LIMIT. For example, offset 50 asks for
        // the second page of 50.
        userManager.find(pref.getUserId(), lat, lng, distanceParam, offset, RESULTS_LIMIT)
                .subscribe({ users: List<ApiUser> ->
                    mView.onFindUsers(ArrayList<ApiUser>(users), SearchType.LOCATION)
                }, { e: Throwable ->
                    mView.onFindUsersError(e.localizedMessage)
                })

        Log.e("ByLocationAndPageId", "distance: $distance , lat: $lat lng: $lng offset: $offset")
    }

    @SuppressLint("CheckResult")
    fun findUsersByLocationAndPageId(distance: Int, lat: Float?, lng: Float?, pageId: String, offset: Int) {
        searchType = SearchType.BY_PAGE_ID

        // Uses the same distance rule as findUsersByLocation, so 1000 becomes "" and 250 becomes
        // "250".
        val distanceParam = if (distance == 1000) "" else "" + distance

        userManager.findByLocationAndPageId(pref.getUserId(), lat, lng, distanceParam, pageId, offset, RESULTS_LIMIT)
                .subscribe({ users: List<ApiUser> ->
                    mView.onFindUsers(ArrayList<ApiUser>(users), SearchType.BY_PAGE_ID)
                }, { e: Throwable ->
                    mView.onFindUsersError(e.localizedMessage)
                })

        Log.e("ByLocationAndPageId", "distance: $distance , lat: $lat lng: $lng pageId: $pageId offset: $offset")
    }

    /**
     * This reads only the local Realm copy, with no network call. It matches messages sent to or
     * from the given user. A null user_id throws, and so does an id that is not a number.
     */
    fun getMessagesOffline(user: ApiUser) {
        this.user = user

        Realm.getDefaultInstance().executeTransaction { realm ->
            val results = realm.where(Message::class.java).equalTo("to_user", user.user_id!!.toInt()).or().equalTo("from_user", user.user_id!!.toInt()).findAll()

            // The posted value is a live RealmResults query, not a copied list.
            postMessagesToChatActivity(results, user)

            mView.onGetMessages()
        }
    }

    @SuppressLint("CheckResult")
    fun getMessages(user: ApiUser) {
        this.user = user

        // The user field is set first because the save step reads it, not the argument. A null or
        // non-numeric user_id throws before any request is made.
        conversationsManager.getMessages(pref.getUserId(), user.user_id!!.toInt())
                .subscribe({ messageList: List<Message> ->

                    saveMessagesToDBAndPostEvent(messageList)

                                        mView.onGetMessages()
                }, { throwable: Throwable ->
                                        mView.onGetMessagesError(throwable.message)
                })
    }

    /**
     * copyToRealmOrUpdate inserts new messages and overwrites stored ones with the same primary
     * key, so repeated fetches do not duplicate them.
     */
    private fun saveMessagesToDBAndPostEvent(messages: List<Message>) {
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.copyToRealmOrUpdate(messages)

            // Re-querying after the save means the event holds the whole stored conversation, not
            // just the messages fetched this time.
            val results = realm.where(Message::class.java).equalTo("to_user", user?.user_id!!.toInt()).or().equalTo("from_user", user?.user_id!!.toInt()).findAll()

            postMessagesToChatActivity(results, user)
        }
    }

    /**
     * A sticky post keeps the latest event, so a subscriber that registers later still receives
     * it. A null user throws here.
     */
    private fun postMessagesToChatActivity(messages: RealmResults<Message>, user: ApiUser?) {
        val bus = EventBus.getDefault()
        bus.postSticky(SendMessagesToChatActivity(messages, user!!))
    }

    fun autoSearchLocation(text: String) {
        googleAutoComplete(text)
    }

    @SuppressLint("CheckResult")
    fun findUsers(lat: Float?, lng: Float?) {
        // Sets the REFRESH type, which is the same value onFindUsers reports for these results.
        searchType = SearchType.REFRESH

        // With no stored FCM token, nothing is sent, and the view gets neither onFindUsers nor
        // onFindUsersError.
        pref.loadFCMToken()?.let {
            val request = FindUsersRequest(pref.getUserId(), lat, lng, it)

            userManager.findAll(request)
                    .subscribe({ users: List<ApiUser> ->

                        mView.onFindUsers(ArrayList<ApiUser>(users), SearchType.REFRESH)

                    }, { e: Throwable ->
                        mView.onFindUsersError(e.localizedMessage)
                    })
        }
    }

    /**
     * A tag passed back with onFindUsers so the view can tell which search produced a list.
     */
    enum class SearchType {
        BY_PAGE_ID, LOCATION, REFRESH
    }

    companion object {
        /**
         * The page size sent with both location searches, alongside the caller's offset.
         */
        private val RESULTS_LIMIT = 50
    }
}
