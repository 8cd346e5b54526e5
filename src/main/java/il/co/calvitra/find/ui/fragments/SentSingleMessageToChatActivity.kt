/*
 * Declares an empty class with no members, supertype or constructor parameters.
 */
package il.co.calvitra.find.ui.fragments

class SentSingleMessageToChatActivity
