/*
 * Holds app-wide compile-time constants: a numeric limit and two string keys.
 */
package il.co.calvitra.find

object Constants {
    const val LIMIT = 20

    const val KILL: String = "kill"

    const val IMAGE_URL = "image_url"
}
