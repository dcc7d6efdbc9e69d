/*
 * Hosts a barcode-scanning child fragment inside the scanner frame and passes its results to
 * QRScannerPresenter. build creates the presenter and the flash button listener, and start sets up
 * the shared main presenter's navigation bar, action button and title. onResume restarts an
 * existing scanner and checks the camera permission; the scanner is added only once that
 * permission holds. The scanFrag reference is shared with the presenter, which clears it after a
 * result, and onDestroyView also clears it, so each use checks it for null.
 */
package com.fenletor.goqueueapp.ui.fragment.scanner

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.main.MainPresenter
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.utils.ActivityUtils

import kotlin.jvm.JvmStatic

import me.dm7.barcodescanner.zxing.ScannerFragment

class QRScannerFragment : GoQueueAppFragment() {

    override val backStack: String = "scanner"
    /**
     * Flash state as last set by toggleFlash, starting false; the click listener passes it in so
     * that each tap flips it.
     */
    var flashOn : Boolean = false

    /**
     * Child scanner: null until the permission check lets buildQRFragment add it, and set back to
     * null by a scan result or by onDestroyView.
     */
    var scanFrag : ScannerFragment? = null

    lateinit var scannerPresenter : QRScannerPresenter
    override lateinit var mainPresenter : MainPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scanner, container, false)
    }

    override fun start() {
        super.start()
        mainPresenter.fragmentView = this
        mainPresenter.requestBottomNavigationBar(false)
        mainPresenter.requestShowActionButton(MainActivity.ACTION_HIDE)
        mainPresenter.requestShowTitle(MainActivity.TITLE_TEXT, DataCollectionHelper.getLabel("apps.text.QRCodeScanner.title"))
    }

    override fun build() {
        super.build()
        scannerPresenter = QRScannerPresenter(this)
        // Each tap passes the current flashOn value, so taps alternate between on and off.
        view!!.findViewById<ImageView>(R.id.imageview_scanner_flash).setOnClickListener{
            toggleFlash(flashOn)
        }
    }

    override fun setLabels() {
        super.setLabels()
        val hintText : TextView = view!!.findViewById(R.id.textview_scanner_hint)

        hintText.text = DataCollectionHelper.getLabel("apps.text.QRCode.ScanQR.tips")
    }
    override fun onResume() {
        super.onResume()
        // A scanner kept from an earlier resume is restarted; if there is none, the permission
        // check below may create one.
        if(scanFrag != null) {
            scanFrag!!.restart()
        }
        getCameraPermission()

    }

    /**
     * The null guard means repeated resumes or permission callbacks add the scanner only once.
     * scannerPresenter must already be set by build, because it becomes the result handler.
     */
    private fun buildQRFragment() {
        if(scanFrag == null) {
            scanFrag = ScannerFragment()
            scanFrag!!.setScanResultHandler(scannerPresenter)
            ActivityUtils.changeFragmentTo(fragmentManager!!, scanFrag!!, view!!.findViewById<FrameLayout>(R.id.scanner_frame).id)
        }
    }

    private fun toggleFlash(status : Boolean) {
        // status is the current state: true turns the flash off, false turns it on, and the icon
        // follows. With no scanner (after a scan result) the tap does nothing.
        val scanner = scanFrag ?: return
        if (status){
            flashOn = false
            scanner.mScannerView.setFlash(false)
            view!!.findViewById<ImageView>(R.id.imageview_scanner_flash).setImageResource(R.drawable.ic_flash_off)
        }else{
            flashOn = true
            scanner.mScannerView.setFlash(true)
            view!!.findViewById<ImageView>(R.id.imageview_scanner_flash).setImageResource(R.drawable.ic_flash_on)
        }
    }

    /**
     * Tears down the child scanner together with this view and drops the reference, so the next
     * resume builds a fresh one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if(scanFrag != null) {
            scanFrag?.onDestroyView()
        }
        scanFrag?.setBackPressed(false)
        scanFrag = null
    }

    /**
     * Below Android M the camera permission is granted at install, so the scanner is built
     * directly. On M and above, a missing grant is requested through the main presenter, and this
     * method runs again once it is granted.
     */
    private fun getCameraPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                mainPresenter.requestPermission(MainActivity.REQUEST_CODE_CAMERA_OPEN, object: MainPresenter.RequestPermissionListener{
                    override fun onGranted() {
                        getCameraPermission()
                    }
                })
            } else {
                buildQRFragment()
            }
        } else {
            buildQRFragment()
        }
    }


    companion object {

        @JvmStatic
        fun newInstance() : QRScannerFragment{
            return QRScannerFragment()
        }
    }
}
