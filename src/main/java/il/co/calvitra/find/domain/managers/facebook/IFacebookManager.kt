/*
 * Declares the contract for filling an ApiUser from a Facebook login response, together with the
 * constants it depends on. These are the Graph JSON keys, the numeric codes for relationship
 * status and gender, and the field list and permissions to request. FacebookManager reads the keys
 * and codes unqualified by wrapping its methods in with(IFacebookManager).
 */
package il.co.calvitra.find.domain.managers.facebook

import il.co.calvitra.find.data.restAPI.find.entities.ApiUser

import org.json.JSONObject

interface IFacebookManager {

    companion object {

        const val RESPONSE_PICTURE_OBJECT = "picture"
        const val RESPONSE_PICTURE_DATA = "data"
        const val RESPONSE_PICTURE_URL = "url"
        const val RESPONSE_FULL_NAME = "name"
        const val RESPONSE_USER_ID = "id"
        const val RESPONSE_EMAIL = "email"
        const val RESPONSE_FIRST_NAME = "first_name"
        const val RESPONSE_LAST_NAME = "last_name"
        const val RESPONSE_BIRTHDAY: String = "birthday"
        const val RESPONSE_EDUCATION: String = "education"
        const val RESPONSE_WORK: String = "work"
        const val RESPONSE_GENDER: String = "gender"
        const val RESPONSE_RELATIONSHIP_STATUS = "relationship_status"
        /**
         * Relationship status codes 1 to 10, written into ApiUser.relationship_status by
         * convertStringStatusToInt.
         */
        const val single = 1
        const val inARelationship = 2
        const val engeged = 3
        const val married = 4
        const val inACivilUnion = 5
        const val inADomestic = 6
        const val itsComp = 7
        const val separated = 8
        const val divorced = 9
        const val widowed = 10
        /**
         * Gender codes; the parser only ever produces MALE_GENDER or FEMALE_GENDER, never
         * ALL_GENDER.
         */
        const val ALL_GENDER = 0
        const val MALE_GENDER = 1
        const val FEMALE_GENDER = 2
        const val FACEBOOK_KEY_FIELDS = "fields"
        const val INTERESTED_IN = "interested_in"

        /**
         * Comma-separated Graph field names, matching the keys the parser reads, plus picture.
         */
        const val FACEBOOK_REQUIRED_FIELDS =
            "first_name," +
                    "last_name," +
                    "picture," +
                    "email," +
                    "id," +
                    "name," +
                    "gender," +
                    "relationship_status," +
                    "birthday," +
                    "education," +
                    "interested_in," +
                    "work"

        /**
         * An ArrayList cannot be const, so this is a plain val and its contents can be changed at
         * runtime.
         */
        val FACEBOOK_PERMISSIONS =
            arrayListOf(
                "public_profile",
                "email",
                "user_friends",
                "user_birthday",
                "user_likes",
                "user_gender"
            )
    }

    /**
     * value is a constructor parameter without val, so the text cannot be read back from an entry;
     * the parser compares literal strings instead.
     */
    enum class USERSTATUS(value: String) {
        SINGLE("Single"),
        ENGEGED("Engaged"),
        MARRIED("Married"),
        INARELATIONSHIP("In a relationship"),
        INACIVILUNION("In a civil union"),
        INADOMESTIC("In a domestic partnership"),
        ITSCOMP("It's complicated"),
        SEPARATED("Separated"),
        DIVORCED("Divorced"),
        WIDOWED("Widowed")
    }
    /**
     * As with USERSTATUS, value is not stored; the numbers mirror the companion's gender
     * constants.
     */
    enum class USERGENDER(value: Int) {
        ALL_GENDER(0),
        MALE_GENDER(1),
        FEMALE_GENDER(2),
    }


    /**
     * Writes the parsed fields into user and returns that same instance.
     */
    fun parseFacebookLoginResponse(user : ApiUser, json : JSONObject) : ApiUser
}
