/*
 * Declares IBaseView, an empty interface with no members.
 */
package il.co.calvitra.find.ui.base

interface IBaseView
