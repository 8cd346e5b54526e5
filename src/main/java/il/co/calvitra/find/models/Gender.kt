/*
 * Two gender constants, each holding a display label returned by toString.
 */
package il.co.calvitra.find.models

enum class Gender (private val stringValue: String, private val intValue: Int)  {
    MALE("Male",1),FEMALE("Female",2);

    override fun toString(): String {
        return stringValue
    }
}
