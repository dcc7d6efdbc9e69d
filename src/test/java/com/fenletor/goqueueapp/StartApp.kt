package com.fenletor.goqueueapp

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command of the README: `mvn -B test -Dtest=StartApp`. Starts the stand-in back end on
 * loopback, runs the app from SplashActivity to MainActivity's home tab as a user starts it, prints
 * the texts on the screen and writes target/screenshots/home.png. The normal `mvn -B test` does not
 * run it (its name does not end in Test).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : AppTest() {

    @Test
    fun start() {
        println("Stand-in back end at $url")
        val main = startApp()
        waitUntil("the server's news on home") { screenTexts(main).contains("Mid-autumn gift boxes") }
        repeat(30) { idleFor(100); Thread.sleep(50) }   // lets the pictures arrive from the server
        println("Texts on the screen:")
        screenTexts(main).forEach { println("  $it") }
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/home.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
