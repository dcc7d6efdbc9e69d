/*
 * Shows one FoodMenu's image in a zoomable PhotoView and puts its title in the main screen's
 * title. newInstance both sets curFoodMenu and stores the menu in the arguments bundle under
 * "foodMenu", and onCreate reads the bundle only when the field is unset. build loads the image
 * into the inflated layout. start points mainPresenter at this fragment, hides the bottom
 * navigation bar and action button, and shows the title.
 */
package com.fenletor.goqueueapp.ui.fragment.food

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.chrisbanes.photoview.PhotoView
import com.nostra13.universalimageloader.core.ImageLoader
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.model.FoodMenu
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment

class FoodMenuDetailFragment : GoQueueAppFragment() {

    override val backStack: String = "fooddetail"
    override lateinit var mainPresenter: MainPresenter
    /**
     * Set by newInstance, or from the arguments in onCreate when the system recreates the
     * fragment; build and start both read it.
     */
    lateinit var curFoodMenu: FoodMenu

    val imageLoader = ImageLoader.getInstance()

    companion object {
        @JvmStatic
        fun newInstance(foodMenu: FoodMenu): FoodMenuDetailFragment {
            val fragment = FoodMenuDetailFragment()
            fragment.curFoodMenu = foodMenu
            // The arguments bundle survives recreation while the field does not. onCreate relies
            // on it, so the key must match the one read there.
            fragment.arguments = Bundle().apply { putSerializable("foodMenu", foodMenu) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was built without newInstance, since then no bundle
        // exists.
        if (!::curFoodMenu.isInitialized) curFoodMenu = arguments!!.getSerializable("foodMenu") as FoodMenu
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_food_detail, container, false)
    }

    override fun build() {
        super.build()

        // view!! throws unless onCreateView has already returned a view that has not yet been
        // destroyed.
        imageLoader.displayImage(curFoodMenu.image,
                view!!.findViewById<PhotoView>(R.id.imageview_food_detail_menu))
    }

    override fun start() {
        super.start()
        // This registers the fragment first, so the following presenter requests reach this view.
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, curFoodMenu.title)
    }
}
