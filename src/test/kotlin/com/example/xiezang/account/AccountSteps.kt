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

/**
 * The seconds that the send button [id] shows 3.5 s after its countdown began: one timer ticks at
 * 0, 1, 2 and 3 s, and a tick that a replaced timer had already posted may land too, so 56 or
 * more; a second timer running alongside takes the count to about 53.
 */
fun AppTest.countdownAfter3500ms(screen: Activity, id: Int): Int {
    val end = System.currentTimeMillis() + 3500
    waitFor("3.5 s of countdown") { System.currentTimeMillis() > end }
    return screen.text(id).removeSuffix("秒后可重发").toInt()
}

/** Hands [screen]'s result back to [caller], which started it for a result. */
fun returnTo(caller: Activity, screen: Activity) {
    shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Ticks the agreement box of the login and register screens. */
fun Activity.agree() {
    findViewById<CheckBox>(R.id.checkbox).isChecked = true
}
