/*
 * Covers three password flows against the in-process backend: resetting a forgotten login password
 * from the login screen, changing it from account safety, and setting the pay password with an SMS
 * code. Each test checks the screens' toasts and the MD5-16 digest the server then holds. It also
 * checks which screen opens next or whether the screen finishes.
 */
package com.example.xiezang.account

import com.example.xiezang.AppTest
import com.example.xiezang.R
import com.example.xiezang.activity.AccountSafeActivity
import com.example.xiezang.activity.EditPasswordActivity
import com.example.xiezang.activity.ForgetPasswordActivity
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.activity.LoginActivity
import com.example.xiezang.activity.SetPayPasswordActivity
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.StorageAppInfoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PasswordTest : AppTest() {

    @Test
    fun forgottenPasswordIsResetAndLoginGetsThePhoneBack() {
        val phone = newPhone()
        signIn(phone, "old111")
        StorageAppInfoUtil.clearKey(app)
        val login = start(LoginActivity::class.java)
        // A password typed before leaving, which the login screen must clear when the reset result
        // comes back.
        login.type(R.id.et_password, "old111")
        login.click(R.id.tv_forget)
        val forget = next(login, ForgetPasswordActivity::class.java)
        forget.click(R.id.tv_send)
        assertEquals("手机号不能为空", toast())
        forget.type(R.id.et_phone, phone)
        forget.click(R.id.tv_send)
        toasted("验证码已发送")
        forget.type(R.id.et_code, server.lastCode(phone)!!)
        forget.type(R.id.et_password, "new222")
        forget.click(R.id.save_tv)
        finished(forget)
        assertEquals("设置成功", toast())
        assertEquals(Md5.getMD516("new222"), server.user(phone)!!.pwd)

        // returnTo hands the finished screen's result to login. The login screen then shows the
        // reset phone with an emptied password field.
        returnTo(login, forget)
        assertEquals(phone, login.text(R.id.et_phone))
        assertEquals("", login.text(R.id.et_password))
        login.type(R.id.et_password, "new222")
        login.agree()
        login.click(R.id.tv_login)
        started(login)
        next(login, HomeActivity::class.java)
    }

    @Test
    fun changesLoginPasswordFromAccountSafetyAndGoesToLogin() {
        val phone = newPhone()
        signIn(phone, "abc123")
        val safe = start(AccountSafeActivity::class.java)
        safe.click(R.id.tv_login_password)
        val edit = next(safe, EditPasswordActivity::class.java)
        edit.type(R.id.et_old_password, "abc123")
        edit.type(R.id.et_new_password, "xyz789")
        edit.type(R.id.et_again_password, "xyz788")
        edit.click(R.id.btn_confirm)
        assertEquals("两次输入的密码不一致", toast())
        Thread.sleep(650) // the button takes one tap per 600 ms
        edit.type(R.id.et_again_password, "xyz789")
        edit.click(R.id.btn_confirm)
        started(edit)
        // Changing the login password ends the session: the screen opens login and the stored uid
        // is gone.
        next(edit, LoginActivity::class.java)
        assertEquals("修改成功", toast())
        assertEquals(Md5.getMD516("xyz789"), server.user(phone)!!.pwd)
        assertNull(StorageAppInfoUtil.getInfo("uid", app))
    }

    @Test
    fun setsPayPasswordWithACodeSentToTheUsersPhone() {
        val phone = newPhone()
        signIn(phone)
        val safe = start(AccountSafeActivity::class.java)
        safe.click(R.id.tv_operate_password)
        val pay = next(safe, SetPayPasswordActivity::class.java)
        // The screen shows the phone that signIn stored as u_sj, with no typing needed.
        assertEquals(phone, pay.text(R.id.phone_edit_text))
        pay.click(R.id.tv_send)
        toasted("验证码已发送")
        // a resend during the countdown restarts it from 60, at the same pace
        pay.click(R.id.tv_send)
        toasted("验证码已发送")
        // At least 56 means one countdown running at the normal pace; a second timer alongside
        // would show less.
        assertTrue(countdownAfter3500ms(pay, R.id.tv_send) >= 56)
        pay.type(R.id.code_edit_tv, server.lastCode(phone)!!)
        pay.type(R.id.pwd_edit_tv, "246810")
        pay.type(R.id.pwd_edit_tv1, "246811")
        pay.click(R.id.save_tv)
        assertEquals("两次输入的密码不一致", toast())
        pay.type(R.id.pwd_edit_tv1, "246810")
        pay.click(R.id.save_tv)
        finished(pay)
        assertEquals("设置成功", toast())
        assertEquals(Md5.getMD516("246810"), server.user(phone)!!.payPwd)
        // flag_pwd becomes 1 locally, as signIn would store for a user who has a pay password.
        assertEquals("1", StorageAppInfoUtil.getInfo("flag_pwd", app))
    }
}
