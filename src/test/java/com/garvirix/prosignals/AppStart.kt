/*
 * Drives the app from its launcher entry the way a device would and prints the final screen as
 * text. The loop in start builds each activity from the intent the previous one started and drains
 * the main looper so that startActivity calls posted during creation are recorded. It then takes
 * the next started intent, and it ends when no screen started another. print then walks the last
 * activity's view tree depth first, indenting two spaces per level.
 */
package com.garvirix.prosignals

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * README's start command (`mvn -q test -Dtest=AppStart`): starts the launcher activity as the
 * platform would, follows the screens it opens, and prints what the last one shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            // An explicit intent names its class, and an implicit one is resolved through the
            // package manager; the !! throws if no activity matches.
            val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).create()
            // As on a device, an activity that finishes in onCreate is not started or resumed.
            if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
            ShadowLooper.idleMainLooper()
            activity = controller.get()
            println("started ${activity.javaClass.simpleName}")
            // Intents started through the activity are checked before those started through the
            // application. Getting null from both ends the loop, which leaves activity at the last
            // screen built.
            intent = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        }
        println("The screen shows (${activity!!.javaClass.simpleName}):")
        print(activity.window.decorView, 0)
    }

    private fun print(view: View, depth: Int) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.visibility != View.VISIBLE) return
        // An id with no resource entry makes the lookup throw, so such a view prints without a
        // #name.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        if (id != null || text != null) {
            println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
