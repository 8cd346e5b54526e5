package il.co.calvitra.find.ui.fragments.talk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import il.co.calvitra.find.R
import studio.evvadex.ahal.ui.AhalFragment

class TalkContainerFragment : AhalFragment() {

    override fun handleError(error: Throwable?) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_talk_container, container, false)

        // Uses the fragment manager this fragment is attached to, not childFragmentManager, so the
        // added fragment is not owned by this one. A view made again (the activity recreated)
        // finds the talk fragment that manager restored, and no second one is added.
        val transaction = fragmentManager?.beginTransaction()
        if (fragmentManager?.findFragmentById(R.id.talk_container_fragment) == null)
            transaction?.add(R.id.talk_container_fragment, TalkFragment.newInstance())

        // If the fragment is detached the manager is null and nothing is added or committed.
        transaction?.commit()
        return view
    }

    companion object {
        fun newInstance(): TalkContainerFragment {
            val bundle = Bundle()
            val fragment = TalkContainerFragment()
            // The arguments bundle is always empty.
            fragment.arguments = bundle
            return fragment
        }
    }
}
