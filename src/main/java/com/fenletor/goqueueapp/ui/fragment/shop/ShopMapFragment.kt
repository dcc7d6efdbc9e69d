/*
 * Shows the active shops as markers on a Google map, paired with a horizontal snapping card list
 * and a region spinner. Picking a region replaces shopList, rebinds the cards, resets
 * initialPosition and redraws the map through setMap. When the list settles on a card, the camera
 * moves to that shop and its index is stored, so a later redraw keeps that focus. Tapping a card
 * or a marker's info window opens that shop's detail screen and makes it the presenter's view. Map
 * calls are skipped while googleMap is null, which it stays until onMapReady.
 */
package com.fenletor.goqueueapp.ui.fragment.shop

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.Region
import com.fenletor.goqueueapp.model.Shop
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.Utils

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_shop_map.view.*

import me.grantland.widget.AutofitTextView

class ShopMapFragment : GoQueueAppFragment(), OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

	companion object {
		@JvmStatic
		fun newInstance(): ShopMapFragment {
			return ShopMapFragment()
		}
	}

	/**
	 * Stays null until onMapReady, so every use goes through a safe call.
	 */
	var googleMap: GoogleMap? = null

	override lateinit var mainPresenter: MainPresenter

	/**
	 * One shared instance, so build can remove it and then add it again without stacking it.
	 */
	val itemDecorator = ShopItemDecorator()

	override val backStack: String
		get() = "shopmap"

	/**
	 * Starts as all active shops and is replaced per region. The adapter and setMap read it
	 * directly, so a replacement must be followed by notifyDataSetChanged and setMap.
	 */
	private var shopList: ArrayList<Shop> = DataCollectionHelper.getActiveShopList()

	/**
	 * -1 means fit all shops in view. Any other value is an index into shopList for the last
	 * snapped card. It is reset on a region change because an old index need not match the new
	 * list.
	 */
	var initialPosition: Int = -1

	/**
	 * Used both as the map's zoom cap and as the zoom for focusing on one shop, so focusing always
	 * zooms to the cap.
	 */
	val maxZoom = 17.0f

	/**
	 * Links each marker from the latest setMap to its shop. It is cleared on every redraw because
	 * the map's own markers are cleared then too.
	 */
	val markerHashMap = hashMapOf<Marker, Shop>()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_shop_map,container, false)
		// The MapView needs onCreate with the saved state before getMapAsync. onMapReady arrives
		// later.
		view.mapview_shop.onCreate(savedInstanceState)
		view.mapview_shop.getMapAsync(this)
		return view
	}

	/**
	 * This and the callbacks below forward each fragment lifecycle step to the MapView, which does
	 * not track it on its own.
	 */
	override fun onStart() {
		super.onStart()
		view!!.mapview_shop.onStart()
	}

	override fun onResume() {
		super.onResume()
		view!!.mapview_shop.onResume()
	}

	override fun onPause() {
		super.onPause()
		view!!.mapview_shop.onPause()
	}

	override fun onStop() {
		super.onStop()
		view!!.mapview_shop.onStop()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		view!!.mapview_shop.onDestroy()
	}

	override fun onLowMemory() {
		super.onLowMemory()
		view!!.mapview_shop.onLowMemory()
	}

	override fun build() {
		super.build()
		Utils.buildDistrictWithShopsSpinner(activity!!, view!!.spinner_shop_region)
		view!!.spinner_shop_region.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onNothingSelected(parent: AdapterView<*>?) {
			}

			override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
				// Region changed: reload the shop list
				if (this@ShopMapFragment.view!!.recyclerview_shop != null) {
					// Assumes every spinner item is a Region.
					val region = parent!!.getItemAtPosition(position) as Region
					shopList = DataCollectionHelper.getActiveShopList(region.id)
					this@ShopMapFragment.view!!.recyclerview_shop.adapter!!.notifyDataSetChanged()
					initialPosition = -1
					setMap()
				}
			}

		}
		// Horizontal shop list
		view!!.recyclerview_shop.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
		view!!.recyclerview_shop.adapter = ShopAdapter()
		val snapHelper = LinearSnapHelper()
		snapHelper.attachToRecyclerView(view!!.recyclerview_shop)
		view!!.recyclerview_shop.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
				super.onScrollStateChanged(recyclerView, newState)
				// Avoids indexing into an empty shopList.
				if (shopList.isEmpty()) {
					return
				}
				// Acts only once scrolling has stopped, after the snap helper has settled a card.
				if (newState != RecyclerView.SCROLL_STATE_IDLE) {
					return
				}
				// Move the camera to the shop snapped into place
				view!!.recyclerview_shop?.let {
					val snapView = snapHelper.findSnapView(it.layoutManager)
					val adapterPosition = this@ShopMapFragment.view!!.recyclerview_shop.getChildAdapterPosition(snapView)
					val latLng = LatLng(shopList[adapterPosition].latitude, shopList[adapterPosition].longitude)
					googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, maxZoom))
					// Remembered so that the next setMap centres on this shop instead of fitting
					// all shops.
					initialPosition = adapterPosition
				}
			}
		})
		// Removing first keeps a repeated build from adding the decoration twice, which would
		// double the margins.
		view!!.recyclerview_shop.removeItemDecoration(itemDecorator)
		view!!.recyclerview_shop.addItemDecoration(itemDecorator)
	}

	override fun start() {
		super.start()
		// Registers this fragment with the presenter and sets the screen chrome: no bottom bar, a
		// hidden action button and a label-driven title.
		mainPresenter.fragmentView = this
		mainPresenter.requestBottomNavigationBar(false)
		mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
		mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.shop.title"))
	}

	override fun onMapReady(googleMap: GoogleMap?) {
		this.googleMap = googleMap
		setMap()
	}

	/**
	 * Runs after a data refresh: rebuilds the spinner, rebinds the cards and redraws the map.
	 * initialPosition is kept, so the camera returns to the last snapped shop if there is one.
	 */
	override fun notifyAdaptersDataSetChanged() {
		Utils.buildDistrictWithShopsSpinner(activity!!, view!!.spinner_shop_region)
		view!!.recyclerview_shop.adapter?.notifyDataSetChanged()
		setMap()
	}

	fun setMap() {
		googleMap?.let {
			// Clearing removes earlier markers, so repeated calls do not duplicate them.
			it.clear()
			it.mapType = GoogleMap.MAP_TYPE_NORMAL
			it.setMapStyle(MapStyleOptions(getString(R.string.style_json)))
			it.setMaxZoomPreference(maxZoom)
			it.uiSettings?.isMapToolbarEnabled = false
			googleMap?.setOnInfoWindowClickListener(this)
		}
		markerHashMap.clear()
		if (shopList.isEmpty()) {
			return
		}

		for (shop in shopList) {
			val latLng = LatLng(shop.latitude, shop.longitude)
			// When googleMap is null, no marker is made and nothing goes into markerHashMap.
			googleMap?.addMarker(MarkerOptions().position(latLng)
					.title(shop.name)
					.snippet(DataCollectionHelper.getLabel("apps.text.shop.ShopDetail.btn"))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)))?.let {
				markerHashMap[it] = shop
			}
		}

		// For example, with three shops and initialPosition -1, the camera fits bounds around all
		// three with 16 px of padding. After the list snaps to card 2, a redraw zooms to
		// shopList[2] at 17.
		if (initialPosition == -1) {
			// Fit all shops into view
			val latLngBounds = LatLngBounds.Builder()
			for (shop in shopList) {
				latLngBounds.include(LatLng(shop.latitude, shop.longitude))
			}
			googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 16))
		} else {
			val latLng = LatLng(shopList[initialPosition].latitude, shopList[initialPosition].longitude)
			googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, maxZoom))
		}

	}

	/**
	 * Only markers from the current redraw resolve to a shop. Any other marker is ignored.
	 */
	override fun onInfoWindowClick(marker: Marker?) {
		if (markerHashMap.containsKey(marker)) {
			val shopDetailFragment = ShopDetailFragment.newInstance(markerHashMap[marker]!!)
			// The presenter's view is switched to the detail fragment before it replaces this one
			// in frameContent_main.
			mainPresenter.fragmentView = shopDetailFragment
			ActivityUtils.changeFragmentTo(fragmentManager!!, shopDetailFragment, R.id.frameContent_main)
		}
	}

	/**
	 * Reads the outer shopList by position, so after a notify it shows whichever list is current.
	 */
	inner class ShopAdapter : RecyclerView.Adapter<ShopAdapter.ShopViewHolder>() {

		inner class ShopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
			/**
			 * findViewById results are nullable, so binding skips any view the layout lacks.
			 */
			val shopName: AutofitTextView? = itemView.findViewById(R.id.textview_shop_name)
			val shopAddress: TextView? = itemView.findViewById(R.id.textview_shop_address)
			val shopTel: TextView? = itemView.findViewById(R.id.textview_shop_tel)
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopViewHolder {
			val inflater = LayoutInflater.from(context)
			val shopView = inflater.inflate(R.layout.item_shop, parent, false)
			return ShopViewHolder(shopView)
		}

		override fun onBindViewHolder(holder: ShopViewHolder, position: Int) {
			val curShop = shopList[position]

			// Open the shop detail on click
			holder.itemView?.setOnClickListener {
				val shopDetailFragment = ShopDetailFragment.newInstance(curShop)
				mainPresenter.fragmentView = shopDetailFragment
				ActivityUtils.changeFragmentTo(fragmentManager!!, shopDetailFragment, R.id.frameContent_main)
			}
			// textview_shop_name
			holder.shopName?.text = curShop.name
			// textview_shop_address
			holder.shopAddress?.text = curShop.address
			// textview_shop_tel
			holder.shopTel?.text = curShop.tel
		}

		override fun getItemCount(): Int = shopList.size
	}

	/**
	 * Gives the first card a 60 dp left margin, the last card a 60 dp right margin, and every
	 * other edge 8 dp. With three items this gives 60/8, 8/8 and 8/60; a single item gets 60 on
	 * both sides.
	 */
	inner class ShopItemDecorator : RecyclerView.ItemDecoration() {
		override fun getItemOffsets(outRect: Rect?, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
			super.getItemOffsets(outRect, view, parent, state)
			outRect?.let {
				val marginLeft = if (parent?.getChildAdapterPosition(view) == 0) 60.0f else 8.0f
				// Converts dp to pixels with the screen density, e.g. 8 dp at density 2.0 gives 16
				// px.
				it.left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLeft, resources.displayMetrics).toInt()
			}
			outRect?.let {
				val itemPosition = parent?.getChildAdapterPosition(view)
				val itemCount = parent?.adapter?.itemCount
				val marginRight = if (itemPosition != itemCount?.minus(1)) 8.0f else 60.0f
				it.right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginRight, resources.displayMetrics).toInt()
			}
		}
	}
}
