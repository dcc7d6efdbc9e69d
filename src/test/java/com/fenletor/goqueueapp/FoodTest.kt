/*
 * Checks the food menu screens against the test server. The first test compares the listed menu
 * titles with the ones the menu API returns in the app's language, opens the second menu, and
 * checks its title and picture, including after an activity recreate. The second test points the
 * web API at an unreachable address and expects the network error dialog while More stays shown.
 * openMore is the shared route from home to the More tab, and serverMenus fetches the expected
 * titles with a plain HttpURLConnection.
 */
package com.fenletor.goqueueapp

import android.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.fragment.food.FoodMenuDetailFragment
import com.fenletor.goqueueapp.ui.fragment.food.FoodMenuFragment
import com.fenletor.goqueueapp.ui.fragment.home.HomeFragment
import com.fenletor.goqueueapp.ui.fragment.more.MoreFragment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** J18: the food menu list and a menu's picture. */
class FoodTest : AppTest() {


    /**
     * Home must be showing before the More tab is clicked, and the wait asks for the fragment's
     * view so that its rows can be clicked at once.
     */
    private fun openMore(main: MainActivity) {
        waitUntil("home") { onScreen(main) is HomeFragment }
        main.findViewById<View>(R.id.action_more).performClick()
        waitUntil("the More tab") { (onScreen(main) as? MoreFragment)?.view != null }
        idleFor(100)
    }

    /** The menus the server gives in the app's language. */
    private fun serverMenus(): List<String> {
        // The lang header comes from DataCollectionHelper.lang, so the expected titles are in the
        // same language as the rows on screen.
        val c = URL(url + "api/foodMenu/GetFoodMenuList").openConnection() as HttpURLConnection
        c.setRequestProperty("lang", DataCollectionHelper.lang)
        // use closes the stream after parsing, and the titles are each entry's str_title in the
        // server's order.
        return c.inputStream.use { JsonParser().parse(it.reader()).asJsonObject }
            .getAsJsonArray("list_food_menus").map { it.asJsonObject["str_title"].asString }
    }

    @Test
    fun foodMenuListsTheServersMenusAndOpensOne() {                    // J18
        val main = startApp()
        openMore(main)
        main.findViewById<View>(R.id.layout_more_foodmenu).performClick()
        waitUntil("the food menu") { (onScreen(main) as? FoodMenuFragment)?.view != null }
        idleFor(100)
        val list = main.findViewById<RecyclerView>(R.id.recyclerview_food_category)
        // Only the children laid out now are read, so every menu must fit on screen for the lists
        // to be equal.
        val rows = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textview_food_category).text.toString() }
        assertEquals(serverMenus(), rows)

        // Child 1 is the second menu, which is why serverMenus()[1] is the expected title.
        list.getChildAt(1).performClick()
        waitUntil("the menu's page") { (onScreen(main) as? FoodMenuDetailFragment)?.view != null }
        idleFor(100)
        assertEquals(serverMenus()[1], main.findViewById<TextView>(R.id.textview_main_toolbarTitle).text.toString())
        val picture = main.findViewById<ImageView>(R.id.imageview_food_detail_menu)
        // The wait ends once the ImageView has a drawable, so a picture that never loads fails the
        // test.
        waitUntil("the menu's picture") { picture.drawable != null }

        // the page keeps its menu when the activity is recreated
        val again = controllerOf(main).recreate().get() as MainActivity
        waitUntil("the menu's page again") { (onScreen(again) as? FoodMenuDetailFragment)?.view != null }
        idleFor(100)
        assertEquals(serverMenus()[1], again.findViewById<TextView>(R.id.textview_main_toolbarTitle).text.toString())
    }

    @Test
    fun foodMenuWithoutConnectionSaysSoAndStaysOnMore() {
        val main = startApp()
        openMore(main)
        // The base URL is switched only after More is shown, so startup works and the food menu
        // call is the one that fails.
        System.setProperty("webapi.baseUrl", nowhere())
        main.findViewById<View>(R.id.layout_more_foodmenu).performClick()
        var d: AlertDialog? = null
        // The last AlertDialog still showing is taken, since the shown list can also hold older
        // dialogs.
        waitUntil("the no-connection dialog") { d = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }; d != null }
        assertEquals(DataCollectionHelper.getLabel("apps.text.common.NetworkError.msg"), d!!.findViewById<TextView>(android.R.id.message).text.toString())
        // The failure leaves the user on More instead of opening the menu screen.
        assertTrue(onScreen(main) is MoreFragment)
    }
}
