/*
 * Hosts the app's single content frame and swaps fragments into it, keeping MainPresenter's
 * fragmentView pointed at the current page so that menu clicks, back presses and reloads reach
 * that page. Pages call back into the activity to set the toolbar title, background, shadow and
 * visible action items, and to show the bottom navigation bar or the offline notice. A URI from
 * the intent's open_action extra is stored in DataCollectionHelper.notificationReturnUri, handed
 * to the presenter on the next onStart or onResume, and then cleared. Each runtime permission
 * request stores one listener, which is called at most once with the result and then dropped.
 */
package com.fenletor.goqueueapp.ui.activity.main

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewOutlineProvider
import com.fenletor.goqueueapp.BaseView
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.DataCollectionHelper.Companion.getLabel
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.News
import com.fenletor.goqueueapp.model.QueueInfo
import com.fenletor.goqueueapp.model.Ticket
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter.RequestPermissionListener
import com.fenletor.goqueueapp.ui.activity.splash.SplashActivity
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.confirm.BookingConfirmFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.edit.BookingEditFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing.confirm.QueueConfirmFragment
import com.fenletor.goqueueapp.ui.fragment.home.HomeFragment
import com.fenletor.goqueueapp.ui.fragment.home.NewsDetailFragment
import com.fenletor.goqueueapp.ui.fragment.members.MemberFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.MemberMyRewardsFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.detail.MyRewardsDetailFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.gift.MyRewardCouponTransferFragment
import com.fenletor.goqueueapp.ui.fragment.more.setting.SettingsEditFragment
import com.fenletor.goqueueapp.ui.fragment.scanner.QRScannerFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.Utils
import com.fenletor.goqueueapp.widget.CustomBottomNavigationView
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), BaseView<MainPresenter> {

    // Created on first use. Every fragment switch below writes presenter.fragmentView, and the
    // menu, back and reload handling read it to decide which page is current.
    private val presenter: MainPresenter by lazy {
        MainPresenter(this)
    }
    // Outline provider the app bar had at creation. setActionBarBackground nulls the outline on
    // home and puts this one back on other pages. It is lateinit and set only when
    // DataCollectionHelper.initialize was true, so reading it without that would throw.
    private lateinit var toolbarShadow: ViewOutlineProvider
    // Null until onCreateOptionsMenu runs; showActionBar and showActionSubMenu keep retrying while
    // it is null.
    private var actionBarMenu: Menu? = null
    // Callback for the permission request in flight; it is cleared after each result.
    private var permissionListener: RequestPermissionListener? = null

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the launching intent's open_action extra before anything else, so its URI is
        // stored even when the activity goes to the splash screen instead.
        handleIncomingIntentData()

        // Without the shared data loaded, the layout is never inflated: the splash activity is
        // started and this one finishes.
        if (DataCollectionHelper.initialize) {
            setContentView(R.layout.activity_main)
            toolbar_main.title = ""
            setSupportActionBar(toolbar_main)

            // Saved before any page changes the outline, so the original shadow can be restored
            // later.
            toolbarShadow = appbarlayout.outlineProvider

            //region navigation
            bottomNavigationBar_main.setOnNavigationItemSelectedListener { menuItem ->

                val view = bottomNavigationBar_main
                // Reselecting the current tab does nothing; only a change of tab reaches the
                // presenter. Returning true lets the view mark the tapped item as selected.
                if (view.selectedItemId != menuItem.itemId) {
                    presenter.selectBottomNavigationItem(menuItem.itemId)
                }
                true
            }
            // A null tint list makes the bar draw each icon in its own colors rather than tinting
            // them.
            bottomNavigationBar_main.itemIconTintList = null
            //endregion

            //region handle page update
            updateMainActivityLabels()
            // The extra defaults to true when missing, so the offline notice shows only when the
            // launcher passed false explicitly.
            if(!intent.getBooleanExtra(EXTRA_IS_CONNECTED, true)) {
                showOutdatedWarning(true)
            }

            // Tapping the notice reloads the current page through callCurrentPageAPI, which also
            // shows the loading overlay.
            topConnectionNotice_main.setOnClickListener {
                callCurrentPageAPI()
            }
            //endregion

            var homeFragment = supportFragmentManager.findFragmentById(R.id.frameContent_main)
            // After recreation the fragment manager has already restored the page in the frame. A
            // HomeFragment is added only on a fresh start, so two pages never stack.
            if (homeFragment == null) {
                homeFragment = HomeFragment.newInstance()
                ActivityUtils.addFragmentToActivity(supportFragmentManager, homeFragment, R.id.frameContent_main)

            }

            // The fragment found in the frame must be a GoQueueAppFragment, or this cast throws.
            presenter.fragmentView = homeFragment as GoQueueAppFragment

            Log.i("handleIncoming", handleIncomingIntentData().toString())
            if (handleIncomingIntentData()) {
            }

        } else {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Fragments the system restores (the back stack too) are linked to the presenter here;
        // navigation sets the same fragment itself before adding it.
        if (fragment is GoQueueAppFragment) presenter.fragmentView = fragment
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that handleIncomingIntentData, which reads intent, sees
        // the new extras rather than those from creation.
        setIntent(intent)
        handleIncomingIntentData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_top_actionbar, menu)
        actionBarMenu = menu
        return true
    }

    override fun onStart() {
        super.onStart()
        // LoadingHelper is bound to this activity on every start, before the presenter is asked to
        // handle a URI.
        LoadingHelper.init(this)
        // Handling and then clearing the URI keeps each stored value from being processed twice.
        // onResume repeats the same check for a URI stored after onStart has run.
        if (DataCollectionHelper.notificationReturnUri != null) {
            presenter.handleNotificationReturnUri(DataCollectionHelper.notificationReturnUri!!)
            DataCollectionHelper.notificationReturnUri = null
        }
    }


    override fun onResume() {
        super.onResume()
        Log.i("onResumeTEST", DataCollectionHelper.notificationReturnUri.toString())
        if (DataCollectionHelper.notificationReturnUri != null) {
            presenter.handleNotificationReturnUri(DataCollectionHelper.notificationReturnUri!!)
            DataCollectionHelper.notificationReturnUri = null
        }

        // Home fragment is current but no longer added: add a fresh one
        if ((presenter.fragmentView is HomeFragment) && (!presenter.fragmentView.isAdded)) {
            val homeFragment = HomeFragment.newInstance()
            presenter.fragmentView = homeFragment
            ActivityUtils.addFragmentToActivity(supportFragmentManager, homeFragment, R.id.frameContent_main)

        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item != null) {
            // Each action acts only when the current page has the matching type. Otherwise control
            // falls through to the superclass handler at the end.
            when(item.itemId) {
                R.id.action_qrscanner -> {
                    val qrScannerFragment = QRScannerFragment.newInstance()
                    presenter.fragmentView = qrScannerFragment
                    ActivityUtils.changeFragmentTo(supportFragmentManager, qrScannerFragment, R.id.frameContent_main)
                    return true
                }
                R.id.action_share -> {
                    if(presenter.fragmentView is NewsDetailFragment) {
                        // The shared text is the news title, a blank line, then the description
                        // with its HTML turned into plain text.
                        val title = (presenter.fragmentView as NewsDetailFragment).curNews.title
                        val desc = (presenter.fragmentView as NewsDetailFragment).curNews.description
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.type = "text/plain"
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "$title\n\n${Utils.convertHtmlToString(desc)}")
                        startActivity(shareIntent)
                        return true
                    }
                }
                R.id.action_save -> {
                    // The item is disabled before the page check, which blocks repeated taps while
                    // a save runs. The item itself is passed to callSaveDetails.
                    item.isEnabled = false
                    if(presenter.fragmentView is SettingsEditFragment) {
                        Utils.showKeyboard(currentFocus, false)
                        (presenter.fragmentView as SettingsEditFragment).callSaveDetails(item)
                        return true
                    }

                }
                R.id.action_gift -> {
                    if(presenter.fragmentView is MyRewardsDetailFragment) {
                        // The coupon being viewed is handed to the transfer page, which becomes
                        // the current page.
                        val rewardCouponTransferFragment = MyRewardCouponTransferFragment.newInstance((presenter.fragmentView as MyRewardsDetailFragment).curCoupon)
                        presenter.fragmentView = rewardCouponTransferFragment
                        ActivityUtils.changeFragmentTo(supportFragmentManager, rewardCouponTransferFragment, R.id.frameContent_main)
                        return true
                    }
                }
                R.id.action_delete -> {
                    if(presenter.fragmentView is QueueConfirmFragment) {
                        // With no pending delete request, the click is still consumed but no call
                        // is made.
                        presenter.callDeleteTicket((presenter.fragmentView as QueueConfirmFragment).deleteTicketRequest?: return true)
                        return true
                    }
                }
                R.id.action_logout -> {
                    if (presenter.fragmentView is MemberFragment) {
                        presenter.callLogout()
                        return true
                    }
                }
                R.id.action_booking -> {
                    // This item is the parent of the booking submenu filled in showActionSubMenu.
                    // The click is consumed and nothing else is done here.
                    return true
                }
                R.id.action_booking_delete -> {
                    if (presenter.fragmentView is BookingConfirmFragment) {
                        if ((presenter.fragmentView as BookingConfirmFragment).deleteBookingRequest != null) {
                            // Nothing is sent while the page has no delete request, yet the click
                            // still counts as handled.
                            presenter.callCancelBooking((presenter.fragmentView as BookingConfirmFragment).deleteBookingRequest!!)
                        }
                        return true
                    }
                }

                // Same cancel as the submenu entry above, for the top-level delete item shown with
                // ACTION_SHOW_BOOKING_DELETE.
                R.id.action_booking_delete_top -> {
                    if (presenter.fragmentView is BookingConfirmFragment) {
                        if ((presenter.fragmentView as BookingConfirmFragment).deleteBookingRequest != null) {
                            presenter.callCancelBooking((presenter.fragmentView as BookingConfirmFragment).deleteBookingRequest!!)
                        }
                        return true
                    }
                }

                R.id.action_booking_edit -> {
                    if (presenter.fragmentView is BookingConfirmFragment) {
                        // The shared flag is set before the edit page is built. The page receives
                        // the confirm page's switchModeCode.
                        DataCollectionHelper.firstTimesInitIndexList = true
                        val bookingEditFragment = BookingEditFragment.newInstance(
                            (presenter.fragmentView as BookingConfirmFragment).switchModeCode)

                        presenter.fragmentView = bookingEditFragment
                        ActivityUtils.changeFragmentTo(
                            supportFragmentManager,
                            bookingEditFragment,
                            R.id.frameContent_main)
                        return true
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The presenter gets the first claim on Back; a true result from doBackPress means it
        // handled the press.
        if(!presenter.doBackPress()) {
            // When the current page's backStack is null, Back shows a quit dialog whose listener
            // finishes the activity. Otherwise the default handling runs, which pops the fragment
            // back stack first.
            if(presenter.fragmentView.backStack == null) {
                Utils.showDialog(this, getLabel("apps.text.common.quit.msgtitle"), getLabel("apps.text.common.quit.msg"), null, true, object: DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        this@MainActivity.finish()
                    }

                }, true)
            } else {
                super.onBackPressed()
            }
        }
    }

    /*
    * Show title in following ways
    *  (a) Logo    -> TITLE_LOGO
    *  (b) Text    -> TITLE_TEXT, title is a String or a string resource id
    *  (c) Hiding  -> TITLE_HIDE
     */
    fun showTitle(status: Int, title: Any? = null) {
        // Status values other than the three title constants leave both title views unchanged.
        if (status == TITLE_HIDE) {
            textview_main_toolbarTitle.visibility = View.GONE
            imageview_main_toolbarLogo.visibility = View.GONE
        } else if (status == TITLE_LOGO) {
            textview_main_toolbarTitle.visibility = View.GONE
            imageview_main_toolbarLogo.visibility = View.VISIBLE
        } else if (status == TITLE_TEXT) {
            // TITLE_TEXT needs either a String, shown as it is, or an Int, resolved as a string
            // resource. A null or any other type throws.
            if(title == null) {
                throw Exception("If status = TITLE_TEXT, title cannot be null")
            }
            textview_main_toolbarTitle.visibility = View.VISIBLE
            if(title is String) {
                textview_main_toolbarTitle.text = title
            }
            else if(title is Int) {
                textview_main_toolbarTitle.setText(title)
            } else {
                throw Exception("title should be of type String or Int")
            }

            imageview_main_toolbarLogo.visibility = View.GONE
        }
    }

    /*
    *
    * Orange background with white title text
    *  */
    fun setActionBarBackground(home: Boolean) {
        toolbar_main.setBackgroundColor(if(home) resources.getColor(R.color.colorMainOrange) else resources.getColor(R.color.colorMainOrange))
        textview_main_toolbarTitle.setTextColor(Color.WHITE)

        // remove shadow of action bar if in home page, otherwise show shadow
        appbarlayout.outlineProvider = if (home) null else toolbarShadow
    }

    // Values other than TOOLBAR_HIDE and TOOLBAR_SHOW are ignored.
    fun showToolBar(status: Int) {
        if (status == TOOLBAR_HIDE) {
            toolbar_main.visibility = View.GONE
        } else if (status == TOOLBAR_SHOW) {
            toolbar_main.visibility = View.VISIBLE
        }
    }

    fun showActionBar(status: Int) {
        if (actionBarMenu == null) {
            // The options menu may not exist yet when a page starts. The call is re-posted every
            // 200 ms until onCreateOptionsMenu has stored it.
            window.decorView.postDelayed({
                showActionBar(status)
            }, 200)

        } else {
            // At most one item matches a given status, so at most one shows and the rest hide. For
            // example, ACTION_SHOW_SAVE (3) shows only save, titled with the confirm label, while
            // ACTION_HIDE (0) matches nothing and hides all. Labels are reapplied on every call.
            actionBarMenu!!.findItem(R.id.action_qrscanner).setVisible(status == ACTION_SHOW_QRSCANNER)
            actionBarMenu!!.findItem(R.id.action_share).setVisible(status == ACTION_SHOW_SHARE)
            actionBarMenu!!.findItem(R.id.action_save).setVisible(status == ACTION_SHOW_SAVE).title = getLabel("apps.text.common.confirm.btn")
            actionBarMenu!!.findItem(R.id.action_gift).setVisible(status == ACTION_SHOW_GIFT)
            actionBarMenu!!.findItem(R.id.action_delete).setVisible(status == ACTION_SHOW_DELETE).title = getLabel("apps.text.queue.delete.btn")
            actionBarMenu!!.findItem(R.id.action_logout).setVisible(status == ACTION_SHOW_LOGOUT).title = getLabel("apps.text.setting.logout.btn")
            actionBarMenu!!.findItem(R.id.action_booking_delete_top).setVisible(status == ACTION_SHOW_BOOKING_DELETE).title = getLabel("apps.text.booking.delete.btn")
            actionBarMenu!!.findItem(R.id.action_booking).setVisible(status == ACTION_SHOW_BOOKING)
        }
    }

    fun enableQueueAndBookingBottomItem() {
        // The ticket history tab is removed only when there is neither a queue status nor a
        // booking status; nothing here adds it back.
        if (!DataCollectionHelper.hasQueueStatus && !DataCollectionHelper.hasBookingStatus) {
            bottomNavigationBar_main!!.menu.removeItem(R.id.action_ticket_history)
        }
    }

    fun showActionSubMenu(status: Int, id: Int) {
        if (actionBarMenu == null) {
            window.decorView.postDelayed({
                showActionSubMenu(status, id)
            }, 200)

        } else {
            // Only the booking submenu is handled. Its edit and delete entries share one switch,
            // ACTION_SHOW_BOOKING_EDIT, and any other status hides both.
            when(id) {
                R.id.action_booking -> {
                    actionBarMenu!!.findItem(id).subMenu.findItem(R.id.action_booking_edit).setVisible(status == ACTION_SHOW_BOOKING_EDIT).title = getLabel("apps.text.booking.edit.btn")
                    actionBarMenu!!.findItem(id).subMenu.findItem(R.id.action_booking_delete).setVisible(status == ACTION_SHOW_BOOKING_EDIT).title = getLabel("apps.text.booking.delete.btn")
                }
            }
        }
    }

    fun enableBottomNavigationBar(show: Boolean) {
        bottomNavigationBar_main.visibility = if(show) View.VISIBLE else View.GONE
    }


    fun updateMainActivityLabels() {
        textview_main_connection.text = getLabel("apps.text.common.NoConnection.topbartitle")
        // Items whose id is missing from navigationBarTitles keep their current title.
        for(i in 0 until bottomNavigationBar_main.menu.size()) {
            val menuItem = bottomNavigationBar_main.menu.getItem(i)
            if(CustomBottomNavigationView.navigationBarTitles.containsKey(menuItem.itemId)) {
                menuItem.title = getLabel(CustomBottomNavigationView.navigationBarTitles[menuItem.itemId]!!)
            }
        }
    }

    /*
    * Pop every entry of the back stack
    * */
    fun returnToHome() {
        // Popping after the state has been saved would throw, so the loop is skipped then. Each
        // popBackStack call queues one pop, so with three entries three pops are queued and the
        // stack empties.
        if(!supportFragmentManager.isStateSaved) {
            for(i : Int in 0 until supportFragmentManager.backStackEntryCount) {
                supportFragmentManager.popBackStack()
            }
        }
    }



    // Builds a new HomeFragment rather than popping back stack entries as returnToHome does.
    fun navigateToHome() {
        val homeFragment = HomeFragment.newInstance()
        presenter.fragmentView = homeFragment
        ActivityUtils.changeFragmentTo(supportFragmentManager, homeFragment, R.id.frameContent_main)
        // Setting selectedItemId fires the listener, which calls selectBottomNavigationItem only
        // when home was not already selected; the call below runs it in the other case.
        val homeWasSelected = bottomNavigationBar_main.selectedItemId == R.id.action_home
        bottomNavigationBar_main.selectedItemId = R.id.action_home

        if (homeWasSelected) presenter.selectBottomNavigationItem(R.id.action_home)
    }

    fun navigateToNewsDetail(news: News) {
        val newsDetailFragment = NewsDetailFragment.newInstance(news)
        // Like the other navigate methods, this points the presenter at the new page before
        // handing the page to ActivityUtils.
        presenter.fragmentView = newsDetailFragment
        ActivityUtils.changeFragmentTo(supportFragmentManager, newsDetailFragment, R.id.frameContent_main)
    }

    fun navigateToCoupon() {
        // Does nothing when the user is not logged in.
        if (DataCollectionHelper.isLoggedIn) {
            val memberMyRewardsFragment = MemberMyRewardsFragment.newInstance()
            presenter.fragmentView = memberMyRewardsFragment
            ActivityUtils.changeFragmentTo(
                    supportFragmentManager,
                    memberMyRewardsFragment,
                    R.id.frameContent_main)
        }
    }

    fun navigateToQueueDetail(ticket: Ticket, queueInfoList: ArrayList<QueueInfo>) {
        // Opens the page in history mode with the given ticket and queue list.
        val queueConfirmFragment = QueueConfirmFragment.newInstance(ticket,queueInfoList, QueueConfirmFragment.QUEUE_CODE_HISTORY)
        presenter.fragmentView = queueConfirmFragment
        ActivityUtils.changeFragmentTo(supportFragmentManager, queueConfirmFragment, R.id.frameContent_main)
    }

    fun navigateToBookingDetail() {
        // Opens the booking page in history mode.
        val bookingConfirmFragment = BookingConfirmFragment.newInstance(BookingConfirmFragment.BOOKING_CODE_HISTORY)
        presenter.fragmentView = bookingConfirmFragment
        ActivityUtils.changeFragmentTo(supportFragmentManager, bookingConfirmFragment, R.id.frameContent_main)
    }

    fun showOutdatedWarning(show: Boolean) {
        topConnectionNotice_main.visibility = if(show) View.VISIBLE else View.GONE
    }

    fun callCurrentPageAPI() {
        // Shows the loading overlay before the presenter starts the reload.
        LoadingHelper.show()
        presenter.callCurrentPageAPI()
    }

    fun handleIncomingIntentData() : Boolean {
        // The extras may be null. The extra may be of any type and is turned into a string before
        // it is parsed as a URI.
        val openAction = intent.extras?.get("open_action")

        var shouldCallKioskWelcome = true
        // When the extra is present, its URI is stored for onStart and onResume and the result is
        // false. With no extra the result is true and any stored URI is left unchanged.
        if (openAction != null) {
            val uri = Uri.parse(openAction.toString())
            shouldCallKioskWelcome = false
            DataCollectionHelper.notificationReturnUri = uri
        }
        return shouldCallKioskWelcome

    }

    @TargetApi(Build.VERSION_CODES.M)
    fun requestPermission(requestCode: Int, listener: RequestPermissionListener) {
        // Replaces any listener from an earlier request that is still waiting.
        permissionListener = listener
        val neededPermissionList = ArrayList<String>()
        // Only the phone-call and camera codes add a permission; any other code requests an empty
        // list.
        if(requestCode == REQUEST_CODE_PHONE_CALL) {
            neededPermissionList.add(Manifest.permission.CALL_PHONE)
        }
        else if(requestCode == REQUEST_CODE_CAMERA_OPEN) {
            neededPermissionList.add(Manifest.permission.CAMERA)
        }
        ActivityCompat.requestPermissions(this, neededPermissionList.toTypedArray(), requestCode)
    }

    // Each request code is mapped back to its permission; for any other code the listener is
    // dropped without being called.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        var permission: String? = null
        if(requestCode == REQUEST_CODE_PHONE_CALL) {
            permission = Manifest.permission.CALL_PHONE
        }
        else if(requestCode == REQUEST_CODE_CAMERA_OPEN) {
            permission = Manifest.permission.CAMERA
        }
        if(!TextUtils.isEmpty(permission)) {
            // Only the first result is checked, since each request asks for one permission. An
            // empty array, as from a cancelled request, counts as a denial.
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionListener?.onGranted()
            } else {
                // Permission denied with "don't ask again": direct user to the app's settings
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission!!)){
                    // The title and message passed are empty strings. The listener opens this
                    // app's details page in the system settings as a new task.
                    Utils.showDialog(this, "", "", null, false, object: DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", packageName, null))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }
                    }, true)
                }
            }
        }
        // Cleared on every result, so a later result cannot reach an old listener.
        permissionListener = null
    }

    companion object {
        /**
         * Matches no ACTION_SHOW value, so showActionBar hides every item.
         */
        @JvmField val ACTION_HIDE = 0
        /**
         * Intent extra read in onCreate; only an explicit false shows the offline notice.
         */
        val EXTRA_IS_CONNECTED = "isConnected"


        /**
         * Status codes accepted by showTitle.
         */
        @JvmField val TITLE_HIDE = 0
        @JvmField var TITLE_LOGO = 1
        @JvmField var TITLE_TEXT = 2

        /**
         * Status codes for showActionBar and showActionSubMenu; each selects the menu item it
         * names.
         */
        @JvmField var ACTION_SHOW_QRSCANNER = 1
        @JvmField var ACTION_SHOW_SHARE = 2
        @JvmField var ACTION_SHOW_SAVE = 3
        @JvmField var ACTION_SHOW_GIFT = 4
        @JvmField var ACTION_SHOW_LOGOUT = 5
        @JvmField var ACTION_SHOW_DELETE = 6
        @JvmField var ACTION_SHOW_BOOKING = 7
        @JvmField var ACTION_SHOW_BOOKING_EDIT = 8
        @JvmField var ACTION_SHOW_BOOKING_DELETE = 9

        @JvmField val TOOLBAR_HIDE = 0
        @JvmField var TOOLBAR_SHOW = 1

        /**
         * Request codes passed to requestPermission and mapped back to a permission in
         * onRequestPermissionsResult.
         */
        @JvmField var REQUEST_CODE_CAMERA_OPEN = 1
        @JvmField val REQUEST_CODE_PHONE_CALL = 0
    }
}
