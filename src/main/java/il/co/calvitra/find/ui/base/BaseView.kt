package il.co.calvitra.find.ui.base

/**
 * Marker for the view side of a presenter.
 */
interface BaseView : IBaseView
