package com.example.xiezang.account

import android.app.Activity
import android.os.Looper
import android.widget.CheckBox
import com.example.xiezang.AppTest
import com.example.xiezang.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Waits for the toast [text], then forgets it so the same text can be awaited again. */
fun AppTest.toasted(text: String) {
    waitFor("toast $text") { toast() == text }
    ShadowToast.reset()
}

fun AppTest.started(from: Activity) = waitFor("a screen started") { shadowOf(from).peekNextStartedActivity() != null }

fun AppTest.finished(screen: Activity) = waitFor("${screen.javaClass.simpleName} finished") { screen.isFinishing }

/** Hands [screen]'s result back to [caller], which started it for a result. */
fun returnTo(caller: Activity, screen: Activity) {
    shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Ticks the agreement box of the login and register screens. */
fun Activity.agree() {
    findViewById<CheckBox>(R.id.checkbox).isChecked = true
}
