/*
 * Tests the update dialog, the about and service pages, and the invite-friends activity page.
 * newerVersion swaps the store's version record for a copy announcing 9.9.9 at a given download
 * url, runs the block on the dialog that home shows, and restores the original record in finally
 * so later tests see the unchanged version. A successful download ends in an installer intent on a
 * FileProvider uri; a failed one hides the progress row and gives the button back for a retry.
 */
package com.example.xiezang.mine

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.example.xiezang.R
import com.example.xiezang.activity.AboutUsActivity
import com.example.xiezang.activity.FriendActivity
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.activity.ServiceActivity
import com.example.xiezang.activity.WebActivity
import com.example.xiezang.activity.X5WebViewActivity
import com.example.xiezang.dialog.UpdateDialog
import com.example.xiezang.myUtils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PagesTest : MineBase() {

    /** Runs [block] on home and its update dialog while the backend offers version 9.9.9 at [url]. */
    private fun newerVersion(url: String, block: (HomeActivity, View) -> Unit) {
        signIn()
        grantStorage()
        val old = synchronized(server.store) { server.store.version }
        // deepCopy leaves the original record untouched so finally can put it back; addProperty on
        // the copy replaces only version and url.
        synchronized(server.store) { server.store.version = old.deepCopy().apply { addProperty("version", "9.9.9"); addProperty("url", url) } }
        try {
            val home = start(HomeActivity::class.java)
            waitFor("the update dialog") { home.supportFragmentManager.findFragmentByTag("update") != null }
            block(home, (home.supportFragmentManager.findFragmentByTag("update") as UpdateDialog).requireView())
        } finally {
            synchronized(server.store) { server.store.version = old }
        }
    }

    @Test
    fun aNewerVersionOpensTheUpdateDialogWhoseDownloadEndsWithTheInstaller() {
        // Lets the app request package installs so the finished download can start the installer
        // intent checked below.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        newerVersion("download/xz-9.9.9.apk") { home, dialog ->
            assertEquals("9.9.9", dialog.text(R.id.tv_content))
            // tap idles the main looper after the click, so the download starts before polling.
            dialog.tap(R.id.btn_update)
            waitFor("the download") { dialog.text(R.id.btn_update) == "安装" }
            assertEquals("正在更新...100%", dialog.text(R.id.tv_progress))
            // The installer intent is ACTION_VIEW with the package-archive MIME type on a content
            // uri of the app's FileProvider authority with read permission granted; reading it
            // back returns the bytes the stub served.
            val install = shadowOf(home).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("com.example.xiezang.fileprovider", install.data!!.authority)
            assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            assertEquals("placeholder package", app.contentResolver.openInputStream(install.data!!)!!.use { it.reader().readText() })

            // While the newer version is still in the store, the about page's check button opens
            // the same update dialog.
            val about = start(AboutUsActivity::class.java)
            about.click(R.id.tv_check_version)
            waitFor("the update dialog") { about.supportFragmentManager.findFragmentByTag("update") != null }
        }
    }

    @Test
    fun aFailedDownloadGivesTheUpdateButtonBackToTryAgain() {
        // This url fails to download, so the progress row hides and the button returns with a
        // retry text.
        newerVersion("download-missing/xz-9.9.9.apk") { _, dialog ->
            dialog.tap(R.id.btn_update)
            waitFor("the failed download") { dialog.findViewById<View>(R.id.btn_update).visibility == View.VISIBLE }
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.ll_updateing).visibility)
            assertEquals("请重新登录下载", dialog.text(R.id.btn_update))
        }
    }

    @Test
    fun aboutUsShowsTheVersionOpensTheAgreementsAndServiceShowsItsCode() {
        signIn()
        val about = start(AboutUsActivity::class.java)
        // With the store's own version unchanged, checking shows no dialog; settle lets the
        // version request finish before that is asserted.
        assertEquals("v1.0.0", about.text(R.id.tv_version))
        about.click(R.id.tv_check_version)
        settle()
        assertNull(about.supportFragmentManager.findFragmentByTag("update"))
        // Each agreement link opens the X5 web page with its title and loads the matching Constant
        // url.
        for ((id, title, url) in listOf(Triple(R.id.tv_register, "用户协议", Constant.register_url), Triple(R.id.tv_privacy, "隐私协议", Constant.ruler_url))) {
            about.click(id)
            val page = next(about, X5WebViewActivity::class.java)
            assertEquals(title, page.text(R.id.tv_title))
            assertEquals(url, page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.forum_context).url)
        }

        val service = start(ServiceActivity::class.java)
        // The service QR image loads asynchronously, so the test waits for it before saving, which
        // needs storage permission.
        waitFor("the service code") { service.findViewById<ImageView>(R.id.iv_code).drawable != null }
        grantStorage()
        service.click(R.id.tv_save)
        assertEquals("保存成功！", toast())
    }

    @Test
    fun inviteFriendsOpensTheActivityPage() {
        signIn()
        val friends = start(FriendActivity::class.java)
        friends.click(R.id.friend_left)
        val web = next(friends, WebActivity::class.java)
        // The page fills its text from the backend and loads its HTML by loadDataWithBaseURL, with
        // Constant.getImageUrl() as the base that relative links in the HTML resolve against.
        waitFor("the activity text") { web.text(R.id.tv_content) == "邀请好友活动说明" }
        assertTrue(web.text(R.id.tv_time).isNotEmpty())
        val page = shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL
        assertNotNull(page)
        assertTrue(page.data.contains("达到人数即可领取任务奖励"))
        assertEquals(Constant.getImageUrl(), page.baseUrl)
    }
}
