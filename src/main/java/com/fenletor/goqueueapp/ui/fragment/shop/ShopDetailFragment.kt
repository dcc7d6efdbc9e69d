/*
 * Shows one shop's details: text fields, a map marker at the shop's coordinates, and buttons for
 * queueing and booking. The shop comes from newInstance or from the "shop" argument. build hides
 * buttons by the shop's hasBooking and hasQueue flags and wires the clicks. Unless the shop uses a
 * third-party queue, each click chains two presenter calls (the available shop list, then this
 * shop's queue info) before moving to QueueFragment or BookingFragment. The MapView gets each
 * lifecycle callback forwarded, and mainPresenter.fragmentView is pointed at this fragment in
 * start and at the next fragment just before navigating.
 */
package com.fenletor.goqueueapp.ui.fragment.shop

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.Shop
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.booking.BookingFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing.QueueFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.OnSingleClickListener
import com.fenletor.goqueueapp.utils.Utils
import kotlinx.android.synthetic.main.fragment_shop_detail.*
import kotlinx.android.synthetic.main.fragment_shop_detail.view.*
import kotlin.jvm.JvmStatic

class ShopDetailFragment : GoQueueAppFragment(),OnMapReadyCallback {

    /**
     * Never assigned here, so it must be set before start or build runs, or the lateinit access
     * throws.
     */
    override lateinit var mainPresenter: MainPresenter
    lateinit var shopDetailPresenter: ShopDetailPresenter

    /**
     * Stays null until onMapReady hands over the loaded map.
     */
    var googleMap: GoogleMap? = null

