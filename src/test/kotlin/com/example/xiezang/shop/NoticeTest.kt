/*
 * Checks the notice list against the stub server. Nine older notices are added to the store, and
 * the list is opened from the home screen. The test then checks both pages and the unread markers,
 * opens one notice, and checks the list again after the screen comes back. Every read or change of
 * server.store holds its lock, and the finally block removes the added notices so that other tests
 * see the store's own list.
 */
package com.example.xiezang.shop

import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.example.xiezang.R
import com.example.xiezang.activity.HomeActivity
import com.example.xiezang.activity.NoticeActivity
import com.example.xiezang.activity.NoticeDetailActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NoticeTest : ShopTest() {

    @Test
    fun noticeListLoadsMoreAndAnOpenedNoticeIsShownAndThenRead() {
        val user = signIn()
        @Suppress("UNCHECKED_CAST") val notices = server.store.notices as MutableList<JsonObject>
        // Notices 4 to 12 are dated 2000-01-04 to 2000-01-12, older than the store's own three, so
        // newest first they follow them: 旧公告12 at index 3 and 旧公告4 at index 11 of the 12 rows.
        val older = (4..12).map { n ->
            JsonObject().apply { addProperty("doc_id", "$n"); addProperty("title", "旧公告$n"); addProperty("createdate", "2000-01-%02d 10:00:00".format(n)); addProperty("contents", "<p>旧$n</p>") }
        }
        synchronized(server.store) { notices += older }
        try {
            val home = start(HomeActivity::class.java)
            home.click(R.id.tv_notice_date)
            // The list is built through a controller from the intent the home screen started, so
            // that the test can drive its lifecycle later.
            val controller = Robolectric.buildActivity(NoticeActivity::class.java, shadowOf(home).nextStartedActivity).setup()
            val list = controller.get()
            val recycler = list.findViewById<RecyclerView>(R.id.recycler)
            waitFor("the first page") { recycler.adapter!!.itemCount >= 10 }
            assertEquals(10, recycler.rows().size)
            waitFor("the next page") { recycler.rows().size == 12 }
            val rows = recycler.rows()
            assertEquals(listOf("合成活动说明", "青铜蟹鼎发售预告", "平台上线公告", "旧公告12"), rows.take(4).map { it.text(R.id.tv_content) })
            assertEquals("旧公告4", rows[11].text(R.id.tv_content))
            assertTrue(rows.all { it.shows(R.id.iv_red) })

            rows[1].performClick()
            val detail = next(list, NoticeDetailActivity::class.java)
            waitFor("the notice") { detail.text(R.id.tv_content) == "青铜蟹鼎发售预告" }
            assertEquals(synchronized(server.store) { notices.first { it.s("doc_id") == "2" }.s("createdate") }, detail.text(R.id.tv_time))
            assertTrue(shadowOf(detail.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.contains("青铜蟹鼎即将开售"))
            assertTrue(synchronized(server.store) { "2" in user.readNotices })

            // After pause, stop, restart and resume the list shows its first page again, now with
            // notice 2's marker hidden while row 0 keeps its marker.
            controller.pause().stop().restart().resume()
            waitFor("the list again") { recycler.adapter!!.itemCount == 11 }
            assertEquals(10, recycler.rows().size)
            assertFalse(recycler.rows()[1].shows(R.id.iv_red))
            assertTrue(recycler.rows()[0].shows(R.id.iv_red))
        } finally {
            synchronized(server.store) { notices.removeAll(older) }
        }
    }

    private fun JsonObject.s(k: String) = get(k).asString
}
