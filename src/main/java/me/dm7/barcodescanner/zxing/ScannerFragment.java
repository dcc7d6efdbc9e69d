/*
 * Wraps a ZXingScannerView in a support fragment. The view is built in onCreateView and started on
 * camera 0 with flash off and autofocus on. It is stopped in onPause and onDestroyView and started
 * again through restart(). Destroying the view also pops the back stack unless
 * setBackPressed(false) was called first.
 */
package me.dm7.barcodescanner.zxing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ScannerFragment extends Fragment {
    public static final String TAG = ScannerFragment.class.getSimpleName();

    public ZXingScannerView mScannerView;
    private ZXingScannerView.ResultHandler resultHandler;
    private boolean backPressed = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mScannerView = new ZXingScannerView(getActivity());   // Programmatically initialize the scanner view
        mScannerView.startCamera(0);
        mScannerView.setFlash(false);
        mScannerView.setAutoFocus(true);

        mScannerView.setResultHandler(resultHandler);
        return mScannerView;
    }

    /**
     * This may run before or after onCreateView: the handler is kept and applied when the view is
     * made, or at once if the view already exists.
     */
    public void setScanResultHandler(ZXingScannerView.ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        if (mScannerView != null)
            mScannerView.setResultHandler(this.resultHandler);
    }

    /**
     * onCreateView must have run first, since mScannerView is null until then.
     */
    public void restart() {
        mScannerView.startCamera();
    }

    public void setBackPressed(boolean backPressed) {
        this.backPressed = backPressed;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released while the screen is paused; QRScannerFragment's onResume starts
        // it again through restart().
        mScannerView.stopCamera();
    }

    @Override
    public void onDestroyView() {
        mScannerView.stopCamera();
        if (backPressed)
            getFragmentManager().popBackStack();
        super.onDestroyView();
    }
}
