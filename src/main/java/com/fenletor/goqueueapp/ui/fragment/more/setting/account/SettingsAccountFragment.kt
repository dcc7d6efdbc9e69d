/*
 * Lets the user link or unlink Facebook and Google sign-in on their profile, and opens the
 * edit-profile and change-password screens. build() creates the presenter and wires the four
 * buttons. Each social button reads DataCollectionHelper.profile.isSocialLogin to choose between
 * unbinding and starting a provider sign-in. A Facebook sign-in ends in callSocialBinding with the
 * Facebook profile id. A Google sign-in returns through onActivityResult to handleGoogleResponse.
 * build() has to run before any click or activity result, because settingsAccountPresenter is
 * lateinit and is assigned only there.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting.account

import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.SocialUtils
import org.json.JSONObject

class SettingsAccountFragment : GoQueueAppFragment() {

    /**
     * Assigned only in build(); reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var settingsAccountPresenter: SettingsAccountPresenter
    /**
     * Not assigned in this class, so it must hold a value before start() or a navigation click
     * reads it.
     */
    override lateinit var mainPresenter: MainPresenter

    companion object {
        @JvmStatic
        fun newInstance(): SettingsAccountFragment {
            return SettingsAccountFragment()
        }
    }

    override val backStack: String = "settingsAccount"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_account, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the Google client that the Google button's click creates with initGoogleAPI;
        // activity!! throws if the fragment is already detached.
        SocialUtils.destroyGoogleAPI(activity!!)
    }

    override fun build() {
        super.build()

        // The presenter gets this fragment so it can call back into it, for example to refresh the
        // binding labels.
        settingsAccountPresenter = SettingsAccountPresenter(this)

        // Register Facebook
        view!!.findViewById<ConstraintLayout>(R.id.layout_account_facebookButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The profile must be loaded by the time of the click, or !! throws.
                val profile = DataCollectionHelper.profile!!
                // The button acts as a toggle: a provider already linked is unbound, and otherwise
                // a sign-in starts for binding.
                if (profile.isSocialLogin(SocialUtils.TYPE_FACEBOOK)) {
                    // Facebook UnBinding
                    settingsAccountPresenter.callSocialUnbind(SocialUtils.TYPE_FACEBOOK)

                } else {
                    // A Facebook logout is requested before each sign-in attempt, and again on
                    // cancel.
                    SocialUtils.facebookLogout()
                    SocialUtils.facebookSignIn(this@SettingsAccountFragment, object: FacebookCallback<LoginResult> {
                        override fun onSuccess(result: LoginResult) {
                            val accessToken: AccessToken = result.accessToken
                            Log.d("MainActivity", "Facebook token received")

                            // fetch more data
                            val request: GraphRequest = GraphRequest.newMeRequest(accessToken, object: GraphRequest.GraphJSONObjectCallback {
                                // The JSON object and response are not read here; the binding code
                                // comes from getFBLoginData's listener instead.
                                override fun onCompleted(`object`: JSONObject?, response: GraphResponse?) {
                                    SocialUtils.getFBLoginData(object: SocialUtils.FacebookListener {
                                        override fun run() {
                                            // Facebook binding
                                            val fbProfile: com.facebook.Profile? = com.facebook.Profile.getCurrentProfile()
                                            // Profile.getCurrentProfile() can return null; if it
                                            // does, !! throws inside the callback and no binding
                                            // call is made.
                                            val socialCode = fbProfile!!.id
                                            settingsAccountPresenter.callSocialBinding(socialCode, SocialUtils.TYPE_FACEBOOK)
                                        }
                                    })
                                }

                            })
                            // Only id, name and email are asked for; executeAsync returns at once,
                            // so onCompleted runs later on the SDK's callback.
                            val parameters = Bundle()
                            parameters.putString("fields", "id,name,email")
                            request.setParameters(parameters)
                            request.executeAsync()
                        }

                        override fun onCancel() {
                            SocialUtils.facebookLogout()
                        }

                        // Errors leave the profile and labels unchanged, and no logout is
                        // requested, unlike onCancel.
                        override fun onError(error: FacebookException?) {
                            // No action required
                        }
                    })
                }
            }
        })

        // Register Google
        view!!.findViewById<ConstraintLayout>(R.id.layout_account_googleButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val profile = DataCollectionHelper.profile!!
                if (profile.isSocialLogin(SocialUtils.TYPE_GOOGLE)) {
                    // Google UnBinding
                    settingsAccountPresenter.callSocialUnbind(SocialUtils.TYPE_GOOGLE)

                } else {
                    // The Google client is set up on each click while Google is not yet linked;
                    // onDestroyView tears it down.
                    SocialUtils.initGoogleAPI(context!!, activity!!)
                    // The result comes back through onActivityResult with
                    // GOOGLE_SIGNIN_REQUESTCODE.
                    SocialUtils.googleSignIn(this@SettingsAccountFragment)
                }
            }
        })

        // Change Profile
        view!!.findViewById<ConstraintLayout>(R.id.layout_account_changeProfile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val nextFragment = SettingsEditProfileFragment.newInstance()
                // fragmentView is pointed at the new screen before the swap; start() points it
                // back at this fragment when this screen starts again.
                mainPresenter.fragmentView = nextFragment
                ActivityUtils.changeFragmentTo(fragmentManager!!, nextFragment,R.id.frameContent_main)
            }
        })

        // Change Password
        view!!.findViewById<ConstraintLayout>(R.id.layout_account_changePassword).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val nextFragment = SettingsChangePasswordFragment.newInstance()
                mainPresenter.fragmentView = nextFragment
                ActivityUtils.changeFragmentTo(fragmentManager!!, nextFragment,R.id.frameContent_main)
            }
        })
    }

    override fun start() {
        super.start()

        // Registers this fragment as the one the main presenter talks to, undoing the switch made
        // by the navigation clicks.
        mainPresenter.fragmentView = this

        // The account screen hides the bottom bar and the action button, and shows a text title.
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.setting.account.title"))
    }

    /**
     * Static texts come from the label store by key; the two connect/disconnect labels depend on
     * profile state and are set last by updateBindingLabels.
     */
    override fun setLabels() {
        super.setLabels()

        view!!.findViewById<TextView>(R.id.textview_account_facebookTitle).text = DataCollectionHelper.getLabel("apps.text.common.facebook")
        view!!.findViewById<TextView>(R.id.textview_account_facebookDescription).text = DataCollectionHelper.getLabel("apps.text.setting.account.ConnectFacebook")
        view!!.findViewById<TextView>(R.id.textview_account_facebookDisclaimer).text = DataCollectionHelper.getLabel("apps.text.setting.account.FacebookTips")

        view!!.findViewById<TextView>(R.id.textview_account_googleTitle).text = DataCollectionHelper.getLabel("apps.text.common.google")
        view!!.findViewById<TextView>(R.id.textview_account_googleDescription).text = DataCollectionHelper.getLabel("apps.text.setting.account.ConnectGoogle")
        view!!.findViewById<TextView>(R.id.textview_account_googleDisclaimer).text = DataCollectionHelper.getLabel("apps.text.setting.account.GoogleTips")

        view!!.findViewById<TextView>(R.id.textview_account_changeProfile).text = DataCollectionHelper.getLabel("apps.text.setting.account.EditProfile.btn")
        view!!.findViewById<TextView>(R.id.textview_account_changePassword).text = DataCollectionHelper.getLabel("apps.text.setting.account.ChangePw.btn")

        updateBindingLabels()
    }

    /**
     * Public, so it can run again after the profile's social state changes. For each provider it
     * re-reads isSocialLogin. For example, with Facebook linked and Google not, Facebook shows the
     * disconnect label in textview_unbind colour, and Google shows the connect label in
     * textview_bind colour.
     */
    fun updateBindingLabels() {
        // Update Binding Label
        view!!.findViewById<TextView>(R.id.textview_account_facebookBind).text = if (DataCollectionHelper.profile!!.isSocialLogin(SocialUtils.TYPE_FACEBOOK)) DataCollectionHelper.getLabel("apps.text.setting.account.disconnect.btn") else DataCollectionHelper.getLabel("apps.text.setting.account.connect.btn")
        view!!.findViewById<TextView>(R.id.textview_account_facebookBind).setTextColor( if (DataCollectionHelper.profile!!.isSocialLogin(SocialUtils.TYPE_FACEBOOK)) resources.getColor(R.color.textview_unbind) else resources.getColor(R.color.textview_bind))
        view!!.findViewById<TextView>(R.id.textview_account_googleBind).text = if (DataCollectionHelper.profile!!.isSocialLogin(SocialUtils.TYPE_GOOGLE)) DataCollectionHelper.getLabel("apps.text.setting.account.disconnect.btn") else DataCollectionHelper.getLabel("apps.text.setting.account.connect.btn")
        view!!.findViewById<TextView>(R.id.textview_account_googleBind).setTextColor( if (DataCollectionHelper.profile!!.isSocialLogin(SocialUtils.TYPE_GOOGLE)) resources.getColor(R.color.textview_unbind) else resources.getColor(R.color.textview_bind))
    }

    /**
     * data is declared non-null, so a null Intent coming from the framework throws before this
     * body runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the Google request code is handled here; every other code, even one not from
        // Facebook, goes to the Facebook callback manager, which invokes the FacebookCallback
        // given in facebookSignIn.
        if (requestCode == SocialUtils.GOOGLE_SIGNIN_REQUESTCODE) {
            // The decoded result goes to the presenter, which decides whether binding happens.
            val result: GoogleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            settingsAccountPresenter.handleGoogleResponse(result)

        } else {
            // Pass the activity result to the Facebook SDK.
            SocialUtils.handleCallbackManager(requestCode, resultCode, data)
        }
    }
}
