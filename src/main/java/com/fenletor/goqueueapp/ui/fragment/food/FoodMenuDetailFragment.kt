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
     * Set only by newInstance. build and start both read it, so the fragment must be created
     * through that factory or they throw.
     */
    lateinit var curFoodMenu: FoodMenu

    val imageLoader = ImageLoader.getInstance()

    companion object {
        @JvmStatic
        fun newInstance(foodMenu: FoodMenu): FoodMenuDetailFragment {
            val fragment = FoodMenuDetailFragment()
            fragment.curFoodMenu = foodMenu
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_food_detail, container, false)

        return view
    }

    override fun build() {
        super.build()

        // This needs the view from onCreateView. view!! throws if build runs before the view
        // exists or after it is destroyed.
        imageLoader.displayImage(curFoodMenu.image,
                view!!.findViewById<PhotoView>(R.id.imageview_food_detail_menu))
    }

    override fun start() {
        super.start()
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        // The title comes from the selected menu rather than a label key.
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, curFoodMenu.title)
    }
}
