/*
 * Runs the shop journeys through the app against the test server and checks them against the shop
 * data in stubs/stubserver/seed.json. openMap goes from Home's shop address to the map and waits
 * for markers. pickRegion selects a drop-down row by region id. openDetail opens a shop through
 * the info window of the marker at that shop's position, so markers are matched to shops only by
 * position. The tests cover region filtering, queueing and calling from the detail, a refused call
 * permission, recreation, late replies and a booking-only shop.
 */
package com.fenletor.goqueueapp

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.QueueAndBookAvailableShop
import com.fenletor.goqueueapp.model.Region
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing.QueueFragment
import com.fenletor.goqueueapp.ui.fragment.home.HomeFragment
import com.fenletor.goqueueapp.ui.fragment.shop.ShopDetailFragment
import com.fenletor.goqueueapp.ui.fragment.shop.ShopMapFragment
import com.fenletor.goqueueapp.widget.CustomSpinner
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** J16-J17: the shops on the map, a shop's detail, queueing and calling from there. */
class ShopTest : AppTest() {

    /** The shops as the data file gives them: code -> object. */
    private val shops: Map<String, JsonObject> = JsonParser().parse(File("stubs/stubserver/seed.json").readText()).asJsonObject
        .getAsJsonArray("shops").map { it.asJsonObject }.associateBy { it["str_shop_code"].asString }

    /**
     * Gives the position a shop's marker is expected at, with dbl_position_x as latitude and
     * dbl_position_y as longitude. A code missing from the file throws NullPointerException.
     */
    private fun at(code: String) = LatLng(shops[code]!!["dbl_position_x"].asDouble, shops[code]!!["dbl_position_y"].asDouble)


    private fun openMap(main: MainActivity): ShopMapFragment {
        waitUntil("home") { onScreen(main) is HomeFragment && main.findViewById<View>(R.id.layout_home_shop_address) != null }
        main.findViewById<View>(R.id.layout_home_shop_address).performClick()
        waitUntil("the map with its shops") { (onScreen(main) as? ShopMapFragment)?.googleMap?.markers?.isNotEmpty() == true }
        return onScreen(main) as ShopMapFragment
    }

    private fun markers(map: ShopMapFragment) = map.googleMap!!.markers

    /** What choosing a row of the region drop-down does. */
    private fun pickRegion(map: ShopMapFragment, id: Int) {
        val spinner = map.view!!.findViewById<Spinner>(R.id.spinner_shop_region)
        // Finds the adapter index whose Region has that id and selects it; first throws
        // NoSuchElementException if no row matches. idleFor then lets the selection's handling run
        // before markers are read.
        spinner.setSelection((0 until spinner.adapter.count).first { (spinner.adapter.getItem(it) as Region).id == id })
        idleFor(100)
    }

    private fun openDetail(main: MainActivity, code: String): ShopDetailFragment {
        val map = openMap(main)
        // Tapping a marker's info window is the map's way into a shop's detail. The marker is
        // picked by exact position equality with at(code).
        map.googleMap!!.performInfoWindowClick(markers(map).first { it.position == at(code) })
        waitUntil("the shop's detail") { (onScreen(main) as? ShopDetailFragment)?.view != null }
        idleFor(100)
        return onScreen(main) as ShopDetailFragment
    }

