/*
 * Name and id pair with data-class equality, hashing and copy.
 */
package il.co.calvitra.find.models

data class AutoComplete(val name: String, val id: String)
