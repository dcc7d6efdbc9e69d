/*
 * Defines a login page fragment that runs build() when its activity is created and start() on
 * every resume. Credential checks go to the page's pagerPresenter, and each subclass supplies its
 * presenters and back-stack name.
 */
package com.fenletor.goqueueapp.ui.fragment.login

import android.os.Bundle
import android.support.v4.app.Fragment
import com.fenletor.goqueueapp.ui.fragment.BaseFragment
import com.fenletor.goqueueapp.ui.fragment.login.registration.RegistrationPresenter

abstract class LoginPagerFragment: Fragment(), BaseFragment {

    abstract var registrationPresenter: RegistrationPresenter
    abstract val pagerPresenter: LoginPagerPresenter

    abstract val backStack: String?
    fun validateCredentials(bundle: Bundle?) = pagerPresenter.validateCredentials(bundle)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        build()
    }

    override fun onResume() {
        super.onResume()
        start()
    }
}
