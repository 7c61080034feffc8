/*
 * Tests LoginActivity against the in-process backend: password login, its input checks in the
 * order they fire, SMS-code login on the second tab, and LaunchActivity's check of a stored
 * session. Each test registers the user with signIn and then clears the stored keys, so the screen
 * starts signed out while the server still knows the account. Success is judged by the next
 * started activity and by the uid and token the screen stores.
 */
package com.example.xiezang.account

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import com.example.xiezang.AppTest
import com.example.xiezang.R
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.activity.LaunchActivity
import com.example.xiezang.activity.LoginActivity
import com.example.xiezang.myUtils.StorageAppInfoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

class LoginTest : AppTest() {

    @Test
    fun logsInWithPhoneAndPasswordAndLandsOnHome() {
        val phone = newPhone()
        val user = signIn(phone, "abc123")
        StorageAppInfoUtil.clearKey(app)
        val login = start(LoginActivity::class.java)
        login.type(R.id.et_phone, phone)
        login.type(R.id.et_password, "abc123")
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.click(R.id.tv_login)
        // The login answer arrives on OkHttp's threads, so the test polls until a start has been
        // recorded before taking it with next.
        waitFor("home") { shadowOf(login).peekNextStartedActivity() != null }
        next(login, HomeActivity::class.java)
        assertEquals("${user.id}", StorageAppInfoUtil.getInfo("uid", app))
        assertEquals(server.user(phone)!!.token, StorageAppInfoUtil.getInfo("token", app))
    }

    @Test
    fun passwordLoginRefusesEmptyOrShortPhoneUntickedBoxEmptyAndWrongPassword() {
        val phone = newPhone()
        signIn(phone, "abc123")
        StorageAppInfoUtil.clearKey(app)
        val login = start(LoginActivity::class.java)
        // Each tap checks one rule, in the order the screen applies them. The rules are an empty
        // phone, a phone that is not 11 digits (drop(1) leaves 10), an unticked box, an empty
        // password, and then a wrong password that only the server rejects.
        login.click(R.id.tv_login)
        assertEquals("手机号码不能为空", toast())
        login.type(R.id.et_phone, phone.drop(1))
        login.click(R.id.tv_login)
        assertEquals("请输入11位手机号码", toast())
        login.type(R.id.et_phone, phone)
        login.click(R.id.tv_login)
        assertEquals("请勾选示例平台注册协议", toast())
        login.agree()
        login.click(R.id.tv_login)
        assertEquals("请输入密码", toast())
        login.type(R.id.et_password, "abc124")
        login.click(R.id.tv_login)
        // toasted waits for this toast, because it comes back from the server rather than from a
        // local check.
        toasted("账号或密码错误")
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertNull(StorageAppInfoUtil.getInfo("uid", app))
    }

    @Test
    fun logsInWithSmsCodeOnTheCodeTab() {
        val phone = newPhone()
        val user = signIn(phone)
        StorageAppInfoUtil.clearKey(app)
        val login = start(LoginActivity::class.java)
        // The type switch turns the screen to code login. Its label then offers password login,
        // the code row shows and the password field becomes INVISIBLE.
        login.click(R.id.tv_type)
        assertEquals("密码登录", login.text(R.id.tv_type))
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.ll_code).visibility)
        assertEquals(View.INVISIBLE, login.findViewById<View>(R.id.et_password).visibility)
        login.click(R.id.tv_code)
        assertEquals("手机号码不能为空", toast())
        login.type(R.id.et_phone, phone)
        login.click(R.id.tv_code)
        toasted("验证码已发送")
        // After a successful send the button's label becomes the countdown, which first reads 59
        // seconds.
        waitFor("the countdown") { login.text(R.id.tv_code) == "59秒后可重发" }
        login.agree()
        login.type(R.id.et_code, "12345")
        login.click(R.id.tv_login)
        toasted("验证码错误或已过期")
        // lastCode reads the code the backend recorded for this phone.
        login.type(R.id.et_code, server.lastCode(phone)!!)
        login.click(R.id.tv_login)
        started(login)
        next(login, HomeActivity::class.java)
        assertEquals("${user.id}", StorageAppInfoUtil.getInfo("uid", app))
        assertEquals(server.user(phone)!!.token, StorageAppInfoUtil.getInfo("token", app))
    }

    @Test
    fun storedSessionOpensHomeUntilTheServerDropsItsTokenOrFails() {
        val user = signIn()
        // A stale local name, which the first launch must replace with the server's name.
        StorageAppInfoUtil.putInfo(app, "u_name", "旧名字")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Builds LaunchActivity from the launcher intent, runs past its 2100 ms wait, then waits
        // until it has started a screen, since the session check is a network round trip.
        fun launch() = Robolectric.buildActivity(LaunchActivity::class.java, Intent(launcher)).setup().get().also {
            shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS)
            started(it)
        }
        val first = launch()
        assertEquals(HomeActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertEquals(user.name, StorageAppInfoUtil.getInfo("u_name", app))

        // A new server-side token makes the stored one unknown, so the second launch goes to login
        // with the expired-session toast.
        synchronized(server.store) { user.token = server.store.newToken() }
        val second = launch()
        assertEquals(LoginActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        assertEquals("登录信息过期，请重新登录", toast())
        assertTrue(second.isFinishing)

        // signIn stores a current token again, so the third launch goes to login only because
        // GetUserInfo is made to fail. AppTest clears failing after each test.
        signIn(user.phone)
        server.failing += "LoginRegist/GetUserInfo"
        val third = launch()
        assertEquals(LoginActivity::class.java.name, shadowOf(third).nextStartedActivity.component!!.className)
        assertTrue(third.isFinishing)
    }
}
