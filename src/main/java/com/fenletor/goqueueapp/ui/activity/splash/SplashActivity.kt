/*
 * Shows the splash layout while SplashPresenter syncs with the server, then hands over to
 * MainActivity. onCreate sets up shared preferences before presenter.connect(), and onStart
 * creates the Handler and starts the Stopwatch once per instance. goToMainActivity depends on that
 * order, because it uses both with non-null assertions. It stops the stopwatch, gets a delay from
 * Utils based on the elapsed time, and posts the switch on the handler so the screen change can
 * still be cancelled in onDestroy.
 */
package com.fenletor.goqueueapp.ui.activity.splash

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ProgressBar

import com.google.common.base.Stopwatch
import com.fenletor.goqueueapp.BaseView
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.utils.Utils

import java.util.concurrent.TimeUnit

class SplashActivity : AppCompatActivity(), BaseView<SplashPresenter> {

    /**
     * Measures time since the splash first started; it is created only once, so a later onStart
     * does not reset it.
     */
    var stopWatch: Stopwatch? = null
    /**
     * Runs the delayed switch to MainActivity; it is set back to null once that switch runs.
     */
    var splashHandler: Handler? = null

    // Initializing Presenter
    private val presenter by lazy {
        SplashPresenter(splashView = this)
    }

    // Overrides ============================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Init preference
        SharedPreferencesHelper.init(applicationContext)

        // Connect to server
        presenter.connect()
    }

    override fun onStart() {
        super.onStart()

        // Init loading indicator
        LoadingHelper.init(this)
        val loadingBar = findViewById<ProgressBar>(R.id.progress_bar)
        loadingBar.isClickable = false

        // Reusing one handler across onStart calls keeps every pending callback on the handler
        // that onDestroy clears.
        if (splashHandler == null) {
            splashHandler = Handler()
        }

        if (stopWatch == null) {
            stopWatch = Stopwatch.createStarted()
        }

        // Check FCM Refresh Token
        DataCollectionHelper.setFireBaseRefreshToken()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending switch to MainActivity must not run once the splash is gone.
        splashHandler?.removeCallbacksAndMessages(null)
    }
    // Overrides End ========================================================

    fun goToMainActivity(connected: Boolean) {
        // Switch Activity
        val mainIntent = Intent(this, MainActivity::class.java)
        val bundle = Bundle()
        // True only after a full sync; the presenter passes false or its homeAPISuccess flag when
        // the app falls back to offline access.
        bundle.putBoolean(MainActivity.EXTRA_IS_CONNECTED, connected)
        mainIntent.putExtras(bundle)

        // Throws if onStart has not run yet, since only onStart creates the stopwatch.
        val stopWatch = stopWatch!!
        if (stopWatch.isRunning) {
            stopWatch.stop()
        }
        // finalTime is whatever Utils returns for the elapsed milliseconds, and it becomes the
        // post delay below.
        val finalTime = Utils.setSplashPageStopWatch(stopWatch.elapsed(TimeUnit.MILLISECONDS))
        splashHandler!!.postDelayed({
            // Dropping the handler here means onDestroy has nothing left to clear once the switch
            // has started.
            if (splashHandler != null) {
                splashHandler!!.removeCallbacksAndMessages(null)
                splashHandler = null
            }
            Log.i("FINALTIME: ", finalTime.toString())
            startActivity(mainIntent)
            finish()
        }, finalTime)
    }

    /**
     * Each tap on the dialog's button restarts the whole sync through connect and requests a fresh
     * push token.
     */
    fun showReconnectDialog() {
        Utils.showNoEntryDialog(this, DialogInterface.OnClickListener { _, _ ->
            presenter.connect()
            DataCollectionHelper.setFireBaseRefreshToken()
        })
    }
}