    /**
     * Takes the most recent AlertDialog among all dialogs shown so far that is still showing, or
     * null.
     */
    private fun dialog(): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }

    @Test
    fun regionShowsOnlyItsShopsAndAMarkersWindowOpensThatShop() {      // J16
        val main = startApp()
        val map = openMap(main)
        // With no region chosen the map holds exactly the three shops. Positions are compared as a
        // set, so marker order is not checked.
        assertEquals(setOf(at("S001"), at("S002"), at("S003")), markers(map).map { it.position }.toSet())

        // Choosing S002's region leaves one marker and one list row, so no other shop in the data
        // shares that region.
        pickRegion(map, shops["S002"]!!["int_country_region_id"].asInt)
        assertEquals(listOf(at("S002")), markers(map).map { it.position })
        assertEquals(1, map.view!!.findViewById<RecyclerView>(R.id.recyclerview_shop).adapter!!.itemCount)
        pickRegion(map, -1)                                                 // "all regions" again
        assertEquals(3, markers(map).size)
        assertNotNull(map.googleMap!!.cameraBounds)

        map.googleMap!!.performInfoWindowClick(markers(map).first { it.position == at("S002") })
        waitUntil("the shop's detail") { (onScreen(main) as? ShopDetailFragment)?.view != null }
        idleFor(100)
        val detail = onScreen(main) as ShopDetailFragment
        assertEquals("S002", detail.selectedShop!!.shopCode)
        assertEquals(shops["S002"]!!["str_tel"].asString, detail.view!!.findViewById<TextView>(R.id.textview_shopDetails_tel).text.toString())
        assertEquals(View.GONE, detail.view!!.findViewById<View>(R.id.btn_shop_details_booking).visibility)   // S002 takes no bookings
    }

    @Test
    fun queueFromTheDetailOpensTheQueueWithThatShopChosen() {          // J17
        val c = URL(url + "api/Queue/RequestTicket").openConnection() as HttpURLConnection   // another customer at S002
        c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"str_shop_code":"S002","int_pax":2,"bol_is_fast_pass":false}""".toByteArray()) }
        // Asking for the reply is what sends the POST. Closing it at once discards the body, and
        // the ticket request reaches the server before the app starts.
        c.inputStream.close()
        val main = startApp()
        val detail = openDetail(main, "S002")
        detail.view!!.findViewById<View>(R.id.btn_shop_details_queueing).performClick()
        // selectedShopCode turning non-null shows the queue screen has taken the shop passed from
        // the detail. idleFor(500) then lets its spinner and queue info settle.
        waitUntil("the queue of the shop") { (onScreen(main) as? QueueFragment)?.selectedShopCode != null }
        idleFor(500)
        val q = onScreen(main) as QueueFragment
        val spinner = q.view!!.findViewById<CustomSpinner>(R.id.spinner_queueing_shop_shop)
        assertEquals("S002", (spinner.selectedItem as QueueAndBookAvailableShop).shopCode)
        assertEquals("S002", q.selectedShopCode)
        // first throws if the app's queue info list has no entry with prefix "A".
        assertEquals("A001", DataCollectionHelper.queueInfoList.first { it.perfix == "A" }.queueNextDisplayNo)
    }

    @Test
    fun tappingThePhoneAsksForThePermissionThenCallsTheShop() {        // J17
        val main = startApp()
        val detail = openDetail(main, "S002")
        val tel = detail.view!!.findViewById<View>(R.id.textview_shopDetails_tel)
        tel.performClick()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), asked.requestedPermissions.toList())
        // The permission is granted on the shadow before the result is delivered, so the app's own
        // check passes when it places the call.
        shadowOf(main).grantPermissions(Manifest.permission.CALL_PHONE)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:" + shops["S002"]!!["str_tel"].asString, call.data.toString())
    }

    @Test
    fun refusingTheCallPermissionPlacesNoCallAndOffersTheSettings() {
        val main = startApp()
        openDetail(main, "S001").view!!.findViewById<View>(R.id.textview_shopDetails_tel).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        while (shadowOf(main).nextStartedActivity != null) Unit             // the system's permission question
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A denial starts no activity. The app answers with a dialog whose positive button opens
        // this app's details in the system settings.
        assertNull(shadowOf(main).nextStartedActivity)
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(10)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun shopDetailKeepsItsShopWhenTheActivityIsRecreated() {
        val main = startApp()
        openDetail(main, "S002")
        val again = controllerOf(main).recreate().get() as MainActivity
        waitUntil("the shop's detail again") { (onScreen(again) as? ShopDetailFragment)?.view != null }
        idleFor(100)
        val detail = onScreen(again) as ShopDetailFragment
        assertEquals(shops["S002"]!!["str_tel"].asString, detail.view!!.findViewById<TextView>(R.id.textview_shopDetails_tel).text.toString())
        // The recreated detail's map is polled until its only marker sits at S002.
        waitUntil("the shop's marker") { detail.googleMap?.markers?.map { it.position } == listOf(at("S002")) }
    }

    @Test
    fun queueAndBookingRepliesArrivingAfterTheShopIsLeftChangeNothing() {
        val main = startApp()
        // the queue checks pass, and the booking check fails or passes, once the shop's detail is left
        for ((code, button, pass) in listOf(Triple("S002", R.id.btn_shop_details_queueing, true),
                Triple("S003", R.id.btn_shop_details_booking, false), Triple("S003", R.id.btn_shop_details_booking, true))) {
            val detail = openDetail(main, code)
            val calls = holdCalls()
            detail.view!!.findViewById<View>(button).performClick()
            main.onBackPressed()
            // The reply comes only after the back press, so the detail has already been left when
            // the reply is handled.
            if (pass) calls.release() else calls.drop()
            System.setProperty("webapi.baseUrl", url)
            settle()
            // Whatever the reply, the app must stay on the map the back press returned to. The
            // second back press leaves it for the next openDetail.
            assertTrue(onScreen(main) is ShopMapFragment)
            main.onBackPressed()
        }
    }

    @Test
    fun bookingOnlyShopOffersNoQueue() {
        val detail = openDetail(startApp(), "S003").view!!
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btn_shop_details_queueing).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btn_shop_details_booking).visibility)
    }
}