    /**
     * Every use in build and onMapReady goes through !!, so a fragment with neither a newInstance
     * shop nor a "shop" argument crashes there.
     */
    var selectedShop : Shop? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read only when the field is still empty, as on a recreated fragment,
        // where the field starts out null but the Bundle still holds the shop.
        if (selectedShop == null) selectedShop = arguments?.getSerializable("shop") as Shop?
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_shop_detail, container, false)
        // MapView needs onCreate forwarded before getMapAsync, and the later callbacks forwarded
        // by onStart through onLowMemory.
        view.mapview_shop.onCreate(savedInstanceState)
        // onMapReady reads selectedShop, which newInstance or onCreate has set before the map
        // finishes loading.
        view.mapview_shop.getMapAsync(this)
        return view
    }

    override fun onStart() {
        super.onStart()
        mapview_shop.onStart()
    }

    /**
     * Name this fragment reports as its back stack entry.
     */
    override val backStack: String = "shopDetail"

    /**
     * Requires selectedShop, set through newInstance or from the arguments in onCreate.
     */
    override fun build() {
        super.build()

        shopDetailPresenter = ShopDetailPresenter(this)
        Log.i("SHOPSTATUS",selectedShop!!.hasBooking.toString()+selectedShop!!.hasQueue.toString())
        // Flag cases: hasBooking false with hasQueue true hides booking, the reverse hides
        // queueing, both false hides the whole button row, and both true leaves both buttons
        // shown.
        if(!selectedShop!!.hasBooking && selectedShop!!.hasQueue){
            // no has booking -> remove booking
            btn_shop_details_booking.visibility = View.GONE
        }else if(!selectedShop!!.hasQueue && selectedShop!!.hasBooking){
            // no has queue -> remove queueing
            btn_shop_details_queueing.visibility = View.GONE
        }else if(!selectedShop!!.hasQueue && !selectedShop!!.hasBooking){
            layout_shop_details_btn.visibility = View.GONE
        }
        // For a third-party queue shop, both buttons only show the same labelled message, and no
        // request is made.
        if(selectedShop!!.isUsingTriPartyQueue){
            btn_shop_details_queueing.setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {
                    Utils.showDialog(activity!!,"",DataCollectionHelper.getLabel("apps.text.shop.queue.Use3rdPartyApps.msg"), false, false)
                }
            })
            btn_shop_details_booking.setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {
                    Utils.showDialog(activity!!,"",DataCollectionHelper.getLabel("apps.text.shop.queue.Use3rdPartyApps.msg"), false, false)
                }
            })
        }else{
            // OnSingleClickListener is used for each network button so that repeated taps do not
            // start the request chain twice.
            btn_shop_details_queueing.setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {
                    val listener = object: WebAPIListener<JsonObject>{
                        override fun run(result: JsonObject?, status: Boolean) {
                            Log.i("STATUS",status.toString())
                            // The loading indicator is dismissed in each callback whatever the
                            // status, before the result is checked.
                            LoadingHelper.dismiss()
                            if(status){
                                val queueInfoListener = object : WebAPIListener<JsonObject>{
                                    override fun run(result: JsonObject?, status: Boolean) {
                                        LoadingHelper.dismiss()
                                        if (status) {
                                            // Navigation happens only when the second call reports
                                            // success, and neither result body is read on this
                                            // path.
                                            navigateToQueueing(selectedShop!!.shopCode)
                                        }
                                    }
                                }
                                // The second call is made only after the first succeeds, so a
                                // failure in either step ends the chain without moving on.
                                shopDetailPresenter.callGetShopsQueueInfoList(queueInfoListener, selectedShop!!.shopCode, DataCollectionHelper.regID!!)
                            }
                        }
                    }
                    // DataCollectionHelper.regID!! throws on the click itself if no registration
                    // ID has been stored.
                    shopDetailPresenter.callGetAvailableShopList(listener, DataCollectionHelper.regID!!)
                }
            })

            // Runs the same two-call chain as queueing but ends in BookingFragment, and on a
            // failed first call it shows a message.
            btn_shop_details_booking.setOnClickListener(object : OnSingleClickListener(){
                override fun onSingleClick(v: View) {
                    val listener = object: WebAPIListener<JsonObject>{
                        override fun run(result: JsonObject?, status: Boolean) {
                            Log.i("STATUS",status.toString())
                            LoadingHelper.dismiss()
                            if(status){
                                val queueInfoListener = object : WebAPIListener<JsonObject>{
                                    override fun run(result: JsonObject?, status: Boolean) {
                                        LoadingHelper.dismiss()
                                        if (status) {
                                            navigateToBooking(selectedShop!!.shopCode)
                                        }
                                    }
                                }
                                shopDetailPresenter.callGetShopsQueueInfoList(queueInfoListener, selectedShop!!.shopCode, DataCollectionHelper.regID!!)
                            }
                            else{
                            // On failure, the result's "msg" string is shown to the user; a null
                            // result, or one without a message, is treated as no connection.
                            val msg = (result?.get("msg") as? JsonPrimitive)?.asString
                            // For example, a failed result of {"msg":"Closed"} shows "Closed",
                            // while a null result or a non-string "msg" leads to the no-connection
                            // dialog.
                            if(msg != null) {
                                // If the fragment is no longer attached, activity is null and the
                                // callback returns without showing anything.
                                Utils.showDialog(activity ?: return,
                                    null,
                                    msg,
                                    null,
                                    false,
                                    DialogInterface.OnClickListener { _, _ -> })
                            }else{
                                Utils.showNoConnectionDialog(activity ?: return)
                            }
                            }
                        }
                    }
                    shopDetailPresenter.callGetAvailableShopList(listener, DataCollectionHelper.regID!!)
                }
            })
        }
        // Tapping the phone number asks for the call permission, then calls the shop.
        textview_shopDetails_tel.setOnClickListener {
            // The call starts only from onGranted; if the permission is refused, nothing in this
            // listener runs.
            mainPresenter.requestPermission(MainActivity.REQUEST_CODE_PHONE_CALL, object : MainPresenter.RequestPermissionListener {
                override fun onGranted() {
                    // ACTION_CALL places the call directly instead of opening the dialer, which is
                    // why the permission request comes first.
                    startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + selectedShop!!.tel)))
                }
            })
        }

    }

    override fun onResume() {
        super.onResume()
        mapview_shop.onResume()
    }

    /**
     * Adds nothing to the base back handling and returns its result unchanged.
     */
    override fun doBackPress(): Boolean {
        return super.doBackPress()
    }

    override fun onPause() {
        super.onPause()
        mapview_shop.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapview_shop.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The map is destroyed together with the fragment's view, because each onCreateView
        // inflates a new MapView.
        mapview_shop.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapview_shop.onLowMemory()
    }

    override fun start() {
        super.start()
        // Makes this fragment the presenter's current view again when it starts, since the
        // navigate methods point it at the next fragment.
        mainPresenter.fragmentView = this
        // Hides the bottom navigation and the action button, and sets the title from a label.
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.shop.title"))
    }

    override fun setLabels() {
        super.setLabels()

        // Safe calls here leave the fields empty instead of throwing when no shop is set.
        textview_shopDetails_name.text = selectedShop?.name
        textview_shopDetails_address.text = selectedShop?.address
        textview_shopDetails_description.text = selectedShop?.description
        textview_shopDetails_time.text = selectedShop?.openingHours
        textview_shopDetails_tel.text = selectedShop?.tel
        textview_shop_details_queueing.text = DataCollectionHelper.getLabel("apps.text.shop.queue.btn")
        textview_shop_details_booking.text = DataCollectionHelper.getLabel("apps.text.shop.booking.btn")
    }

    /**
     * Called once the map from getMapAsync has loaded; every call on the map is null-safe, but the
     * shop position uses !!.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        this.googleMap = googleMap
        googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
        // The style comes as JSON from the style_json string resource.
        googleMap?.setMapStyle(MapStyleOptions(getString(R.string.style_json)))
        // Turns off the toolbar the map would otherwise offer when the marker is tapped.
        googleMap?.uiSettings?.isMapToolbarEnabled = false
        val latitude: Double = selectedShop!!.latitude
        val longitude: Double = selectedShop!!.longitude
        val pos = LatLng(latitude, longitude)
        googleMap?.addMarker(MarkerOptions().position(pos).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)))
        // newLatLng only centres the map on the marker and keeps the current zoom level.
        googleMap?.moveCamera(CameraUpdateFactory.newLatLng(pos))
    }

    fun navigateToBooking(shopCode: String) {
        // If the fragment is detached, fragmentManager is null and nothing happens.
        val fm = fragmentManager ?: return
        val fragment = BookingFragment.newInstance(shopCode)
        // The presenter's view is switched before the transaction, so presenter calls made while
        // the new fragment starts go to it.
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(
            fm,
            fragment, R.id.frameContent_main
        )
    }

    fun navigateToQueueing(shopCode: String) {
        // Does the same as navigateToBooking, but for QueueFragment.
        val fm = fragmentManager ?: return
        val fragment = QueueFragment.newInstance(shopCode)
        mainPresenter.fragmentView = fragment
        ActivityUtils.changeFragmentTo(
            fm,
            fragment, R.id.frameContent_main
        )
    }

    companion object {

        @JvmStatic
        fun newInstance(shop : Shop) : ShopDetailFragment {
                val fragment = ShopDetailFragment()
                // The shop is also kept in the arguments, for a fragment the system recreates.
                fragment.selectedShop = shop
                fragment.arguments = Bundle().apply { putSerializable("shop", shop) }
                return fragment
        }

    }
}
