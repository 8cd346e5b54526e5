/*
 * Response holding the mutual_friends count as a non-null Int.
 */
package il.co.calvitra.find.data.restAPI.find.entities

data class MutualFriendsResponse(
    val mutual_friends: Int
)
