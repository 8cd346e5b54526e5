package il.co.calvitra.find.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import studio.evvadex.ahal.ui.AhalFragment

/**
 * MVP fragment: inflates getLayout() and hands the root to initView. Subclasses create mPresenter.
 */
abstract class BaseFragment<V : BaseView, P : BasePresenter<V>> : AhalFragment() {

    /**
     * Reading this before a subclass sets it throws UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: P

    /**
     * The host activity; only valid while the fragment is attached.
     */
    val findActivity: AppCompatActivity
        get() = requireActivity() as AppCompatActivity

    abstract fun getLayout(): Int

    abstract fun getPresenter(): P

    abstract fun initView(layout: View)

    /**
     * Inflated with attachToRoot false; the fragment manager attaches the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(getLayout(), container, false)
        // initView runs before the view is returned, so before onViewCreated.
        initView(layout)
        return layout
    }

    /**
     * True when the fragment consumed the back press.
     */
    open fun onBackPressed(): Boolean = false
}
