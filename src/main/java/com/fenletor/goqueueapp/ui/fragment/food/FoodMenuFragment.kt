/*
 * Lists the food menus by title in a vertical RecyclerView and opens a FoodMenuDetailFragment for
 * the tapped one. build attaches a LinearLayoutManager and a FoodListAdapter that reads
 * DataCollectionHelper.foodMenuList. start registers with mainPresenter, hides the bottom bar and
 * action button, and sets a title looked up by label key. A tap makes the detail fragment the
 * presenter's fragmentView and swaps it into frameContent_main.
 */
package com.fenletor.goqueueapp.ui.fragment.food

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import kotlinx.android.synthetic.main.fragment_food_list.*

class FoodMenuFragment : GoQueueAppFragment() {

    override val backStack: String = "foodmenu"
    override lateinit var mainPresenter: MainPresenter

    companion object {
        @JvmStatic
        fun newInstance(): FoodMenuFragment {
            return FoodMenuFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_food_list, container, false)
    }

    override fun build() {
        super.build()

        // The synthetic recyclerview_food_category is found in this fragment's view, so build must
        // run after onCreateView.
        recyclerview_food_category.layoutManager = LinearLayoutManager(context,
                RecyclerView.VERTICAL, false)
        recyclerview_food_category.adapter = FoodListAdapter()
    }

    override fun start() {
        super.start()
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT,
                DataCollectionHelper.getLabel("apps.text.FoodList.title"))
    }

    override fun notifyAdaptersDataSetChanged() {
        // The safe call does nothing when build has not yet set an adapter.
        recyclerview_food_category.adapter?.notifyDataSetChanged()
    }

    inner class FoodListAdapter: RecyclerView.Adapter<FoodListAdapter.FoodListHolder>() {
        /**
         * The list is fetched once, when the adapter is built. notifyAdaptersDataSetChanged
         * rebinds from this same reference and does not fetch again.
         */
        private val foodCategoryList = DataCollectionHelper.foodMenuList

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): FoodListHolder {
            val view = LayoutInflater.from(context).inflate(
                    R.layout.item_food_category, parent, false)
            return FoodListHolder(view)
        }

        override fun onBindViewHolder(holder: FoodListHolder, position: Int) {
            // The item is captured here so the click lambda below opens the menu bound at this
            // moment, not one read later by position.
            val curFoodMenu = foodCategoryList[position]

            holder.categoryTitle.text = curFoodMenu.title

            // The listener is replaced on every bind, so a recycled row never keeps the click
            // target of its previous item.
            holder.itemView.setOnClickListener {
                val foodDetailFragment = FoodMenuDetailFragment.newInstance(curFoodMenu)
                // fragmentView is switched before the transaction. The detail fragment's start
                // sets it to itself again.
                mainPresenter.fragmentView = foodDetailFragment
                // fragmentManager!! throws if this fragment is no longer attached when the row is
                // tapped.
                ActivityUtils.changeFragmentTo(fragmentManager!!,
                        foodDetailFragment, R.id.frameContent_main)
            }
        }

        override fun getItemCount(): Int {
            return foodCategoryList.size
        }

        inner class FoodListHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            /**
             * The TextView is looked up once per holder, and each bind reuses it.
             */
            val categoryTitle = itemView.findViewById<TextView>(R.id.textview_food_category)
        }
    }
}
