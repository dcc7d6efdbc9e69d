/*
 * Acts as the scanner's result handler. On each result it turns off back-press on the fragment's
 * scanner and clears the fragment's reference to it, after which flash taps do nothing.
 */
package com.fenletor.goqueueapp.ui.fragment.scanner

import com.google.zxing.Result
import com.fenletor.goqueueapp.BasePresenter

import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRScannerPresenter(val scannerView: QRScannerFragment): BasePresenter, ZXingScannerView.ResultHandler {

    val ARG_ACTION = "action"

    fun setView(){

    }
    fun setType(type : String){
    }
    private var action : Int? = null

    fun getAction() : Int {
        return action!!
    }

    override fun handleResult(rawResult: Result?) {
        scannerSuccess()
    }

    fun scannerSuccess(){
        scannerView.scanFrag!!.setBackPressed(false)
        scannerView.scanFrag = null
    }
}
