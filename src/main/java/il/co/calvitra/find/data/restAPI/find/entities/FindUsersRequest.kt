/*
 * Builds a paged user query from a user id, coordinates, offset, limit and an optional device
 * token. Every field is private and can be set only through one of the two constructors.
 */
package il.co.calvitra.find.data.restAPI.find.entities

class FindUsersRequest {
    private var latitude: Float? = 0f
    private var longitude: Float? = 0f
    private var user_id: Int? = null
    private var offset: Float = 0f
    private var limit: Float = 0f
    private var device_token: String? = null

    constructor(userId: Int, latitude: Float, longitude: Float, offset: Float, limit: Float, token: String?) {
        this.user_id = userId
        this.latitude = latitude
        this.longitude = longitude
        this.offset = offset
        this.limit = limit
        this.device_token = token
    }

    /**
     * With no paging given, the query starts at offset 0f with limit 20f. Latitude and longitude
     * may be null here, which replaces their 0f defaults.
     */
    constructor(userId: Int, latitude: Float?, longitude: Float?, token: String?) {
        this.user_id = userId
        this.latitude = latitude
        this.longitude = longitude
        this.offset = 0f
        this.limit = 20f
        this.device_token = token
    }
}
