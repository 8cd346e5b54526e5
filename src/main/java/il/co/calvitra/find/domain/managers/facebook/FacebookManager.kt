/*
 * Fills a caller-supplied ApiUser from a Facebook Graph login JSON response and records the
 * Facebook id in preferences. parseFacebookLoginResponse reads each field separately, so a missing
 * or malformed field leaves only that value empty. It then turns gender, interest, relationship
 * status and birthday into the numeric codes and age that ApiUser stores. Age comes from
 * generateAgeFromDate, which parses the birthday and passes its day, month and year to getAge. The
 * same user instance is mutated and returned, whether or not an error was caught.
 */
package il.co.calvitra.find.domain.managers.facebook

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.domain.utils.rx.IAhalRxHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

class FacebookManager constructor(val rx: IAhalRxHelper,
                                  val pref: IPreferenceManager) : IFacebookManager
{

    // with(IFacebookManager) puts the companion's keys and codes in scope unqualified; the block's
    // value is the returned user.
    override fun parseFacebookLoginResponse(user: ApiUser, json: JSONObject) : ApiUser = with(IFacebookManager) {

        try {

            // optString returns an empty string for an absent key rather than throwing.
            val firstName = json.optString(RESPONSE_FIRST_NAME)
            val lastName = json.optString(RESPONSE_LAST_NAME)
            val email = json.optString(RESPONSE_EMAIL)
            val facebookID = json.optString(RESPONSE_USER_ID)
            // The picture URL is built from the id alone; the picture object in the response is
            // not read.
            val profilePicUrl = "https://graph.facebook.com/${json.optString(RESPONSE_USER_ID)}/picture?type=large"
            val fullName = json.optString(RESPONSE_FULL_NAME)
            // An absent gender defaults to "Male", which maps to MALE_GENDER below.
            val gender = json.optString(RESPONSE_GENDER, "Male")
            // Stays empty when the response has no birthday, which makes the age fall back to 18.
            var birthday = ""
                try {
                    birthday = json.optString(RESPONSE_BIRTHDAY)

                }
                catch (e : Exception)
                {
                    e.printStackTrace()
                }

            var relationshipStatus = ""
                try {
                relationshipStatus = json.optString(RESPONSE_RELATIONSHIP_STATUS)
                }
                catch (e : Exception)
                {
                    e.printStackTrace()
                }
            var currentWork = ""
                try {
                    // Only the first work entry's employer name is used; a missing array, entry or
                    // key at any level throws and leaves this empty.
                    currentWork = json.getJSONArray(RESPONSE_WORK).getJSONObject(0).getJSONObject("employer").getString("name")
                }
                catch (e : Exception)
                {
                    e.printStackTrace()
                }
            var collegeName = ""
            // As with work, only the first education entry is read.
            try {
                // Getting College name
                    collegeName = json.getJSONArray(RESPONSE_EDUCATION).getJSONObject(0).getJSONObject("school").getString("name")
            }catch (e: Exception)
             {
                e.printStackTrace()
            }
            var interestedIn= ""
            try {
                // Only the first interested_in value is considered.
                interestedIn = json.getJSONArray(INTERESTED_IN).getString(0)
            }
            catch (e : Exception)
            {
                e.printStackTrace()
            }
            // "Female", in any case, gives FEMALE_GENDER; anything else, including "", gives MALE_GENDER.
            val intetrest_in_id = if(interestedIn.equals("Female", ignoreCase = true)) FEMALE_GENDER else MALE_GENDER
            // Matching ignores case; unrecognised values fall back to MALE_GENDER.
            val gender_id = if(gender.equals("Male", ignoreCase = true)) MALE_GENDER
                            else if(gender.equals("Female", ignoreCase = true)) FEMALE_GENDER
                            else {MALE_GENDER}

            // For example, "03/15/1990" gives an age computed against today; an empty or
            // differently formatted birthday gives 18.
            val age = generateAgeFromDate(birthday)
            // An empty or unrecognised status gives the single code (1).
            val relationshipStatus_id = convertStringStatusToInt(relationshipStatus)

            user.sn_id = facebookID
            user.fullName = fullName
            user.first_name = firstName
            user.last_name = lastName
            user.userEmail = email
            user.profile_pic_url = profilePicUrl
            user.gender = gender_id
            user.birthday = birthday
            user.current_work = currentWork
            user.college_name = collegeName
            user.age = age
            user.relationship_status = relationshipStatus_id
            user.intrested_in = intetrest_in_id

            // Reached only if every assignment above succeeded.
            pref.setFacebookSocialId(facebookID)


        }
        catch (e : Exception){
            // Errors are only logged; the caller always gets the user back.
            e.printStackTrace()
        }

    return user
    }

    // Branches are tried in order, ignoring case, and the first match wins; for example "MARRIED"
    // gives married (4), and anything unmatched keeps the initial single (1).
    private fun convertStringStatusToInt(status: String): Int = with(IFacebookManager) {
        var status_id = single

        when {
            status.equals("Single",true)
                -> status_id = single
            status.equals("In a relationship",true)
                -> status_id = inARelationship
            status.equals("Engaged",true)
                -> status_id = engeged
            status.equals("Married",true)
                -> status_id = married
            status.equals("In a civil union",true)
                -> status_id = inACivilUnion
            status.equals("In a domestic partnership",true)
                -> status_id = inADomestic
            status.equals("It's complicated",true)
                -> status_id = itsComp
            status.equals("Separated",true)
                -> status_id = separated
            status.equals("Separated",true)
                -> status_id = married
            status.equals("Divorced",true)
                -> status_id = divorced
            status.equals("Widowed",true)
                -> status_id = widowed
        }
        return status_id
    }

    // Any parse or conversion failure is swallowed and the default age 18 is returned.
    private fun generateAgeFromDate(bDay : String) : Int{
        var age = 18
        try {
            val pattern = "MM/dd/yyyy"
            // SimpleDateFormat is lenient by default, so out-of-range parts such as month 13 roll
            // over rather than fail.
            val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
            val date = simpleDateFormat.parse(bDay)
            println(date)
            // Day, month and year are read back by formatting the parsed Date with single-field
            // patterns.
            val dd = Integer.parseInt(SimpleDateFormat("dd", Locale.getDefault()).format(date))
            val mm = Integer.parseInt(SimpleDateFormat("MM", Locale.getDefault()).format(date))
            val yyyy = Integer.parseInt(SimpleDateFormat("yyyy", Locale.getDefault()).format(date))
            // getAge returns a String, which is parsed back to an Int here.
            age = Integer.parseInt(getAge(yyyy, mm, dd))
        }catch (e : Exception){}

        return age
    }

    // Both calendars start at the current time, so dob keeps today's time of day; only date fields
    // are compared afterwards.
    private fun getAge(year: Int, month: Int, day: Int): String {
        val dob = Calendar.getInstance()
        val today = Calendar.getInstance()

        // Calendar months are zero-based
        dob.set(year, month - 1, day)

        // Plain year difference, before the birthday-not-yet-reached adjustment below.
        var age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)

        // Drops a year when this year's birthday is still ahead, by month and then day (the day of
        // the year differs between leap and other years). For example, born on 15 March 1990 and
        // today is 1 March 2024: 34 - 1 = 33.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--
        }

        return age.toString()
    }



}
