/*
 * Shared Robolectric base with one stub server per test class, whose URL each test gives
 * ApiClient. Its helpers drive the main looper until a condition holds. Activities built by start
 * are remembered and torn down after each test, and most helpers wait through until so replies
 * from the server get run.
 */
package com.jallevo.app.qqk

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.user.ProfileLocalStore
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaPlugins
import rx.plugins.RxJavaSchedulersHook
import rx.schedulers.Schedulers
import stubserver.StubServer

/** Starts the stand-in server per class; helpers to wait, log in, start screens and read them. */
@RunWith(RobolectricTestRunner::class)
abstract class Base {
    companion object {
        lateinit var srv: StubServer
        /**
         * Starts the server once per class. The hook registration is wrapped in runCatching
         * because RxJava throws IllegalStateException when a schedulers hook is already
         * registered, as it is for every later test class in the same JVM.
         */
        @JvmStatic @BeforeClass fun up() {
            srv = StubServer(0).apply { start() }
            // RxJava 1 probes android.os.Build through the system class loader, which cannot load it under
            // Robolectric; with its schedulers given, it skips the probe (throttleFirst only reads now()).
            runCatching { RxJavaPlugins.getInstance().registerSchedulersHook(object : RxJavaSchedulersHook() {
                override fun getComputationScheduler() = Schedulers.immediate()
                override fun getIOScheduler() = Schedulers.immediate()
                override fun getNewThreadScheduler() = Schedulers.immediate()
            }) }
        }
        @JvmStatic @AfterClass fun down() = srv.stop()
    }

    private val made = ArrayList<ActivityController<*>>()
    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, because the server lives per class while ApiClient.baseUrl is shared
     * state.
     */
    @Before fun url() { ApiClient.baseUrl = srv.url() }
    // Replies still on their way arrive first; destroyed screens leave the event bus.
    @After fun end() { settle(); made.forEach { runCatching { it.pause().stop().destroy() } } }

    /** Idles the main looper until c() holds; fails after ~5 s. */
    fun until(c: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // The condition is checked before each idle, so one that already holds returns at once;
        // otherwise the looper drains due tasks every 10 ms until the deadline.
        while (!c()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Lets pending replies arrive (for "nothing more happens"). */
    fun settle() { val t = System.currentTimeMillis() + 400; until { System.currentTimeMillis() > t } }

    fun login(phone: String = "13800138000", pw: String = "123456") {
        var done = false
        // Logs in, stores the token, then fetches the profile. done flips only after the second
        // reply, so callers see a fully stored login.
        ApiClient.Account.login(phone, pw, {
            ProfileLocalStore.saveLogin(it.token, it.userId, phone)
            ApiClient.ProfileUpdater.getUserInfo { i -> ProfileLocalStore.saveUserInfo(i); done = true }
        })
        until { done }
    }

    /**
     * setup runs create, start and resume; the controller is kept so that end() can destroy it.
     */
    fun <T : Activity> start(c: Class<T>, i: Intent = Intent()): T =
        Robolectric.buildActivity(c, i).also { made += it }.setup().get()

    /** The next screen started, checked to be c. */
    fun started(c: Class<*>): Intent {
        var i: Intent? = null
        // nextStartedActivity removes the start it returns, so each recorded launch is matched
        // once; the captured var needs !! because a smart cast does not survive the lambda.
        until { i = shadowOf(app).nextStartedActivity; i != null }
        assertEquals(c.name, i!!.component?.className)
        return i!!
    }

    /**
     * Settles first, so a start caused by a late reply is still caught.
     */
    fun nothingStarted() = settle().also { assertEquals(null, shadowOf(app).nextStartedActivity) }
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
    fun View.txt(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.txt(id: Int) = findViewById<TextView>(id).text.toString()
    fun Activity.set(id: Int, s: String) = findViewById<TextView>(id).setText(s)
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.rv(id: Int): RecyclerView = findViewById(id)
    fun rows(rv: RecyclerView) = rv.adapter!!.itemCount

    /** The row at adapter position p, scrolled into view (showing the last row asks for the next page). */
    fun row(rv: RecyclerView, p: Int): View {
        // Scrolling lays out rows on a later looper pass, so the holder can be missing right after
        // scrollToPosition.
        rv.scrollToPosition(p)
        until { rv.findViewHolderForAdapterPosition(p) != null }
        return rv.findViewHolderForAdapterPosition(p)!!.itemView
    }

    /** Taps id until the page it opens has its link (the public info, a separate reply); that link. */
    fun Activity.link(id: Int): String? {
        // Each pass clicks and takes the next started page. An empty KEY_URL means the link reply
        // has not come yet, so it taps again.
        var u: String? = ""
        until { click(id); u = started(WebActivity::class.java).getStringExtra(WebActivity.KEY_URL); u != "" }
        return u
    }

    fun pick(lv: ListView, p: Int) = lv.performItemClick(null, p, 0)
    fun dialog() = ShadowDialog.getLatestDialog()
    fun dialogPick(p: Int) { until { dialog()?.isShowing == true }; pick((dialog() as AlertDialog).listView, p) }
    /**
     * Reads a list from the content of the most recently shown popup window.
     */
    fun popup(id: Int): ListView = shadowOf(app).latestPopupWindow.contentView.findViewById(id)
}
