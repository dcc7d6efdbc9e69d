/*
 * Contract for a login page presenter that checks credentials carried in an optional Bundle.
 */
package com.fenletor.goqueueapp.ui.fragment.login

import android.os.Bundle
import com.fenletor.goqueueapp.BasePresenter

interface LoginPagerPresenter: BasePresenter {
    fun validateCredentials(bundle: Bundle?): Boolean
}
