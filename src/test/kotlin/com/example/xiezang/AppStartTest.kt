/*
 * Runs the app's cold start from its launcher intent. With the first-start flag stored as true,
 * LaunchActivity shows an agreement dialog after its delay. Accepting it opens LoginActivity and
 * finishes the launch screen, and a second start opens login without the dialog. Declining calls
 * System.exit, which ExitTrap turns into an Exit exception holding the status, and the flag stays
 * set. The security manager is installed only around the decline click and set back to null in
 * finally.
 */
package com.example.xiezang

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.example.xiezang.activity.LaunchActivity
import com.example.xiezang.activity.LoginActivity
import com.example.xiezang.myUtils.MySharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.security.Permission
import java.util.concurrent.TimeUnit

class AppStartTest : AppTest() {

    @Test
    fun firstStartShowsAgreementAfterSplashAndAgreeingOpensLogin() {
        // Overrides the false that AppTest stores before each test, so the launch screen takes its
        // first-start path.
        MySharedPreferences.SharedPreferencesUtil.getInstance(app)!!.saveData("is_first_start", true)
        assertTrue(app is MyApplication)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LaunchActivity::class.java.name, launcher.component!!.className)

        val launch = Robolectric.buildActivity(LaunchActivity::class.java, Intent(launcher)).setup().get()
        // 2100 ms moves the looper clock past the launch screen's delayed step, so the dialog is
        // up before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS)

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.dialog_ys).text.contains("《隐私政策》"))
        // Going by the assertions below, this button accepts the agreement: LoginActivity starts
        // and the launch screen finishes.
        dialog.findViewById<TextView>(R.id.bt_cancelPlan).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(launch).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(launch.isFinishing)

        // the next start goes to login without asking again
        val dialogs = ShadowDialog.getShownDialogs().size
        val again = Robolectric.buildActivity(LaunchActivity::class.java, Intent(launcher)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS)
        // An unchanged count of shown dialogs shows that the second start asked nothing.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertEquals(LoginActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    /**
     * Carries the exit status out of checkExit, so the test can assert on it.
     */
    private class Exit(val status: Int) : SecurityException()

    /** Stops System.exit from ending the test JVM: the call throws Exit instead. */
    private class ExitTrap : SecurityManager() {
        /**
         * Allows every other permission check, so installing this manager blocks nothing but exit.
         */
        override fun checkPermission(perm: Permission) {}
        override fun checkExit(status: Int) = throw Exit(status)
    }

    @Test
    fun decliningTheAgreementEndsTheAppAndKeepsAsking() {
        val prefs = MySharedPreferences.SharedPreferencesUtil.getInstance(app)!!
        prefs.saveData("is_first_start", true)
        val launch = start(LaunchActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS)

        val decline = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bt_suspendCancel)
        System.setSecurityManager(ExitTrap())
        // null means the click returned without exiting. Otherwise this holds the status passed to
        // System.exit, which is expected to be 0.
        val exit = try {
            decline.performClick()
            null
        } catch (e: Exit) {
            e.status
        } finally {
            System.setSecurityManager(null)
        }
        assertEquals(0, exit)
        assertNull(shadowOf(launch).nextStartedActivity)
        // Declining must leave the flag set, so the next start asks again.
        assertEquals(true, prefs.getData("is_first_start", true))
    }
}
