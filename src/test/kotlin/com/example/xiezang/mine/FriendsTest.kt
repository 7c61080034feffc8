/*
 * Tests the invite-friends flow against the stub server: the task list, claiming a met task with
 * its reward dialog, refusal of unmet or already claimed tasks, the invitee list with its search,
 * and the QR code on the share image. Each test seeds server.store under its lock, starts the
 * screen, polls the UI with waitFor until the backend has answered, then checks both the views and
 * the store. inviter registers one user with two invitees, so the first task (one friend) is met
 * and the second (three friends) is not.
 */
package com.example.xiezang.mine

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.example.xiezang.R
import com.example.xiezang.activity.FriendActivity
import com.example.xiezang.activity.FriendListActivity
import com.example.xiezang.activity.ShareImageActivity
import com.example.xiezang.stubserver.User
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FriendsTest : MineBase() {

    /** A signed-in user with two invitees, the first of them verified. */
    private fun inviter(): Pair<User, List<User>> {
        val phone = newPhone()
        // Registration holds the store lock because the server thread reads the same store. The
        // inviter is passed as the third argument so both new users count as its team, and only
        // the first gets an idCard, which is what the list later shows as verified.
        val team = synchronized(server.store) {
            val u = server.store.register(phone, "x", null)
            listOf(server.store.register(newPhone(), "x", u).apply { idCard = "110101199001011234" }, server.store.register(newPhone(), "x", u))
        }
        return signIn(phone) to team
    }

    /**
     * Taps the button of the i-th task row: index 0 is the one-friend task, index 1 the
     * three-friend task.
     */
    private fun claim(friends: FriendActivity, i: Int) =
        row(friends.findViewById(R.id.recycler), i).findViewById<View>(R.id.btn).performClick()

    @Test
    fun inviteFriendsShowsTheTasksClaimsAMetOneAndListsTheInvitees() {
        val (user, team) = inviter()
        val friends = start(FriendActivity::class.java)
        val tasks = friends.findViewById<RecyclerView>(R.id.recycler)
        // Waiting on both the row count and tv_people ensures the tasks and the invitee count have
        // both arrived; with two invitees only the first task reads as claimable.
        waitFor("the tasks") { count(tasks) == 2 && friends.text(R.id.tv_people) == "2" }
        assertEquals(listOf("邀请1位好友", "邀请3位好友"), tasks.texts(R.id.tv_title))
        assertEquals(listOf("立即领取", "未达标"), tasks.texts(R.id.tv_ll))
        assertEquals("我的推荐人：", friends.text(R.id.tv_a))
        // Boxes owned before the claim, so the check after it can prove that exactly one box was
        // added.
        val boxes = synchronized(server.store) { server.store.boxes.values.count { it.owner == user.id } }
        claim(friends, 0)
        waitFor("the reward") { friends.supportFragmentManager.findFragmentByTag("fragmentDialog") != null }
        assertEquals("潮汐盲盒x1", friends.supportFragmentManager.findFragmentByTag("fragmentDialog")!!.requireView().text(R.id.tv_name))
        synchronized(server.store) {
            assertTrue("1" in user.drawnTasks)
            assertEquals(boxes + 1, server.store.boxes.values.count { it.owner == user.id })
        }
        // After the claim the list reloads: the first task turns to claimed and the second stays
        // unmet.
        waitFor("the claimed task") { count(tasks) == 2 && tasks.texts(R.id.tv_ll) == listOf("已领取", "未达标") }

        friends.click(R.id.friend_right)
        val list = next(friends, FriendListActivity::class.java)
        val people = list.findViewById<RecyclerView>(R.id.recycler)
        waitFor("the invitees") { count(people) == 2 }
        assertEquals("- 总人数：2人 -", list.text(R.id.tv_people_all))
        assertEquals("- 实名人数：1人 -", list.text(R.id.tv_auth_all))
        // The list shows the invitees in reverse registration order, and the second-registered one
        // has no idCard, so it leads as unverified.
        assertEquals(team.reversed().map { it.account }, people.texts(R.id.tv_name))
        assertEquals(listOf("未认证", "已认证"), people.texts(R.id.tv_auth))
        // Searching by the first invitee's account narrows the list to that single row.
        list.type(R.id.et_search, team[0].account)
        list.click(R.id.btn_search)
        waitFor("the search") { count(people) == 1 }
        assertEquals(listOf(team[0].account), people.texts(R.id.tv_name))
    }

    @Test
    fun aTaskStillShownWhileAPullReloadsCanBeClaimed() {
        val (user, _) = inviter()
        val friends = start(FriendActivity::class.java)
        waitFor("the tasks") { count(friends.findViewById(R.id.recycler)) == 2 }
        // The pull starts a reload that the backend holds back, so the claim is tapped on a row of
        // the old list while the new one is pending; the claim must still reach the server.
        whileBackendWaits {
            friends.findViewById<SmartRefreshLayout>(R.id.refreshLayout).pull()
            claim(friends, 0)
        }
        waitFor("the reward") { friends.supportFragmentManager.findFragmentByTag("fragmentDialog") != null }
        synchronized(server.store) { assertTrue("1" in user.drawnTasks) }
    }

    @Test
    fun aTaskNotMetOrAlreadyClaimedIsRefused() {
        val (user, _) = inviter()
        val friends = start(FriendActivity::class.java)
        waitFor("the tasks") { count(friends.findViewById(R.id.recycler)) == 2 }
        // Row 1 needs three friends but the user has two, so the server refuses it.
        claim(friends, 1)
        waitFor("the refusal") { toast() == "未达到领取条件" }
        // Marking task 1 as drawn directly in the store makes the row still shown as claimable
        // come back refused as already claimed.
        synchronized(server.store) { user.drawnTasks += "1" }
        claim(friends, 0)
        waitFor("the refusal") { toast() == "奖励已领取" }
        // Neither refused claim adds anything: drawnTasks holds only the entry set by hand.
        synchronized(server.store) { assertEquals(setOf("1"), user.drawnTasks) }
    }

    @Test
    fun theShareImageCarriesTheInviteUrlAsAQrCodeAndIsSavedOrShared() {
        val user = signIn()
        val share = start(ShareImageActivity::class.java)
        val code = share.findViewById<ImageView>(R.id.iv_code)
        waitFor("the QR code") { code.drawable != null }
        val bmp = (code.drawable as BitmapDrawable).bitmap
        // The bitmap is copied into an ARGB array for ZXing; PURE_BARCODE tells the reader the
        // image holds only the code, so no search for a code inside a larger picture is needed.
        val pixels = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
        // The code carries the register page with the user's account as the invite code.
        assertEquals(server.baseUrl + "Agreement/Register.html?code=" + user.account, text)
        // Saving needs storage permission granted first; the share button reports failure in this
        // environment.
        grantStorage()
        share.click(R.id.tv_save)
        assertEquals("保存成功！", toast())
        share.click(R.id.tv_wechat)
        assertEquals("分享失败", toast())
    }
}
