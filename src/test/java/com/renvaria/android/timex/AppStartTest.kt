package com.renvaria.android.timex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start (README): the manifest's application, then its launcher activity; the splash timer
 * runs, the next screen is printed, and a screenshot of the screen shown is written to
 * target/screenshots/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    @Test
    fun startsAtTheLauncherAndMovesOn() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is GenericBandApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(
            Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val next = shadowOf(app).nextStartedActivity!!
        println("Launcher: ${splash.javaClass.name}; next screen: ${next.component!!.className}")
        // The next screen is drawn once it is in the build; until then the splash is.
        val shown = try {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                .setup().get()
        } catch (e: ClassNotFoundException) {
            println("${next.component!!.className} is not in the build yet: screenshot of the splash")
            splash
        }
        shadowOf(Looper.getMainLooper()).idle()
        // A screen that hands over at once (the sign-in stand-in opens the country chooser) is followed.
        @Suppress("UNCHECKED_CAST")
        val top = shadowOf(app).nextStartedActivity?.component?.let {
            println("which opens: ${it.className}")
            Robolectric.buildActivity(Class.forName(it.className) as Class<Activity>).setup().get()
        } ?: shown
        shadowOf(Looper.getMainLooper()).idle()
        val decor = top.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screenshots/app-start.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
