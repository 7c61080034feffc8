/*
 * Registers a new phone from a signed-out login screen. An empty phone is refused, a code is sent
 * and its countdown starts. With a password, the recorded code and the ticked box,
 * RegisterActivity finishes with RESULT_OK. The server then holds the password's MD5-16 digest.
 * Given the result, login shows the new phone with an empty password field.
 */
package com.example.xiezang.account

import android.app.Activity
import com.example.xiezang.AppTest
import com.example.xiezang.R
import com.example.xiezang.activity.LoginActivity
import com.example.xiezang.activity.RegisterActivity
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.StorageAppInfoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RegisterTest : AppTest() {

    @Test
    fun registersWithSmsCodeAndReturnsToLoginWithThePhone() {
        StorageAppInfoUtil.clearKey(app)
        val login = start(LoginActivity::class.java)
        login.click(R.id.tv_register)
        val register = next(login, RegisterActivity::class.java)
        register.click(R.id.tv_code)
        assertEquals("手机号码不能为空", toast())
        val phone = newPhone()
        register.type(R.id.et_phone, phone)
        register.click(R.id.tv_code)
        toasted("验证码已发送")
        // Any countdown value will do here; only its start is checked.
        waitFor("the countdown") { register.text(R.id.tv_code).endsWith("秒后可重发") }
        register.type(R.id.et_password, "pw2024")
        register.type(R.id.et_code, server.lastCode(phone)!!)
        register.agree()
        register.click(R.id.tv_login)
        finished(register)
        assertEquals("注册成功", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        assertEquals(Md5.getMD516("pw2024"), server.user(phone)!!.pwd)

        returnTo(login, register)
        assertEquals(phone, login.text(R.id.et_phone))
        assertTrue(login.text(R.id.et_password).isEmpty())
    }
}
