/*
 * Tests the mine tab and the settings screen: showing and storing the profile, verified and
 * unverified states, copying the chain address, the screen each entry starts, avatar picking with
 * compression and upload, renaming, the push switch and refused input. Each test edits the
 * signed-in user in server.store under its lock before opening a screen, then taps and polls with
 * waitFor. pick stands in for the image picker by answering its request with a single ImageItem
 * for a file.
 */
package com.example.xiezang.mine

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import com.example.xiezang.MainActivity
import com.example.xiezang.R
import com.example.xiezang.activity.AboutUsActivity
import com.example.xiezang.activity.AccountSafeActivity
import com.example.xiezang.activity.CardManagerActivity
import com.example.xiezang.activity.FriendActivity
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.activity.MyAirdropActivity
import com.example.xiezang.activity.MyOrderActivity
import com.example.xiezang.activity.NoticeActivity
import com.example.xiezang.activity.RealCardActivity
import com.example.xiezang.activity.ServiceActivity
import com.example.xiezang.activity.SettingActivity
import com.example.xiezang.activity.ShareImageActivity
import com.example.xiezang.activity.SynthesisActivity
import com.example.xiezang.activity.TransferManagerActivity
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.stubserver.Png
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import java.io.File

class UserCentreTest : MineBase() {

    @Test
    fun theProfileArrivingAfterTheUserLeftIsStillStored() {
        val user = signIn()
        synchronized(server.store) { user.name = "蟹老板" }
        val home = start(HomeActivity::class.java)
        settle()
        // The tab's profile request is held back while home closes, so its answer arrives after
        // the user left; the name must still be written to local storage under u_name.
        whileBackendWaits {
            home.click(R.id.rb_mine)
            close(home)
        }
        settle()
        assertEquals("蟹老板", StorageAppInfoUtil.getInfo("u_name", app))
    }

