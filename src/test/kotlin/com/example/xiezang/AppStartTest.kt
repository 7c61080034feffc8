package com.example.xiezang

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.example.xiezang.activity.LaunchActivity
import com.example.xiezang.activity.LoginActivity
import com.example.xiezang.myUtils.MySharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

class AppStartTest : AppTest() {

    @Test
    fun firstStartShowsAgreementAfterSplashAndAgreeingOpensLogin() {
        MySharedPreferences.SharedPreferencesUtil.getInstance(app)!!.saveData("is_first_start", true)
        assertTrue(app is MyApplication)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LaunchActivity::class.java.name, launcher.component!!.className)

        val launch = Robolectric.buildActivity(LaunchActivity::class.java, Intent(launcher)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS)

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.dialog_ys).text.contains("《隐私政策》"))
        dialog.findViewById<TextView>(R.id.bt_cancelPlan).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(launch).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(launch.isFinishing)
    }
}
