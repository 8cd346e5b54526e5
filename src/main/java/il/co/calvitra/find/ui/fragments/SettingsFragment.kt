/*
 * Provides a settings screen whose rows send feedback mail, open the profile, toggle
 * notifications, share the app, log out and offer a support payment. Dependencies are injected in
 * onCreate. onViewCreated then routes every row's click to onClick and binds the notification
 * switch to the preference store. onClick finds the tapped row by comparing the clicked view with
 * views looked up again by id. Sharing starts a chooser with request code 1. When that chooser
 * returns, onActivityResult calls userEarned, which asks kinManager to earn amount and queues
 * InformDialogs on the hosting MainActivity. Earn failures go to handleError, which forwards them
 * to the host BaseActivity.
 */
package il.co.calvitra.find.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import il.co.calvitra.find.Constants
import il.co.calvitra.find.R
import il.co.calvitra.find.domain.managers.kin.IKinManager
import il.co.calvitra.find.domain.utils.preference.IPreferenceManager
import il.co.calvitra.find.ui.activities.MainActivity
import il.co.calvitra.find.ui.activities.splash.SplashActivity
import il.co.calvitra.find.ui.base.BaseActivity
import il.co.calvitra.find.ui.base.BaseDialog
import il.co.calvitra.find.ui.base.BaseViewComponent
import il.co.calvitra.find.ui.base.IBaseView
import il.co.calvitra.find.ui.dialog.InformDialog
import il.co.calvitra.find.ui.dialog.KinSpendDialog
import il.co.calvitra.find.utils.Utils

import javax.inject.Inject

import studio.evvadex.ahal.ui.AhalFragment

class SettingsFragment : AhalFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Inject
    lateinit var kinManager: IKinManager

    @Inject
    lateinit var pref: IPreferenceManager

    /**
     * The fixed reward and support sum, 5, used both for the KinSpendDialog argument and for the
     * earn call and its dialog texts.
     */
    private var amount = 5


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before any other work so that pref and kinManager are set before
        // onViewCreated and the click handlers read them.
        BaseViewComponent.create(this).inject(this)
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.feedback).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.profile).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.notification).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.logout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.share).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.support_us_btn).setOnClickListener(this)
        // The listener is attached before isChecked is set. If the stored value differs from the
        // layout default, onCheckedChanged fires and writes that same value back to the
        // preferences.
        requireView().findViewById<Switch>(R.id.switch_notification)
            .setOnCheckedChangeListener(this)
        requireView().findViewById<Switch>(R.id.switch_notification).isChecked =
            pref.showNotification()
        // The back arrow is hidden because this screen has nothing to go back to inside the
        // fragment.
        requireView().findViewById<AppCompatImageView>(R.id.toolbar_back_button).visibility =
            View.GONE
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Every change is saved, whether it comes from a direct toggle, from the row click that
        // calls performClick, or from the initial sync.
        pref.setNotification(isChecked)
    }

    companion object {
        fun newInstance(
        ): SettingsFragment {
            val args = Bundle()
            val fragment = SettingsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The branches are tested in order and the first identity match wins; a view that matches none
     * of them does nothing.
     */
    override fun onClick(v: View?) {
        when {
            v == requireView().findViewById<LinearLayout>(R.id.feedback) -> {
                // The body is an empty string; the mail address and subject come from string
                // resources.
                Utils.sendEmail(
                    context!!,
                    getString(R.string.mail_to),
                    getString(R.string.mail_subject),
                    ""
                )
            }
            // The cast requires the host to be MainActivity; any other host throws
            // ClassCastException.
            v == requireView().findViewById<LinearLayout>(R.id.profile) -> {
                (context as MainActivity).gotoProfile()
            }
            v == requireView().findViewById<LinearLayout>(R.id.notification) -> {
                // Tapping the row simulates a tap on the switch, so the toggle and its saved
                // preference change exactly as with a direct switch tap.
                requireView().findViewById<Switch>(R.id.switch_notification).performClick()
            }
            v == requireView().findViewById<LinearLayout>(R.id.share) -> {
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = getString(R.string.share_type)
                    putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
                    putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.checkout_find_2)
                    )
                }
                // Request code 1 is what onActivityResult matches to grant the share reward.
                startActivityForResult(
                    Intent.createChooser(
                        sendIntent,
                        getString(R.string.share_intent_title)
                    ),
                    1
                )
            }
            v == requireView().findViewById<LinearLayout>(R.id.logout) -> {
                // The preference logout runs before the splash screen starts; the splash intent
                // carries Constants.KILL set to true. With a null context nothing is started.
                pref.logout()
                val intent = Intent(context, SplashActivity::class.java)
                intent.putExtra(Constants.KILL, true)
                context?.let {
                    it.startActivity(intent)
                }
            }
            v == requireView().findViewById<AppCompatButton>(R.id.support_us_btn) -> {
                // With any host other than MainActivity the button does nothing. Otherwise a
                // KinSpendDialog with amount under "amount" is queued and the queue is shown.
                if (activity is MainActivity) {
                    val activity = activity as MainActivity

                    val args = Bundle()
                    args.putInt("amount", amount)
                    activity.dialogList.add(
                        KinSpendDialog.newInstance(
                            args
                        ) as BaseDialog<IBaseView>
                    )
                    activity.showDialogs()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked, so leaving the share chooser with any result code,
        // even a cancel, leads to userEarned.
        if (requestCode == 1) {
            userEarned()
        }
    }

    @SuppressLint("CheckResult")
    private fun userEarned() {
        // amount is passed as text; with amount 5 the title resource gets "5" as its format
        // argument.
        val title = getString(R.string.kin_earn_title, amount.toString())
        val description = getString(R.string.kin_earn_description)
        kinManager.earn(title, description, amount)
            .doOnSubscribe {
                if (activity is MainActivity) {
                    (activity as MainActivity).dialogList
                        .add(
                            InformDialog.newInstance(
                                Bundle().apply {
                                    putString(
                                        "title",
                                        getString(R.string.dialog_kin_earn_title)
                                    )
                                    putString(
                                        "value",
                                        getString(
                                            R.string.kin_value_earn,
                                            amount.toString()
                                        )
                                    )
                                    putString(
                                        "footer",
                                        getString(R.string.dialog_kin_earn_footer)
                                    )
                                }
                            ) as BaseDialog<IBaseView>
                        )
                    (activity as MainActivity).showDialogs()
                }
            }
            .subscribe({
                // The activity is checked again on success; if the fragment has left its
                // MainActivity by then, no dialog is queued.
                if (activity is MainActivity) {
                    (activity as MainActivity).dialogList
                        .add(
                            InformDialog.newInstance(
                                Bundle().apply {
                                    putString(
                                        "title",
                                        getString(R.string.dialog_kin_earned_title)
                                    )
                                    putString(
                                        "value",
                                        getString(
                                            R.string.kin_value_earn,
                                            amount.toString()
                                        )
                                    )
                                    putString(
                                        "footer",
                                        getString(R.string.dialog_kin_earned_footer)
                                    )
                                }
                            ) as BaseDialog<IBaseView>
                        )
                    (activity as MainActivity).showDialogs()
                }
            }, {
                // The earn failure goes through this fragment's handleError override to the host
                // BaseActivity.
                handleError(it)
            })
    }

    /**
     * Reports to the host BaseActivity; an error that comes after the fragment left it, such as
     * a failed earn, is dropped.
     */
    override fun handleError(error: Throwable?) {
        (activity as? BaseActivity)?.handleError(error)
    }
}
