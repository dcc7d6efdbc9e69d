/*
 * Tests the QR scanner screen opened from Home's action bar, reading the scanner library's
 * internals to see its state. cameraView finds the ScannerFragment in R.id.scanner_frame and takes
 * its scanner view. cameraHeld reads that view's private camera wrapper by reflection, so false
 * means no scanner view or no camera held. The tests cover the camera permission flow, a decoded
 * code detaching the scanner, and releasing the camera on pause and taking it again on resume.
 */
package com.fenletor.goqueueapp

import android.Manifest
import android.content.pm.PackageManager
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.fragment.home.HomeFragment
import com.fenletor.goqueueapp.ui.fragment.scanner.QRScannerFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import me.dm7.barcodescanner.core.BarcodeScannerView
import me.dm7.barcodescanner.zxing.ScannerFragment
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J28: the QR scanner, offered on Home. */
class ScannerTest : MemberScreensBase() {

    @Test
    fun homeOpensTheScannerOnceTheCameraIsGranted() {
        val main = startApp()
        waitForScreen<HomeFragment>(main)
        tapAction(main, R.id.action_qrscanner)
        val scanner = waitForScreen<QRScannerFragment>(main)
        assertTrue(texts(scanner.view!!).contains("Place the QR code inside the frame"))

        // no camera yet: the app asks for it and builds no scanner
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Until the permission is granted, cameraView finds no scanner view in the frame.
        assertNull(cameraView(main))

        // the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The grant is delivered through the activity's own permission callback, with the request
        // code and permissions the app asked with, as the system would deliver it.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil("the camera view") { cameraView(main) != null }
    }

    @Test
    fun aScanOnlyDetachesTheScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = startApp()
        waitForScreen<HomeFragment>(main)
        tapAction(main, R.id.action_qrscanner)
        val scanner = waitForScreen<QRScannerFragment>(main)
        waitUntil("the camera view") { cameraView(main) != null }
        assertNull(shadowOf(main).lastRequestedPermission)

        // the scanner view hands a decoded code to its result handler
        val handler = ZXingScannerView::class.java.getDeclaredField("mResultHandler").apply { isAccessible = true }
        (handler.get(cameraView(main)) as ZXingScannerView.ResultHandler).handleResult(Result("shop:S001", null, null, BarcodeFormat.QR_CODE))
        idleFor(500)
        // After the scan the fragment's scanner reference is cleared, while its own screen stays
        // and no dialog is shown.
        assertNull(scanner.scanFrag)
        assertTrue(onScreen(main) is QRScannerFragment)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // with no scanner the flash icon does nothing
        tap(scanner, R.id.imageview_scanner_flash)
        assertFalse(scanner.flashOn)

        main.onBackPressed()
        waitForScreen<HomeFragment>(main)
    }

    @Test
    fun theCameraIsReleasedWhileTheAppIsPausedAndTakenAgainOnResume() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = startApp()
        waitForScreen<HomeFragment>(main)
        tapAction(main, R.id.action_qrscanner)
        waitForScreen<QRScannerFragment>(main)
        waitUntil("the camera") { cameraHeld(main) }
        controllerOf(main).pause()
        // Pausing the activity must drop the camera wrapper at once, with no waiting.
        assertFalse(cameraHeld(main))
        controllerOf(main).resume()
        waitUntil("the camera again") { cameraHeld(main) }
    }

    private fun cameraHeld(main: MainActivity): Boolean {
        val camera = BarcodeScannerView::class.java.getDeclaredField("mCameraWrapper").apply { isAccessible = true }
        // When cameraView is null the result is false as well.
        return cameraView(main)?.let { camera.get(it) } != null
    }

    private fun cameraView(main: MainActivity): ZXingScannerView? =
        (main.supportFragmentManager.findFragmentById(R.id.scanner_frame) as ScannerFragment?)?.mScannerView
}
