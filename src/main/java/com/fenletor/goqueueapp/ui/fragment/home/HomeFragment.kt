/*
 * Builds the home screen: a banner carousel, a paged news list, up to five available coupons and
 * the queue, booking and shop-address buttons, all filled from the shared DataCollectionHelper
 * caches. build creates the HomePresenter, wires the clicks and loads the three sections, and
 * notifyAdaptersDataSetChanged reloads them the same way. Clicks and banner taps go to
 * HomePresenter or CallAPI with WebAPIListener callbacks, which dismiss the loading indicator and
 * then either switch fragments or show a dialog. Each navigate method sets
 * mainPresenter.fragmentView to the new fragment before swapping it into R.id.frameContent_main.
 */
package com.fenletor.goqueueapp.ui.fragment.home

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.nostra13.universalimageloader.core.ImageLoader
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.model.News
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.BookingFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing.QueueFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.MemberMyRewardsFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.detail.MyRewardsDetailFragment
import com.fenletor.goqueueapp.ui.fragment.shop.ShopMapFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.OnSingleClickListener
import com.fenletor.goqueueapp.utils.Utils
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : GoQueueAppFragment(), View.OnClickListener, OnBannerListener {
    override lateinit var mainPresenter: MainPresenter
    lateinit var homePresenter: HomePresenter
    var newsAdapter: NewsAdapter? = null
    // The Universal Image Loader singleton, used by HomeMyCouponAdapter to load each coupon image
    // into its row.
    val imageLoader = ImageLoader.getInstance()
    // One decorator instance is shared by the news and coupon lists; each loader removes it before
    // adding it, so repeated loads do not stack the offsets.
    val itemDecorator = HomeItemDecorator()
    // Rebuilt from scratch on every loadBanner call; its order matches
    // DataCollectionHelper.bannerList, so a banner position indexes both.
    var bannerImageList: ArrayList<String>? = null

    override val backStack: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // The status bar is tinted only on API 23 and above, and only while the fragment has an
        // activity and a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity?.let { activity ->
                activity.window?.let {
                    it.statusBarColor = resources.getColor(R.color.colorMainOrange)
                }
            }
        }
        return view
    }

    // Fills every static label from DataCollectionHelper by key, then ends with
    // switchButtonByStatus, so the top buttons are rebuilt whenever the labels are set.
    override fun setLabels() {
        super.setLabels()

        // my coupon
        textview_home_my_coupon_title.text = DataCollectionHelper.getLabel("apps.text.home.MyCoupon")
        textview_home_my_coupon_more.text = DataCollectionHelper.getLabel("apps.text.home.more.btn")
        // news
        textview_home_news_title.text = DataCollectionHelper.getLabel("apps.text.home.news")
        // shop address
        textview_home_shop_address.text = DataCollectionHelper.getLabel("apps.text.home.address.btn")
        // no record
        textview_home_my_coupon_norecord.text = DataCollectionHelper.getLabel("apps.text.MyCoupon.NoRecord")

        switchButtonByStatus()
    }

    override fun build() {
        super.build()
        // homePresenter is lateinit and every click handler below reads it, so it must be assigned
        // before any listener can fire.
        homePresenter = HomePresenter(this)

        // queue / booking / shop address
        btn_home_top_right.setOnClickListener(this)
        btn_home_top_left.setOnClickListener(this)
        layout_home_shop_address.setOnClickListener(this)

        // my coupon
        textview_home_my_coupon_more.setOnClickListener (object: OnSingleClickListener() {
            // The callback dismisses loading and opens My Rewards whatever the result; a failed
            // call still navigates, and it also passes true to showOutdatedWarning.
            override fun onSingleClick(v: View) {
                homePresenter.callGetCoupon(object: WebAPIListener<JsonObject> {
                    override fun run(t: JsonObject?, status: Boolean) {
                        LoadingHelper.dismiss()
                        navigateToMyRewards()
                        mainPresenter.showOutdatedWarning(!status)
                    }
                })
            }
        })

        // Banner
        loadBanner()

        // news
        loadNews()

        // my coupon
        loadMyCoupon()
    }

    // Registers this fragment as the presenter's current view, then shows the bottom bar, the QR
    // scanner action button and the logo title.
    override fun start() {
        super.start()
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(true)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_SHOW_QRSCANNER)
        mainPresenter.requestShowTitle(MainActivity.TITLE_LOGO)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Autoplay is stopped before the banner is released, after the view hierarchy has been
        // torn down by super.
        viewpager_home_banner.stopAutoPlay()
        viewpager_home_banner.releaseBanner()
    }

    override fun onResume() {
        super.onResume()
        // Autoplay runs only while the fragment is resumed; onPause stops it before calling super.
        viewpager_home_banner.startAutoPlay()
    }

    override fun onPause() {
        viewpager_home_banner.stopAutoPlay()
        super.onPause()
    }

    // Rather than notifying the existing adapters, this rebuilds the banner, news and coupon
    // sections from the current cache contents.
    override fun notifyAdaptersDataSetChanged() {
        loadBanner()
        loadNews()
        loadMyCoupon()
    }

    // Each call installs a fresh layout manager and NewsAdapter over
    // DataCollectionHelper.tempNewsList, then replaces the scroll listener that requests the next
    // page when the user reaches the bottom.
    fun loadNews() {
        Log.d("tempList1", "${DataCollectionHelper.newsList}")
        Log.d("tempList2", "${DataCollectionHelper.newsCategoryList}")
        Log.d("tempList3", "${DataCollectionHelper.tempNewsList}")

        // Captured by the scroll listener and overwritten on each bottom hit; while the news list
        // is empty the loop does not run, so the value stays 0 or whatever an earlier hit set.
        var lastItemID: Int = 0

            recyclerview_home_news.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            newsAdapter = NewsAdapter(DataCollectionHelper.tempNewsList,this, true)
            recyclerview_home_news.adapter = newsAdapter
        scrollview_home.setOnScrollChangeListener(object :NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // With no children, childCount - 1 is -1 and getChildAt returns null, so nothing
                // happens.
                if (v.getChildAt(v.childCount - 1) != null) {
                    val child =
                        v.getChildAt(v.childCount - 1)
                    // The bottom has been reached when the scroll offset covers the content height
                    // minus the viewport height, and the scroll is moving down. For example,
                    // content 3000 px in a 1200 px view fires once scrollY is at least 1800.
                    if (scrollY >= child.measuredHeight - v.measuredHeight &&
                        scrollY > oldScrollY
                    ) {
                        // The filter keeps only the index size - 1, so the loop runs at most once
                        // and takes the id of the last news item. With 10 items it reads index 9.
                        val lastIndices = (DataCollectionHelper.tempNewsList.indices).filter {
                            it == DataCollectionHelper.tempNewsList.size - 1
                        }
                        for (i in lastIndices) {
                            lastItemID = DataCollectionHelper.tempNewsList[i].id
                        }
                        Log.i("ITEMITEMID", lastItemID.toString())
                        // An id of 0 means there is no last record to page from, so no request is
                        // made.
                        if (lastItemID != 0) {
                            //if there are still left of the data add the loading view
                            if (!DataCollectionHelper.nextPeriodNews.isEmpty()) {
                                // The loading footer appears only when nextPeriodNews still holds
                                // entries.
                                newsAdapter!!.setLoadState(newsAdapter!!.LOADING)
                            }
                            // Asks for the news after the last shown record, passing the id as a
                            // string; the second argument is null.
                            CallAPI.callGetNewsListByLastRecordId(
                                object : WebAPIListener<JsonObject> {
                                    override fun run(t: JsonObject?, status: Boolean) {
                                        // Success with more entries in nextPeriodNewsList marks
                                        // loading complete. Success with none, or any failure,
                                        // marks the end. A failure also passes true to
                                        // showOutdatedWarning.
                                        if (status) {
                                            if (!DataCollectionHelper.nextPeriodNewsList.isEmpty()) {
                                                mainPresenter.showOutdatedWarning(!status)
                                                newsAdapter!!.setLoadState(
                                                    newsAdapter!!.LOADING_COMPLETE
                                                )
                                            } else {
                                                newsAdapter!!.setLoadState(newsAdapter!!.LOADING_END)
                                            }
                                        } else {
                                            mainPresenter.showOutdatedWarning(!status)
                                            newsAdapter!!.setLoadState(newsAdapter!!.LOADING_END)
                                        }
                                    }

                                }, null, lastItemID.toString()
                            )
                        }
                    }
                }
            }

        })
        // Removing first keeps the decoration applied once, even though loadNews runs on every
        // build and every refresh.
        recyclerview_home_news.removeItemDecoration(itemDecorator)
        recyclerview_home_news.addItemDecoration(itemDecorator)
    }

    // Builds the banner from bannerList image paths, autoplaying every 2000 ms, with clicks routed
    // to OnBannerClick; start applies the configuration set above it.
    fun loadBanner() {
        // for autoplay
        val intervalTime = 2000

        bannerImageList = ArrayList<String>()
        for (banner in DataCollectionHelper.bannerList) {
            bannerImageList!!.add(banner.imagePath)
        }

        // circle indicator, centered
        viewpager_home_banner.setBannerStyle(1);
        viewpager_home_banner.setIndicatorGravity(6)
        viewpager_home_banner.isAutoPlay(true)
        viewpager_home_banner.setDelayTime(intervalTime)
        viewpager_home_banner.setImageLoader(BannerImageLoader())
        viewpager_home_banner.setImages(bannerImageList)
        viewpager_home_banner.setOnBannerListener(this)
        viewpager_home_banner.start()
    }

    // Picks one of three states: logged out hides the coupon title, more link and list; logged in
    // with no available coupons shows the no-record layout; otherwise it fills a horizontal list.
    // Each branch sets only the views it names, so the others keep their layout value or the value
    // an earlier call left.
    fun loadMyCoupon() {

        if (!DataCollectionHelper.isLoggedIn) {
            // Hide the "My Coupon Title Bar" and its corresponding things
            textview_home_my_coupon_title.visibility = View.GONE
            textview_home_my_coupon_more.visibility = View.GONE
            recyclerview_home_my_coupon.visibility = View.GONE
        } else if (DataCollectionHelper.getAvailableCouponList().isEmpty()) {
            // No record message
            layout_home_my_coupon_norecord.visibility = View.VISIBLE
            recyclerview_home_my_coupon.visibility = View.GONE
        } else {
            recyclerview_home_my_coupon.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The adapter reads DataCollectionHelper directly on each bind, so a new instance is
            // enough to show the current coupons.
            recyclerview_home_my_coupon.adapter = HomeMyCouponAdapter()

            recyclerview_home_my_coupon.removeItemDecoration(itemDecorator)
            recyclerview_home_my_coupon.addItemDecoration(itemDecorator)
        }
    }

    // Chooses a layout from the two status flags and stores a HOME_BUTTON_* tag on each button,
    // which onClick reads to decide what a tap does.
    fun switchButtonByStatus() {
        // Bottom Navigation Bar (change to Queue n booking)
        mainPresenter.requestQueueAndBookingBottomNavigation()

        // Switcher Button - Queue, Booking, Shop Address
        if (!DataCollectionHelper.hasQueueStatus && !DataCollectionHelper.hasBookingStatus) {
            // Neither queue nor booking is available, so both top buttons are hidden.
            btn_home_top_left.visibility = View.GONE
            btn_home_top_right.visibility = View.GONE
        } else if (!DataCollectionHelper.hasBookingStatus) {
            // Queue only: the left button queues, the right button opens shop addresses with its
            // own background and location icon, and the bottom card is hidden.
            btn_home_top_left.tag = HOME_BUTTON_QUEUE
            btn_home_top_right.tag = HOME_BUTTON_SHOPADDRESS
            btn_home_top_left.text = DataCollectionHelper.getLabel("apps.text.home.queue.btn")
            btn_home_top_right.text = DataCollectionHelper.getLabel("apps.text.home.address.btn")
            btn_home_top_right.setBackgroundResource(R.drawable.background_round_home_shopaddress)
            btn_home_top_right.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_location_b, 0, 0)

            cardview_home_bottom.visibility = View.GONE
        } else if (!DataCollectionHelper.hasQueueStatus) {
            // Booking only: the left button books, the right button opens shop addresses, and both
            // get their own backgrounds and top icons.
            btn_home_top_left.tag = HOME_BUTTON_BOOKING
            btn_home_top_right.tag = HOME_BUTTON_SHOPADDRESS

            btn_home_top_left.text = DataCollectionHelper.getLabel("apps.text.home.booking.btn")
            btn_home_top_right.text = DataCollectionHelper.getLabel("apps.text.home.address.btn")
            btn_home_top_left.setBackgroundResource(R.drawable.background_round_home_booking)
            btn_home_top_right.setBackgroundResource(R.drawable.background_round_home_shopaddress)

            btn_home_top_left.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_reserve, 0, 0);//play image
            btn_home_top_right.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_location_b, 0, 0);//play image

            cardview_home_bottom.visibility = View.GONE
        } else {
            // Both are available: the left button queues and the right one books, so shop
            // addresses move to layout_home_shop_address and the bottom card keeps its visibility.
            btn_home_top_left.tag = HOME_BUTTON_QUEUE
            btn_home_top_right.tag = HOME_BUTTON_BOOKING
            layout_home_shop_address.tag = HOME_BUTTON_SHOPADDRESS

            btn_home_top_left.text = DataCollectionHelper.getLabel("apps.text.home.queue.btn")
            btn_home_top_right.text = DataCollectionHelper.getLabel("apps.text.home.booking.btn")
            btn_home_top_right.setTextColor(resources.getColor(R.color.colorMainWhite))
        }
    }

    // Uses fragmentManager!!, so calling it while the fragment is detached throws, whereas the
    // navigate methods below return silently.
    fun navigateToNewsDetails(news: News) {
        val newsDetailFragment = NewsDetailFragment.newInstance(news)
        mainPresenter.fragmentView = newsDetailFragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, newsDetailFragment, R.id.frameContent_main)
    }

    fun navigateToBooking(shopCode: String?) {
        // When the fragment is not attached, fragmentManager is null and the method returns
        // without navigating, for example when a network callback arrives late.
        val fm = fragmentManager ?: return
        val bookingFragment = BookingFragment.newInstance(shopCode)
        mainPresenter.fragmentView = bookingFragment
        ActivityUtils.changeFragmentTo(fm, bookingFragment, R.id.frameContent_main)
    }

    fun navigateToQueueing(shopCode: String?) {
        val fm = fragmentManager ?: return
        val queueFragment = QueueFragment.newInstance(shopCode)
        mainPresenter.fragmentView = queueFragment
        ActivityUtils.changeFragmentTo(fm, queueFragment, R.id.frameContent_main)
    }

    fun navigateToShopMap() {
        val fm = fragmentManager ?: return
        val shopMapFragment = ShopMapFragment.newInstance()
        mainPresenter.fragmentView = shopMapFragment
        ActivityUtils.changeFragmentTo(fm, shopMapFragment, R.id.frameContent_main)
    }

    fun navigateToMyRewards() {
        val fm = fragmentManager ?: return
        val memberMyRewardsFragment = MemberMyRewardsFragment.newInstance()
        mainPresenter.fragmentView = memberMyRewardsFragment
        ActivityUtils.changeFragmentTo(fm, memberMyRewardsFragment, R.id.frameContent_main)
    }

    // Called from coupon rows, and uses fragmentManager!! like navigateToNewsDetails.
    fun navigateToDetail(couponData: Coupon) {
        val myRewardsDetailFragment = MyRewardsDetailFragment.newInstance(couponData)
        mainPresenter.fragmentView = myRewardsDetailFragment
        ActivityUtils.changeFragmentTo(fragmentManager!!, myRewardsDetailFragment, R.id.frameContent_main)
    }

    fun navigateToNewsDetail(news: News) {
        val fm = fragmentManager ?: return
        val newsDetailFragment = NewsDetailFragment.newInstance(news)
        mainPresenter.fragmentView = newsDetailFragment
        // Banner clicks are turned back on here, after OnBannerClick turned them off for a cached
        // news item.
        viewpager_home_banner.setClickable(true)
        ActivityUtils.changeFragmentTo(fm, newsDetailFragment, R.id.frameContent_main)
    }

    // position indexes bannerList because loadBanner builds the image list in the same order. A
    // negative newsId only dismisses the loading indicator. A cached news item opens at once;
    // otherwise its detail is fetched by id.
    override fun OnBannerClick(position: Int) {
        LoadingHelper.show()
        val bannerData = DataCollectionHelper.bannerList[position]
        Log.i("bannerNEWID",bannerData.newsId.toString())
        if (bannerData.newsId >= 0) {
            val news = DataCollectionHelper.getNewsByNewsID(bannerData.newsId)
            Log.i("bannerNEWID",Gson().toJson(news))
            if (news != null) {
                LoadingHelper.dismiss()
                // Disables the banner during the switch; navigateToNewsDetail enables it again.
                viewpager_home_banner.setClickable(false)
                navigateToNewsDetail(news)
            } else {
                LoadingHelper.dismiss()
                homePresenter.callGetNewsDetail(object : WebAPIListener<JsonObject> {
                    override fun run(t: JsonObject?, status: Boolean) {
                        if (status) {
                            LoadingHelper.dismiss()
                            // On success the fetched item is read back from DataCollectionHelper;
                            // the !! throws if it is null.
                            navigateToNewsDetail(DataCollectionHelper.getNewByGetNewsDetail()!!)
                        } else {
                            LoadingHelper.dismiss()
                            if (t != null) {
                                // A response with an empty, missing or JSON-null message falls
                                // back to the generic no-connection dialog; otherwise the server's
                                // message is shown.
                                if ((t["msg"] as? JsonPrimitive)?.asString.isNullOrEmpty()) {
                                    // activity ?: return ends the callback with no dialog when the
                                    // fragment has lost its activity.
                                    Utils.showNoConnectionDialog(activity ?: return)
                                } else {
                                    Utils.showDialog(
                                        activity ?: return,
                                        "",
                                        t["msg"].asString,
                                        true,
                                        false
                                    )
                                }
                            } else {
                                Utils.showNoConnectionDialog(activity ?: return)
                            }
                        }
                    }
                }, bannerData.newsId.toString())
            }
        } else {
            LoadingHelper.dismiss()
        }
    }

    // Dispatches by view id, then by the tag switchButtonByStatus stored, so the same button can
    // mean queue, booking or shop address.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_home_top_left -> {
                // The tag is compared to the String constant with equals, so a null tag matches no
                // branch.
                if (btn_home_top_left.tag == HOME_BUTTON_QUEUE) {
                    val queueStatusListener = object : WebAPIListener<JsonObject> {
                        override fun run(t: JsonObject?, status: Boolean) {
                            Log.i("STATUS", status.toString())
                            LoadingHelper.dismiss()
                            if (status) {
                                navigateToQueueing(null)
                            } else if (t != null) {
                                // A missing or JSON-null msg is not a primitive, so asString is
                                // not called on it.
                                if (!(t["msg"] as? JsonPrimitive)?.asString.isNullOrEmpty()) {
                                    Utils.showDialog(
                                        activity ?: return,
                                        null,
                                        t["msg"].asString,
                                        null,
                                        false, DialogInterface.OnClickListener { _, _ -> }
                                    )
                                } else {
                                    Utils.showNoConnectionDialog(activity ?: return)
                                }
                            } else {
                                Utils.showNoConnectionDialog(activity ?: return)
                            }
                        }
                    }
                    // Queue and booking both request the available shop list with regID!!, which
                    // throws if regID is null; only the listener decides which screen opens.
                    homePresenter.callGetAvailableShopList(queueStatusListener, DataCollectionHelper.regID!!)
                } else if (btn_home_top_left.tag == HOME_BUTTON_BOOKING) {
                    val bookingStatusListener = object : WebAPIListener<JsonObject> {
                        override fun run(t: JsonObject?, status: Boolean) {
                            Log.i("STATUS", status.toString())
                            LoadingHelper.dismiss()
                            if (status) {
                                navigateToBooking(null)
                            } else if (t != null) {
                                if (!(t["msg"] as? JsonPrimitive)?.asString.isNullOrEmpty()) {
                                    Utils.showDialog(
                                        activity ?: return,
                                        null,
                                        t["msg"].asString,
                                        null,
                                        false, DialogInterface.OnClickListener { _, _ -> }
                                    )
                                } else {
                                    Utils.showNoConnectionDialog(activity ?: return)
                                }
                            } else {
                                Utils.showNoConnectionDialog(activity ?: return)
                            }
                        }
                    }
                    homePresenter.callGetAvailableShopList(bookingStatusListener, DataCollectionHelper.regID!!)
                }
            }
            R.id.btn_home_top_right -> {
                // This booking path navigates only on success and shows no dialog when the call
                // fails.
                if (btn_home_top_right.tag == HOME_BUTTON_BOOKING) {
                    val bookingStatusListener = object : WebAPIListener<JsonObject> {
                        override fun run(t: JsonObject?, status: Boolean) {
                            Log.i("STATUS", status.toString())
                            LoadingHelper.dismiss()
                            if (status) {
                                navigateToBooking(null)
                            }
                        }
                    }
                    homePresenter.callGetAvailableShopList(bookingStatusListener, DataCollectionHelper.regID!!)
                } else if (btn_home_top_right.tag == HOME_BUTTON_SHOPADDRESS) {
                    // The shop map opens whatever the status; the image cache is preloaded first
                    // and a failure passes true to showOutdatedWarning.
                    homePresenter.callGetShopList(object : WebAPIListener<JsonObject> {
                        override fun run(t: JsonObject?, status: Boolean) {
                            LoadingHelper.dismiss()
                            DataCollectionHelper.preloadImageCacheList()
                            mainPresenter.showOutdatedWarning(!status)
                            navigateToShopMap()
                        }
                    })
                }
            }
            R.id.layout_home_shop_address -> {
                // The only branch of switchButtonByStatus that tags this layout is the one where
                // both queue and booking are available; without that tag a tap does nothing here.
                if (layout_home_shop_address.tag == HOME_BUTTON_SHOPADDRESS) {
                    homePresenter.callGetShopList(object : WebAPIListener<JsonObject> {
                        override fun run(t: JsonObject?, status: Boolean) {
                            LoadingHelper.dismiss()
                            DataCollectionHelper.preloadImageCacheList()
                            mainPresenter.showOutdatedWarning(!status)
                            navigateToShopMap()
                        }
                    })
                }
            }
        }
    }

    // The tag values written by switchButtonByStatus and compared in onClick.
    companion object {
        val HOME_BUTTON_QUEUE = "homeButtonQueue"
        val HOME_BUTTON_BOOKING = "homeButtonBooking"
        val HOME_BUTTON_SHOPADDRESS = "homeButtonShopAddress"

        @JvmStatic
        fun newInstance(): HomeFragment = HomeFragment()
    }

    // Has no list of its own; each call asks DataCollectionHelper for the available coupons again.
    inner class HomeMyCouponAdapter : RecyclerView.Adapter<HomeMyCouponAdapter.MyCouponViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCouponViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_home_my_coupon, parent, false)
            return MyCouponViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Shows at most five coupons: 8 available gives 5 rows, and 3 gives 3.
            return if (DataCollectionHelper.getAvailableCouponList().size <= 5) DataCollectionHelper.getAvailableCouponList().size else 5
        }

        override fun onBindViewHolder(holder: MyCouponViewHolder, position: Int) {
            // position is always below itemCount, which never exceeds the list size, so the index
            // is in range.
            val couponData = DataCollectionHelper.getAvailableCouponList()[position]
            imageLoader.displayImage(couponData.imagePath, holder.myCouponImage)
            holder.myCouponTitle.text = couponData.couponName
            // A new listener is set on each bind so the row opens the coupon it currently shows,
            // even after recycling.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    navigateToDetail(couponData)
                }
            })
        }

        /**
         * Looks up the image and title views once per holder so binds do not search the row again.
         */
        inner class MyCouponViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val myCouponImage = itemView.findViewById<ImageView>(R.id.imageview_home_my_coupon)
            val myCouponTitle = itemView.findViewById<TextView>(R.id.textview_home_my_coupon)
        }
    }

    // Adds spacing in dp, converted to pixels for the screen density. At density 2.0, 8 dp becomes
    // 16 px.
    inner class HomeItemDecorator : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            super.getItemOffsets(outRect, view, parent, state)
            // Both lists install a LinearLayoutManager, so the cast holds for them; another
            // manager would throw.
            val layoutManager = parent!!.layoutManager as LinearLayoutManager

            // Vertical (news): the first item gets 4 dp on top and the others 8 dp; the last item
            // gets 16 dp below and the others 8 dp.
            if (layoutManager.orientation == LinearLayoutManager.VERTICAL) {
                outRect?.top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                        if (parent.getChildAdapterPosition(view) == 0) 4F else 8F,
                                                        resources.displayMetrics).toInt()
                outRect?.bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                           if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) 16F else 8F,
                                                           resources.displayMetrics).toInt()
            } else {
                // Horizontal (coupons): no gap before the first card and 8 dp before the rest,
                // with a fixed 2 dp above and 8 dp below.
                outRect?.left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                         if (parent.getChildAdapterPosition(view) == 0) 0F else 8F,
                                                         resources.displayMetrics).toInt()
                outRect?.top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, resources.displayMetrics).toInt()
                outRect?.bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, resources.displayMetrics).toInt()
            }
        }
    }

}
