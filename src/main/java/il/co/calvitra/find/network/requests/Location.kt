package il.co.calvitra.find.network.requests

/**
 * A place's coordinates as text.
 */
data class Location(val lat: String, val lng: String)
