package com.example.xiezang.account

import android.widget.CheckBox
import com.example.xiezang.AppTest
import com.example.xiezang.R
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.activity.LoginActivity
import com.example.xiezang.myUtils.StorageAppInfoUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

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
        waitFor("home") { shadowOf(login).peekNextStartedActivity() != null }
        next(login, HomeActivity::class.java)
        assertEquals("${user.id}", StorageAppInfoUtil.getInfo("uid", app))
        assertEquals(server.user(phone)!!.token, StorageAppInfoUtil.getInfo("token", app))
    }
}
