/*
 * Drives three settings flows against the in-process backend: a three-step phone change, a
 * real-name check and logout. The phone change verifies the old number with a code before the new
 * number can get one. It ends at login with the stored uid cleared, while the server's user
 * carries the new phone. The real-name check ends with realAuth stored as 1, and Settings then
 * opens AuthFinalActivity with the ID masked. Logout opens login with FLAG_ACTIVITY_CLEAR_TASK and
 * clears uid, token and u_sj.
 */
package com.example.xiezang.account

import android.content.Intent
import com.example.xiezang.AppTest
import com.example.xiezang.R
import com.example.xiezang.activity.AuthActivity
import com.example.xiezang.activity.AuthFinalActivity
import com.example.xiezang.activity.EditPhoneFinalActivity
import com.example.xiezang.activity.EditPhoneFirstActivity
import com.example.xiezang.activity.EditPhoneSecondActivity
import com.example.xiezang.activity.LoginActivity
import com.example.xiezang.activity.SettingActivity
import com.example.xiezang.myUtils.StorageAppInfoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : AppTest() {

    @Test
    fun changesPhoneFromTheSettingsPhoneRowAndEndsAtLogin() {
        val old = newPhone()
        val user = signIn(old)
        val settings = start(SettingActivity::class.java)
        waitFor("the phone") { settings.text(R.id.tv_phone) == old }
        settings.click(R.id.tv_phone)
        val first = next(settings, EditPhoneFirstActivity::class.java)
        assertEquals(old, first.text(R.id.tv_phone))
        first.click(R.id.btn_next)
        val second = next(first, EditPhoneSecondActivity::class.java)
        second.click(R.id.tv_send)
        toasted("验证码已发送")
        second.type(R.id.code_edit_tv, server.lastCode(old)!!)
        second.click(R.id.save_tv)
        started(second)
        val final = next(second, EditPhoneFinalActivity::class.java)
        val new = newPhone()
        // Dropping the first digit leaves 10 digits, which the final step refuses at once, before
        // any request.
        final.type(R.id.phone_edit_text, new.drop(1))
        final.click(R.id.tv_send)
        assertEquals("请输入正确的手机号码", toast())
        final.type(R.id.phone_edit_text, new)
        final.click(R.id.tv_send)
        toasted("验证码已发送")
        final.type(R.id.code_edit_tv, server.lastCode(new)!!)
        final.click(R.id.save_tv)
        started(final)
        next(final, LoginActivity::class.java)
        assertEquals("修改成功", toast())
        // Read under the store's lock, which the backend also holds while it works on its records.
        assertEquals(new, synchronized(server.store) { user.phone })
        assertNull(StorageAppInfoUtil.getInfo("uid", app))
    }

    @Test
    fun realNameCheckFromSettingsThenSettingsShowsTheCheckedIdentity() {
        val phone = newPhone()
        val user = signIn(phone)
        val settings = start(SettingActivity::class.java)
        waitFor("unchecked") { settings.text(R.id.tv_auth) == "未认证" }
        settings.click(R.id.ll_auth)
        val auth = next(settings, AuthActivity::class.java)
        assertEquals("短信接收手机号:$phone", auth.text(R.id.tv_phone))
        auth.click(R.id.tv_send)
        assertEquals("姓名不能为空", toast())
        // The last seven digits vary with nanoTime, so each run uses a different number.
        val id = "1101051990%07dX".format(System.nanoTime() % 10_000_000)
        auth.type(R.id.et_name, "Zhang")
        auth.type(R.id.et_id_card, id)
        // two quick taps, both answered before the countdown starts, run one countdown
        whileBackendWaits {
            auth.click(R.id.tv_send)
            auth.click(R.id.tv_send)
        }
        toasted("验证码已发送")
        assertTrue(countdownAfter3500ms(auth, R.id.tv_send) >= 56)
        auth.type(R.id.et_bank_number, "6222020200112233445")
        auth.type(R.id.et_bank_phone, phone)
        auth.type(R.id.et_code, server.lastCode(phone)!!)
        auth.click(R.id.btn_confirm)
        // Only confirm checks the name's form, so the name typed first passed the send but is
        // refused here.
        assertEquals("请输入正确的姓名", toast())
        auth.type(R.id.et_name, "张三")
        auth.click(R.id.btn_confirm)
        finished(auth)
        assertEquals("认证成功", toast())
        assertEquals("1", StorageAppInfoUtil.getInfo("realAuth", app))
        synchronized(server.store) { assertEquals("张三" to id, user.realName to user.idCard) }

        val again = start(SettingActivity::class.java)
        waitFor("checked") { again.text(R.id.tv_auth) == "已认证" }
        again.click(R.id.ll_auth)
        val checked = next(again, AuthFinalActivity::class.java)
        waitFor("the identity") { checked.text(R.id.tv_name) == "张三" }
        // The masked form keeps the first 3 and last 4 characters with 11 stars between, 18
        // characters for this ID.
        assertEquals(id.take(3) + "*".repeat(11) + id.takeLast(4), checked.text(R.id.tv_id_card))
    }

    @Test
    fun logsOutFromSettingsClearingTheStoredUser() {
        signIn()
        val settings = start(SettingActivity::class.java)
        settings.click(R.id.btn_exit)
        val login = next(settings, LoginActivity::class.java)
        // The login intent must clear the task, so back cannot return to the signed-out settings
        // screen.
        assertTrue(login.intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        for (key in listOf("uid", "token", "u_sj")) assertNull(StorageAppInfoUtil.getInfo(key, app))
    }
}
