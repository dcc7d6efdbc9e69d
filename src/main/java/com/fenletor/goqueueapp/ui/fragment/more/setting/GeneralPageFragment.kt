/*
 * Shows one general content page, such as the about, terms, privacy or membership scheme pages,
 * chosen by a code string. The page data is looked up in DataCollectionHelper.generalPageList each
 * time it is read. start() points the main presenter at this fragment, hides the bottom bar and
 * action button, and shows the page title. build() then fills in the image and the HTML
 * description.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.GeneralPage
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.utils.Utils

class GeneralPageFragment : GoQueueAppFragment() {
    /**
     * Set only through newInstance. Reading it before that throws, because it is lateinit.
     */
    lateinit var code: String

    override lateinit var mainPresenter: MainPresenter

    /**
     * This is a linear search that returns the first page whose code matches, or null. It runs
     * again on every access, so build() scans the list up to four times.
     */
    private val generalPage: GeneralPage?
        get() {
            val list = DataCollectionHelper.generalPageList
            for (item in list) {
                if (item.code == code) {
                    return item
                }
            }
            return null
        }

    override val backStack: String
        get() = "generalPage"

    val imageLoader: ImageLoader = ImageLoader.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_general, container, false)
    }

    override fun start() {
        super.start()
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        // A missing page gives an empty title instead of failing.
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, generalPage?.title ?: "")
    }

    override fun build() {
        super.build()


        // Only the about_us page shows an image. Every other code hides the image view entirely.
        if (code == GENERAL_CODE_ABOUT) {
            val generalImageView = view!!.findViewById<ImageView>(R.id.imageview_general)
            imageLoader.displayImage(generalPage?.imagePath, generalImageView)
        } else {
            val generalImageView = view!!.findViewById<ImageView>(R.id.imageview_general)
            generalImageView.visibility = View.GONE
        }

        // With no description, the text view keeps whatever the layout defines.
        if (generalPage?.description != null) {
            val generalTextView = view!!.findViewById<TextView>(R.id.textview_general)
            generalTextView.text = Utils.convertHtmlToString(generalPage?.description)

        }
    }

    companion object {
        /**
         * These values are compared against GeneralPage.code, so they must match the codes in the
         * page list exactly.
         */
        val GENERAL_CODE_ABOUT = "about_us"
        val GENERAL_CODE_TNC = "tnc"
        val GENERAL_CODE_PRIVACY = "privacy"
        val GENERAL_CODE_MEMBERSHIP_SCHEME = "membership_scheme"

        @JvmStatic
        fun newInstance(code: String): GeneralPageFragment {
            val fragment = GeneralPageFragment()
            fragment.code = code
            return fragment
        }
    }
}
