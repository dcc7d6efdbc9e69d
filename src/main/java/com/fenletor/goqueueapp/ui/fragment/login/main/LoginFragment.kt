/*
 * Shows the login entry screen and sends the user to home, general login, registration or a Google
 * or Facebook sign-in. onStart replaces this fragment with home when DataCollectionHelper already
 * reports a login; otherwise it registers itself as the main presenter's fragment view and hides
 * the bottom bar and toolbar. build creates the LoginPresenter, starts the Google API and attaches
 * the button listeners. Facebook results reach the presenter through a Graph "me" request, and
 * Google results through onActivityResult. onDestroyView shows the toolbar again and disconnects
 * the Google API that build set up.
 */
package com.fenletor.goqueueapp.ui.fragment.login.main

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.support.v7.widget.AppCompatButton
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.Profile
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.home.HomeFragment
import com.fenletor.goqueueapp.ui.fragment.login.main.generallogin.GeneralLoginFragment
import com.fenletor.goqueueapp.ui.fragment.login.registration.RegistrationFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.OnSingleClickListener
import com.fenletor.goqueueapp.utils.SocialUtils
import com.fenletor.goqueueapp.utils.Utils
import java.net.HttpURLConnection

class LoginFragment : GoQueueAppFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = LoginFragment()
    }

    lateinit var loginPresenter: LoginPresenter
    /**
     * Must be assigned before onStart runs, because onStart reads it in both branches and a
     * lateinit read before assignment throws.
     */
    override lateinit var mainPresenter: MainPresenter
    override val backStack: String = "login"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_main, container, false)
    }

    override fun onStart() {
        super.onStart()
        if (DataCollectionHelper.isLoggedIn) {
            val homeFragment = HomeFragment.newInstance()
            // Every navigation here sets the presenter's fragmentView to the incoming fragment
            // before the transaction, so the presenter refers to the screen being shown.
            mainPresenter.fragmentView = homeFragment
            ActivityUtils.changeFragmentTo(fragmentManager!!, homeFragment, R.id.frameContent_main)
        } else {
            mainPresenter.fragmentView = this
            //hide bottom bar
            mainPresenter.requestBottomNavigationBar(false)
            //hide tool bar
            mainPresenter.showToolBar(MainActivity.TOOLBAR_HIDE)
        }
    }

    override fun build() {
        super.build()

        // Created in build, so the Facebook and Google callbacks and onActivityResult, which all
        // call loginPresenter, depend on build having run first.
        loginPresenter = LoginPresenter(this)

        // init google api
        SocialUtils.initGoogleAPI(context!!, activity!!)

        // general login
        view!!.findViewById<Button>(R.id.button_login_login).setOnClickListener(object : OnSingleClickListener() {
            // Only this button guards against repeated taps; the other buttons use a plain
            // OnClickListener.
            override fun onSingleClick(v: View) {
                navigateToGeneralLogin()
            }
        })

        // browse as guest
        view!!.findViewById<TextView>(R.id.textview_login_non_member).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A guest is not signed in; home is reached by emptying the back stack rather than
                // by adding a fragment.
                navigateToHome()
            }
        })

        // Registration
        view!!.findViewById<Button>(R.id.button_login_signup).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                navigateToRegistration()
            }
        })

        // Google
        view!!.findViewById<AppCompatButton>(R.id.button_login_social_google).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SocialUtils.googleSignIn(this@LoginFragment)
            }
        })

        // Facebook
        view!!.findViewById<Button>(R.id.button_login_social_facebook).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                SocialUtils.facebookSignIn(this@LoginFragment, object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        val token = loginResult.accessToken
                        Log.d("MainActivity", "Facebook token received")

                        // The request is only built here. It is sent at executeAsync below, after
                        // the fields parameter is set, and the lambda runs when the response
                        // arrives.
                        val request = GraphRequest.newMeRequest(
                                token
                        ) { result, response ->
                            try {
                                val connection = response.connection
                                // The account is checked only when both the HTTP status is 200 and
                                // the JSON has an email. If either fails, nothing happens and no
                                // dialog is shown.
                                if (connection.responseCode == HttpURLConnection.HTTP_OK && result.has("email")) {
                                    SocialUtils.getFBLoginData(object : SocialUtils.FacebookListener {
                                        override fun run() {
                                            val profile = Profile.getCurrentProfile()
                                            // Sends the profile id and name from the current
                                            // Facebook Profile, together with the email taken from
                                            // the Graph result.
                                            loginPresenter.checkSocialAccount(
                                                    profile.id,
                                                    SocialUtils.TYPE_FACEBOOK,
                                                    result.get("email").toString(),
                                                    profile.name
                                            )
                                        }
                                    })
                                }

                            } catch (e: Exception) {
                                // Any failure in the response handling is only printed, so the
                                // user sees no message.
                                e.printStackTrace()
                            }
                        }
                        val parameters = Bundle()
                        // Requests the email explicitly so that the has("email") check above can
                        // pass.
                        parameters.putString("fields", "id,name,email")
                        request.parameters = parameters
                        request.executeAsync()
                    }

                    override fun onCancel() {
                        // A cancelled sign-in logs out of Facebook so that no partial session
                        // remains.
                        SocialUtils.facebookLogout()
                    }

                    override fun onError(e: FacebookException?) {
                        showSocialLoginDialog(DataCollectionHelper.getLabel("apps.text.common.ConnectFacebookFail.msg"))
                    }
                })
            }
        })
    }

    override fun setLabels() {
        super.setLabels()

        // Replaces the layout's text with labels looked up by key from DataCollectionHelper.
        view!!.findViewById<Button>(R.id.button_login_login).text = DataCollectionHelper.getLabel("apps.text.login.login.btn")
        view!!.findViewById<Button>(R.id.button_login_signup).text = DataCollectionHelper.getLabel("apps.text.login.register.btn")
        view!!.findViewById<TextView>(R.id.textview_login_separator_desc).text = DataCollectionHelper.getLabel("apps.text.common.or")
        view!!.findViewById<TextView>(R.id.textview_login_non_member).text = DataCollectionHelper.getLabel("apps.text.login.BrowseAsGuest.btn")
        view!!.findViewById<AppCompatButton>(R.id.button_login_social_google).text = DataCollectionHelper.getLabel("apps.text.login.google.btn")
        view!!.findViewById<Button>(R.id.button_login_social_facebook).text = DataCollectionHelper.getLabel("apps.text.login.facebook.btn")
    }

    override fun onDestroyView() {
        // Reverses the toolbar hiding done in onStart, so the next screen starts with the toolbar
        // visible.
        super.onDestroyView()
        //show tool bar
        mainPresenter.showToolBar(MainActivity.TOOLBAR_SHOW)

        //disconnect google api
        SocialUtils.destroyGoogleAPI(activity!!)
    }

    fun navigateToHome() {
        // Popping after the state is saved would make FragmentManager throw, so in that case the
        // call does nothing.
        if (!isStateSaved() && fragmentManager != null) {
            // popBackStack only queues each pop, so the count does not change during the loop. It
            // runs count + 1 times: with 2 entries, i takes 2, 1 and 0, and three pops are queued.
            for (i in fragmentManager!!.backStackEntryCount downTo 0) {
                fragmentManager!!.popBackStack()
            }
        }
    }


    /**
     * When data is given, it is passed to RegistrationFragment as its arguments; a null leaves the
     * arguments unset.
     */
    fun navigateToRegistration(data: Bundle? = null) {
        val registrationFragment = RegistrationFragment.newInstance()
        if (data != null) {
            registrationFragment.arguments = data
        }
        mainPresenter.fragmentView = registrationFragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, registrationFragment, R.id.frameContent_main)
    }

    fun navigateToGeneralLogin() {
        val generalLoginFragment = GeneralLoginFragment.newInstance()
        mainPresenter.fragmentView = generalLoginFragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, generalLoginFragment, R.id.frameContent_main)
    }

    fun showErrorDialog(messageLabelKey: String?) {
        // A null key means a network error. The title and the message both use the NetworkError
        // title label. A non-null key gives no title and uses that key's label as the message.
        val messageTitle = if (messageLabelKey == null) DataCollectionHelper.getLabel("apps.text.common.NetworkError.msgtitle") else null
        val message = if (messageLabelKey == null)
            DataCollectionHelper.getLabel("apps.text.common.NetworkError.msgtitle")
        else
            DataCollectionHelper.getLabel(messageLabelKey)

        Utils.showDialog(activity!!, messageTitle, message)
    }

    fun showSocialLoginDialog(message: String) {
        Utils.showDialog(activity!!, null, message)
    }

    /**
     * The Google result is routed by request code. Any other code is passed to SocialUtils'
     * callback manager, which is how the Facebook callback above gets its result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {

        if (requestCode == SocialUtils.GOOGLE_SIGNIN_REQUESTCODE) {
            var result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            loginPresenter.handleGoogleResponse(result)
        } else {
            SocialUtils.handleCallbackManager(requestCode, resultCode, data)
        }

        // The superclass is called after the result is handled, whichever branch ran.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
