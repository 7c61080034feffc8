package com.example.xiezang

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.xiezang.myUtils.Md5
import com.example.xiezang.myUtils.MySharedPreferences
import com.example.xiezang.myUtils.StorageAppInfoUtil
import com.example.xiezang.stubserver.StubServer
import com.example.xiezang.stubserver.User
import com.lzy.okgo.OkGo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Base of the app's tests: the backend stand-in runs in-process and the app is pointed at it
 * before it first reads Constant; helpers sign a user in and wait for the app's network round trips.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server: StubServer get() = backend
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAppAtBackend() {
        backend
        // past the first-start agreement unless a test stores otherwise
        MySharedPreferences.SharedPreferencesUtil.getInstance(app)!!.saveData("is_first_start", false)
    }

    /** Idles the main looper until [done] holds, while the app's requests run on OkHttp's threads. */
    fun waitFor(what: String = "the app", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** A registered user with this login password, signed in as LoginActivity stores it. */
    fun signIn(phone: String = newPhone(), password: String = "abc123"): User {
        val user = synchronized(server.store) {
            (server.store.user(phone) ?: server.store.register(phone, Md5.getMD516(password), null))
                .also { it.token = server.store.newToken() }
        }
        for ((key, value) in listOf("uid" to "${user.id}", "token" to user.token, "u_sj" to phone, "u_name" to user.name,
                "u_zh" to user.account, "flag_pwd" to (if (user.payPwd.isEmpty()) "0" else "1"), "realAuth" to user.realAuth)) {
            StorageAppInfoUtil.putInfo(app, key, value)
        }
        return user
    }

    private val started = mutableListOf<ActivityController<*>>()

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).also { started += it }.setup().get()

    /**
     * Closes the screens a test started and its requests still under way, so that no countdown tick
     * or late answer reaches the main looper while Robolectric sets up the next test.
     */
    @After
    fun closeScreens() {
        server.failing.clear()
        OkGo.getInstance().cancelAll()
        for (screen in started.reversed()) {
            runCatching { screen.pause() }
            runCatching { screen.stop() }
            runCatching { screen.destroy() }
        }
    }

    /** Runs [block] while the backend holds back its answers: requests made meanwhile are answered after it. */
    fun <T> whileBackendWaits(block: () -> T): T = synchronized(server.store, block)

    /** Leaves [screen] as the user does: it is paused, stopped and destroyed. */
    fun close(screen: Activity) {
        started.first { it.get() === screen }.pause().stop().destroy()
    }

    /** Idles until no request of the app is running, for checks that nothing follows. */
    fun settle() {
        waitFor("the requests") { OkGo.getInstance().okHttpClient.dispatcher().let { it.runningCallsCount() + it.queuedCallsCount() == 0 } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Pulls the list down as a finger would, letting the animation run on the main looper's clock. */
    fun SmartRefreshLayout.pull() {
        autoRefresh()
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    /** waitFor that also lets the main looper's clock run (animations, delayed posts). */
    fun waitRunning(what: String, done: () -> Boolean) = waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /** The screen the activity started last, as Android would start it. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no activity started")
        assert(intent.component!!.className == type.name) { "started ${intent.component!!.className}" }
        return start(type, intent)
    }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The item rows of a BRVAH list (no load-more footer), laid out on a screen tall enough to bind them all. */
    fun RecyclerView.rows(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 30000)
        return (0 until (adapter as BaseQuickAdapter<*, *>).data.size).map { findViewHolderForAdapterPosition(it)!!.itemView }
    }

    fun RecyclerView.texts(id: Int) = rows().map { it.text(id) }

    companion object {
        private val backend: StubServer by lazy {
            StubServer().start().also {
                System.setProperty("xiezang.base", it.baseUrl)
                System.setProperty("xiezang.pay", it.baseUrl)
            }
        }
        private var phones = 0
        fun newPhone() = "139%08d".format(++phones + (System.nanoTime() % 1000) * 10000)
    }
}
