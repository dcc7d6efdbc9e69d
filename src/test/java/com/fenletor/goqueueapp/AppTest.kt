package com.fenletor.goqueueapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.ui.activity.main.MainActivity
import com.fenletor.goqueueapp.ui.activity.splash.SplashActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import stubserver.BackEndServer
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.nio.file.Paths
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/** Shared set-up: the stand-in back end on loopback, and the app started as a user starts it. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {

    companion object {
        val server = BackEndServer(Paths.get("stubs/stubserver/seed.json"))
        val url: String by lazy { server.start(0) }
    }

    private val controllers = arrayListOf<ActivityController<*>>()

    @Before
    fun resetBackEndAndApp() {
        System.setProperty("webapi.baseUrl", url)
        server.reset()
        // the app keeps its state in statics, which outlive one test in the same sandbox
        newProcess()
    }

    /** What a new process of the app starts with: statics gone, preferences kept. */
    fun newProcess() {
        DataCollectionHelper.initialize = false
        DataCollectionHelper.sId = null
        DataCollectionHelper.profile = null
        CallAPI.resetInitChecking()
        CallAPI.DONE_LOGIN = false
    }

    @After
    fun closeActivities() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** Runs the main looper until [done] holds, giving the HTTP threads time to answer. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper for [ms] of real time, so that replies on their way arrive. */
    fun settle(ms: Long = 1000) {
        val end = System.currentTimeMillis() + ms
        waitUntil("$ms ms") { System.currentTimeMillis() > end }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val c = Robolectric.buildActivity(type, intent).setup()
        controllers.add(c)
        return c.get()
    }

    /** The controller of a launched activity, to drive its lifecycle (pause, newIntent, resume…). */
    fun controllerOf(a: Activity) = controllers.first { it.get() === a }

    /** Starts SplashActivity and waits until it hands over to MainActivity, which is then started. */
    fun startApp(): MainActivity {
        val splash = launch(SplashActivity::class.java)
        var next: Intent? = null
        waitUntil("the splash to open MainActivity") {
            idleFor(500)
            next = shadowOf(splash).nextStartedActivity
            next != null
        }
        val main = launch(MainActivity::class.java, next)
        waitUntil("the home screen") { main.supportFragmentManager.fragments.isNotEmpty() }
        return main
    }

    /** Every text shown in the view tree. */
    fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenTexts(a: Activity) = texts(a.window.decorView)

    /** A loopback address nothing listens on: the connection is refused. */
    fun nowhere() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"

    /** Points the app at a port that holds the calls made to it until they are released or dropped. */
    fun holdCalls() = HeldCalls().also { System.setProperty("webapi.baseUrl", it.url) }

    class HeldCalls {
        private val port = ServerSocket(0)
        private val held = LinkedBlockingQueue<Socket>()
        val url = "http://127.0.0.1:${port.localPort}/"

        init { thread(isDaemon = true) { runCatching { while (true) held.add(port.accept()) } } }

        /** Passes the [calls] held calls on to the back end; later calls find no server. */
        fun release(calls: Int = 1) {
            val end = System.currentTimeMillis() + 5000
            while (held.size < calls && System.currentTimeMillis() < end) Thread.sleep(10)
            port.close()
            val to = URI(AppTest.url)
            generateSequence { held.poll() }.forEach { c ->
                val s = Socket(to.host, to.port)
                thread(isDaemon = true) { runCatching { c.getInputStream().copyTo(s.getOutputStream()) } }
                thread(isDaemon = true) { runCatching { s.getInputStream().copyTo(c.getOutputStream()) } }
            }
        }

        /** Drops the held calls, as a lost connection does; later calls find no server. */
        fun drop() {
            port.close()
            generateSequence { held.poll() }.forEach { it.close() }
        }
    }
}