    @Test
    fun mineTabShowsTheUserCopiesTheChainAddressAndOpensEachEntry() {
        val user = signIn()
        // idCard makes the user verified, and chain supplies the address that is shown and copied.
        synchronized(server.store) { user.name = "蟹老板"; user.idCard = "110101199001011234"; user.chain = "0x12ab34cd" }
        val (home, mine) = mineTab()
        assertEquals("蟹老板", mine.text(R.id.tv_name))
        assertEquals("手机号" + user.phone, mine.text(R.id.tv_phone))
        assertEquals("已认证", mine.text(R.id.tv_auth_show))
        assertEquals("区块链地址：0x12ab34cd", mine.text(R.id.tv_address))
        waitFor("the avatar") { mine.findViewById<ImageView>(R.id.iv_avatar).drawable != null }
        // tap idles the main looper, so the clipboard and the toast are already set when asserted.
        mine.tap(R.id.tv_copy)
        assertEquals("0x12ab34cd", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", toast())
        // Each entry is tapped in turn and must start its screen; Robolectric's
        // nextStartedActivity removes the intent it returns, so each check sees only the latest
        // tap.
        for ((id, screen) in listOf(R.id.mine_order to MyOrderActivity::class.java, R.id.mine_card to CardManagerActivity::class.java,
                R.id.mine_share to FriendActivity::class.java, R.id.tv_share to ShareImageActivity::class.java,
                R.id.mine_give to MyAirdropActivity::class.java, R.id.mine_synthesis to SynthesisActivity::class.java,
                R.id.mine_real to RealCardActivity::class.java, R.id.mine_recording to TransferManagerActivity::class.java,
                R.id.ll_notice to NoticeActivity::class.java, R.id.tv_safe to AccountSafeActivity::class.java,
                R.id.tv_about to AboutUsActivity::class.java, R.id.tv_service to ServiceActivity::class.java,
                R.id.iv_setting to SettingActivity::class.java, R.id.iv_avatar to ImageGridActivity::class.java)) {
            mine.tap(id)
            assertStarted(home, screen)
        }
    }

    @Test
    fun anUnverifiedUserSeesTheBadgeAndNoAddressToCopy() {
        signIn()
        val (_, mine) = mineTab()
        assertEquals("暂未认证", mine.text(R.id.tv_auth_show))
        assertEquals("区块链地址：实名认证之后自动生成", mine.text(R.id.tv_address))
        assertEquals(View.GONE, mine.findViewById<View>(R.id.tv_copy).visibility)
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.tv_auth).visibility)
        // The notice badge shows how many notices the store holds.
        assertEquals("${server.store.notices.size}", mine.text(R.id.tv_notice_num))
    }

    /** The picker hands back one image as Android would deliver its result. */
    private fun pick(from: android.app.Activity, file: File) {
        // The picker must have been started for a result; receiveResult replies with request code
        // 1004 and the extra_result_items list of the image picker library, holding one item that
        // points at the file.
        val request = shadowOf(from).nextStartedActivityForResult.intent
        assertEquals(ImageGridActivity::class.java.name, request.component!!.className)
        shadowOf(from).receiveResult(request, 1004, Intent().putExtra("extra_result_items", arrayListOf(ImageItem().apply { path = file.path })))
    }

    @Test
    fun aPickedImageIsCompressedUploadedAndShownAsTheAvatar() {
        val user = signIn()
        val (home, mine) = mineTab()
        val avatar = mine.findViewById<ImageView>(R.id.iv_avatar)
        waitFor("the old avatar") { avatar.drawable != null }
        val old = avatar.drawable
        mine.tap(R.id.iv_avatar)
        // The file is written before pick, so the app reads real image bytes from that path.
        pick(home, File(app.cacheDir, "a.png").apply { writeBytes(Png.shape("picked-a")) })
        // Polling the store waits for the asynchronous upload, which leaves an avatar path under
        // upload/.
        waitFor("the upload") { synchronized(server.store) { user.avatar.startsWith("upload/") } }
        val jpeg = synchronized(server.store) { server.store.uploads[user.avatar]!! }
        // 0xFF 0xD8 opens every JPEG file, so the picked PNG was re-encoded as JPEG before upload.
        assertTrue(jpeg.size > 2 && jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte())
        // The identity check proves a new drawable replaced the old avatar, not just that one is
        // present.
        waitFor("the new avatar") { avatar.drawable != null && avatar.drawable !== old }

        home.click(R.id.iv_setting)
        val settings = next(home, SettingActivity::class.java)
        val first = user.avatar
        settings.click(R.id.iv_avatar)
        pick(settings, File(app.cacheDir, "b.png").apply { writeBytes(Png.shape("picked-b")) })
        // The settings avatar goes through the same picker and upload and ends in a success toast.
        waitFor("the second upload") { synchronized(server.store) { user.avatar != first } }
        waitFor("the toast") { toast() == "修改成功" }
    }

    @Test
    fun settingsRenameAndPushSwitchAreStoredOnTheServer() {
        val user = signIn()
        val settings = start(SettingActivity::class.java)
        waitFor("the profile") { settings.text(R.id.tv_name) == user.name }
        settings.click(R.id.ll_name)
        // The rename dialog is the latest dialog shown; its agree button sends the typed name to
        // the server.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_name).setText("新名字")
        dialog.findViewById<Button>(R.id.bt_agree).performClick()
        waitFor("the new name") { settings.text(R.id.tv_name) == "新名字" }
        assertEquals("新名字", synchronized(server.store) { user.name })

        val switch = settings.findViewById<Switch>(R.id.switcher)
        // The switch starts on; each click flips the server's push value between "0" and "1".
        assertTrue(switch.isChecked)
        settings.click(R.id.switcher)
        waitFor("push off") { synchronized(server.store) { user.push } == "0" }
        settings.click(R.id.switcher)
        waitFor("push on") { synchronized(server.store) { user.push } == "1" }
    }

    @Test
    fun anEmptyNameOrAFileThatIsNoPictureIsRefused() {
        val user = signIn()
        val settings = start(SettingActivity::class.java)
        waitFor("the profile") { settings.text(R.id.tv_name) == user.name }
        settings.click(R.id.ll_name)
        // Agreeing with the name field left empty is refused.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.bt_agree).performClick()
        waitFor("the refusal") { toast() == "昵称不能为空" }
        // With invalid image data no longer allowed, Robolectric's BitmapFactory cannot decode the
        // text file, so the upload is refused.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        settings.click(R.id.iv_avatar)
        pick(settings, File(app.cacheDir, "not-a-picture.png").apply { writeText("text") })
        waitFor("the refusal") { toast() == "图片上传失败" }
        // Neither refusal changes the store: the avatar stays empty and the name keeps its default
        // made from the last four digits of the phone.
        synchronized(server.store) { assertEquals("", user.avatar); assertEquals("蟹友" + user.phone.takeLast(4), user.name) }
    }

    @Test
    fun mainActivityOpensAndItsTopBarButtonOpensHome() {
        signIn()
        val main = start(MainActivity::class.java)
        main.click(R.id.iv_right)
        assertStarted(main, HomeActivity::class.java)
    }
}
