/*
 * Generic wrapper whose payload of type T sits under body.
 */
package il.co.calvitra.find.data.restAPI.find.entities.base

data class BodyResponse<T>(val body: T)
