package il.co.calvitra.find.ui.base

/**
 * Base presenter holding its view.
 */
abstract class BasePresenter<V : BaseView>(val mView: V) {

    /**
     * Called by the view when it resumes.
     */
    open fun onResume() {}
}
