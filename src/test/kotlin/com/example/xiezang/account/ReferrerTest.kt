/*
 * Binds a referrer from the invite screen. The bind screen refuses an empty phone and the user's
 * own phone, shows the account found for another phone, and on confirm finishes with result code
 * 100. The server's upId then holds the referrer's id. Once the result is handed back, the invite
 * screen shows the referrer's name.
 */
package com.example.xiezang.account

import android.view.View
import com.example.xiezang.AppTest
import com.example.xiezang.R
import com.example.xiezang.activity.BindPeopleActivity
import com.example.xiezang.activity.FriendActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ReferrerTest : AppTest() {

    @Test
    fun bindsAReferrerFoundByPhoneFromTheInviteScreen() {
        val referrer = signIn()
        val phone = newPhone()
        val me = signIn(phone)
        val friend = start(FriendActivity::class.java)
        // Nothing after the label means the signed-in user has no referrer yet.
        waitFor("no referrer") { friend.text(R.id.tv_a) == "我的推荐人：" }
        friend.click(R.id.tv_b)
        val bind = next(friend, BindPeopleActivity::class.java)
        bind.click(R.id.tv_search)
        assertEquals("手机号码不能为空", toast())
        bind.type(R.id.et_search, phone)
        bind.click(R.id.tv_search)
        toasted("不能绑定自己")
        // A refused search leaves the result row hidden.
        assertEquals(View.GONE, bind.findViewById<View>(R.id.ll_people).visibility)
        bind.type(R.id.et_search, referrer.phone)
        bind.click(R.id.tv_search)
        waitFor("the referrer") { bind.findViewById<View>(R.id.ll_people).visibility == View.VISIBLE }
        assertEquals(referrer.name, bind.text(R.id.tv_product_name))
        bind.click(R.id.btn_confirm)
        finished(bind)
        assertEquals("绑定成功", toast())
        assertEquals(100, shadowOf(bind).resultCode)
        assertEquals(referrer.id, synchronized(server.store) { me.upId })

        returnTo(friend, bind)
        waitFor("the referrer's name") { friend.text(R.id.tv_a) == "我的推荐人：" + referrer.name }
    }
}
