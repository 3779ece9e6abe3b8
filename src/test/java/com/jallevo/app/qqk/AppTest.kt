/*
 * End-to-end screen tests against the stub server, built on Base. Each test starts activities
 * directly, follows each launch with started, and checks toasts, dialogs and view texts.
 * Robolectric does not carry results between activities built separately, so a screen's result is
 * handed back with receiveResult to check that the parents finish in turn. Waits go through until,
 * because server replies land on later looper passes.
 */
package com.jallevo.app.qqk

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.HWPayUtils
import com.huawei.android.hms.agent.push.HwNotificationActivity
import com.jallevo.app.qqk.app.*
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.network.HWResponse
import com.jallevo.app.qqk.payment.*
import com.jallevo.app.qqk.question.vip.ExPaperActivity
import com.jallevo.app.qqk.user.*
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import com.solmevan.doctor.R
import com.solmevan.doctor.wxapi.WXEntryActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class AppTest : Base() {
    /**
     * Reads the value text of a settings row through its view_item_value child, the view
     * ProfileItemView inflates.
     */
    private fun Activity.value(id: Int) = findViewById<View>(id).txt(R.id.view_item_value)
    /**
     * Waits for a dialog to show, then presses its positive button; the latest dialog must be an
     * AlertDialog or the cast fails.
     */
    private fun confirm() { until { dialog()?.isShowing == true }; (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() }

    @Test fun retrievePassword() {
        val f = start(ForgetPasswordActivity::class.java)
        // The forget, verify and reset screens are chained by hand: each started intent is
        // checked, then built as its own activity.
        f.set(R.id.forget_phone_number, "13900139000"); f.click(R.id.forget_next)
        val si = started(SmsVerifyActivity::class.java)
        val s = start(SmsVerifyActivity::class.java, si)
        s.click(R.id.sms_send_code)
        until { !s.findViewById<View>(R.id.sms_send_code).isEnabled }
        assertEquals("60秒后重发", s.txt(R.id.sms_send_code))
        // Advances the main looper clock 61 seconds so the disabled state that sending started
        // runs out and the button shows its first label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("发送验证码", s.txt(R.id.sms_send_code))
        // The code typed in is the one the server recorded for this phone.
        s.set(R.id.sms_verify_code, srv.lastSmsCode("13900139000")); s.click(R.id.sms_next)
        val ri = started(ResetPasswordActivity::class.java)
        val r = start(ResetPasswordActivity::class.java, ri)
        r.set(R.id.reset_password, "new12345"); r.set(R.id.reset_password_again, "new12345"); r.click(R.id.reset_confirm)
        until { r.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(r).resultCode)
        // Each parent that receives RESULT_OK finishes, and the outermost also sets RESULT_OK for
        // its own caller.
        shadowOf(s).receiveResult(ri, Activity.RESULT_OK, null)
        assertTrue(s.isFinishing)
        shadowOf(f).receiveResult(si, Activity.RESULT_OK, null)
        assertTrue(f.isFinishing); assertEquals(Activity.RESULT_OK, shadowOf(f).resultCode)
        // Logging in with the new password proves the reset reached the server.
        login("13900139000", "new12345")
    }

    @Test fun phoneAndSmsCode() {
        val f = start(ForgetPasswordActivity::class.java)
        // A ten-digit number is rejected on the screen itself, and no screen is started.
        f.set(R.id.forget_phone_number, "1380013800"); f.click(R.id.forget_next)
        assertEquals("请输入正确的手机号码", toast()); nothingStarted()
        // Starts the verify screen straight from an intent and asks for a code at once.
        fun sms(phone: String) = start(SmsVerifyActivity::class.java, Intent().putExtra(SmsVerifyActivity.KEY_PHONE_NUMBER, phone))
                .apply { click(R.id.sms_send_code) }
        sms("13700137000"); until { toast() == "该手机号未注册" }
        val s = sms("13800138000")
        until { toast() == "验证码已发送" }
        // A seven-digit code is refused, and no next screen follows.
        s.set(R.id.sms_verify_code, "1234567"); s.click(R.id.sms_next)
        until { toast() == "验证码错误" }; nothingStarted()
    }

    @Test fun settingsLogout() {
        login()
        val m = start(MainActivity::class.java)
        m.click(R.id.main_user)
        val ui = started(UserCenterActivity::class.java)
        val u = start(UserCenterActivity::class.java, ui)
        u.click(R.id.toolbar_setting)
        val si = started(SettingActivity::class.java)
        val s = start(SettingActivity::class.java, si)
        assertEquals("13800138000", s.value(R.id.setting_modify_password))
        s.click(R.id.setting_clear_cache)
        // After clearing, the cache row reads 0MB.
        assertEquals("0MB", s.value(R.id.setting_clear_cache)); assertEquals("已清除缓存", toast())
        // No app market is installed under Robolectric, so rating the app only shows a toast.
        s.click(R.id.setting_comment_store); assertEquals("未找到应用市场", toast())
        s.click(R.id.setting_comment_app); started(FeedbackActivity::class.java)
        s.click(R.id.setting_about); started(AboutActivity::class.java)
        // Logout asks for confirmation, clears the stored login and finishes settings with
        // RESULT_OK. That closes the user centre, and then the main screen starts the entry screen
        // and finishes.
        s.click(R.id.setting_logout); confirm()
        until { s.isFinishing }
        assertFalse(ProfileLocalStore.isLogin())
        assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
        shadowOf(u).receiveResult(si, Activity.RESULT_OK, null)
        assertTrue(u.isFinishing)
        shadowOf(m).receiveResult(ui, Activity.RESULT_OK, null)
        started(EntryActivity::class.java); assertTrue(m.isFinishing)
    }

    @Test fun versionCheck() {
        login()
        val s = start(SettingActivity::class.java)
        s.click(R.id.setting_check_version)
        until { dialog()?.isShowing == true }
        val d = dialog()
        assertEquals("1.修复已知问题\n2.优化直播体验", d.findViewById<TextView>(R.id.view_update_info).text)
        // Confirming the update ends on the failure toast in this environment.
        d.findViewById<View>(R.id.view_update_confirm).performClick()
        until { toast() == "更新失败，请重试" }
        // With the installed versionCode raised to 40, the same check reports the app as current,
        // so the server's version is above the initial code but not above 40.
        shadowOf(s.packageManager).getInternalMutablePackageInfo(s.packageName).versionCode = 40
        s.click(R.id.setting_check_version)
        until { toast() == "当前已是最新版本" }
    }

    @Test fun about() {
        val a = start(AboutActivity::class.java)
        val n = a.findViewById<TextView>(R.id.about_name)
        assertEquals(a.getString(R.string.app_name) + "V1.1", n.text)
        // Eight taps leave the name unchanged, and the ninth appends a build line, so the reveal
        // takes nine taps.
        repeat(8) { n.performClick() }
        assertFalse(n.text.contains("build"))
        n.performClick()
        assertTrue(n.text.endsWith("\nbuild release QQKDoctorAliwxpayXiaomi 38"))
    }

    @Test fun diamonds() {
        login()
        val a = start(GetDiamondActivity::class.java)
        val t = a.findViewById<TextView>(R.id.tv_diamond_total)
        until { t.text.toString() == "120" }
        assertEquals(3, a.findViewById<ViewPager>(R.id.vp).adapter!!.count)
        t.text = ""
        // Posting this event makes the screen reload, which refills the total cleared above.
        EventBusHelper.post(MessageEvent<Int>(35))
        until { t.text.toString() == "120" }
        a.click(R.id.iv_right)
        assertEquals("https://m.vendor.example/special/explain.html", started(WebActivity::class.java).getStringExtra(WebActivity.KEY_URL))
        a.click(R.id.diamond_buy); started(BuyDiamondActivity::class.java)
    }

    @Test fun diamondCount() {
        login()
        // The count extra is passed as a string; screen a, given 50, shows the server balance of
        // 120.
        val a = start(DiamondCostActivity::class.java, Intent().putExtra("diamondCount", "50"))
        assertEquals("您的钻石：120", a.txt(R.id.diamond_count))
        val b = start(DiamondCostActivity::class.java, Intent().putExtra("diamondCount", "60"))
        // 60 diamonds convert to 0.60, one hundredth each, and confirming returns the count and
        // price as result extras.
        assertEquals("本次抵扣：¥0.60", b.txt(R.id.diamond_cost)); b.click(R.id.diamond_confirm)
        assertEquals(60, shadowOf(b).resultIntent.getIntExtra(DiamondCostActivity.ARG_INPUT_DIAMOND_COUNT, 0))
        assertEquals(0.6f, shadowOf(b).resultIntent.getFloatExtra(DiamondCostActivity.ARG_INPUT_DIAMOND_PRICE, 0f))
        fun pay(n: String) { a.set(R.id.diamond_count_input, n); a.click(R.id.diamond_confirm) }
        // 130 exceeds the balance of 120; 55 is within it but refused with a different toast;
        // neither finishes the screen.
        pay("130"); assertEquals("钻石数量不足", toast())
        pay("55"); assertEquals("请输入10的整数倍的钻石数量", toast())
        assertFalse(a.isFinishing)
        // 110 passes: the price reads 1.10 and the screen finishes with 110 and 1.1f.
        pay("110")
        assertEquals("本次抵扣：¥1.10", a.txt(R.id.diamond_cost))
        assertTrue(a.isFinishing)
        val r = shadowOf(a).resultIntent
        assertEquals(110, r.getIntExtra(DiamondCostActivity.ARG_INPUT_DIAMOND_COUNT, 0))
        assertEquals(1.1f, r.getFloatExtra(DiamondCostActivity.ARG_INPUT_DIAMOND_PRICE, 0f))
    }

    @Test fun orders() {
        login()
        val a = start(OrderListActivity::class.java)
        val rv = a.rv(R.id.order_list)
        // The first page holds 10 orders; row 2 is unpaid, so it has a pay button.
        until { rows(rv) == 10 }
        assertEquals("已支付", row(rv, 0).txt(R.id.item_status))
        val w = row(rv, 2)
        assertEquals("待支付", w.txt(R.id.item_status))
        w.findViewById<View>(R.id.item_info).performClick()
        assertEquals("201910101009", started(OrderInfoActivity::class.java).getStringExtra("ARG_ORDER_ID"))
        w.findViewById<View>(R.id.item_pay).performClick()
        // Picks the first payment option from the chooser dialog; here it ends in the failure
        // toast.
        dialogPick(0); until { toast() == "支付失败" }
        // Showing row 9 loads a second page of 4, giving 14 rows; showing row 13 then loads
        // nothing more.
        row(rv, 9); until { rows(rv) == 14 }
        row(rv, 13); settle(); assertEquals(14, rows(rv))
    }

    @Test fun hwPay() {
        login()
        val o = start(OrderListActivity::class.java)
        // A response that carries a requestId starts no screen.
        HWPayUtils.payHw(o, HWResponse(requestId = "201901011000"), "201901011000")
        assertNull(shadowOf(app).nextStartedActivity)
        // With the test result set to 0, payHw with an empty response starts OrderListActivity. A
        // calling order list stays open, while any other calling screen finishes.
        HMSAgent.Pay.setResultForTest(0)
        HWPayUtils.payHw(o, HWResponse(), "201901011000")
        started(OrderListActivity::class.java); assertFalse(o.isFinishing)
        val other = start(AboutActivity::class.java)
        HMSAgent.Pay.setResultForTest(0)
        HWPayUtils.payHw(other, HWResponse(), "201901011000")
        started(OrderListActivity::class.java); assertTrue(other.isFinishing)
    }

    @Test fun pushRoutes() {
        fun push(q: String) = start(HwNotificationActivity::class.java,
                Intent(Intent.ACTION_VIEW, Uri.parse("qqkdoctor://push/notification?url_type=$q")))
        // Before login, a push route opens the entry screen instead of its target.
        assertTrue(push("3&url_con=101").isFinishing)
        started(EntryActivity::class.java)
        login()
        // Each row holds a query, the expected screen, an extra key and the expected value.
        // Destructuring a List gives components typed Any?, hence the casts below.
        for ((q, c, k, v) in listOf(
                listOf("0", MainActivity::class.java, "", null),
                listOf("1&url_con=e1", ExamSignUpActivity::class.java, "examId", "e1"),
                listOf("2&url_con=jp", AllCourseActivity::class.java, "type", 1),
                listOf("2&url_con=shsh", AllCourseActivity::class.java, "type", 2),
                listOf("3&url_con=101", CourseDetailActivity::class.java, "courseId", "101"),
                listOf("4&url_con=http://h/p", WebActivity::class.java, "KEY_URL", "http://h/p"),
                listOf("5&url_con=101", ExPaperActivity::class.java, "courseId", "101"))) {
            assertTrue(push(q as String).isFinishing)
            // For type 0 the empty key reads null from MainActivity's extras, which matches the
            // null expected.
            assertEquals(v, started(c as Class<*>).extras?.get(k as String))
        }
        // An unknown url_type finishes the push screen and starts nothing.
        assertTrue(push("9&url_con=x").isFinishing); nothingStarted()
    }

    @Test fun wxEntry() {
        val a = start(WXEntryActivity::class.java)
        assertTrue(a.isFinishing)
        assertNull(a.findCachedView(R.id.about_name))
        val v1 = TextView(a).apply { id = R.id.about_name }
        a.setContentView(v1)
        // findCachedView keeps the first view found for an id, so replacing the content still
        // returns the old view until clearViewCache empties the cache.
        assertSame(v1, a.findCachedView(R.id.about_name))
        a.setContentView(TextView(a).apply { id = R.id.about_name })
        assertSame(v1, a.findCachedView(R.id.about_name))
        a.clearViewCache()
        assertNotSame(v1, a.findCachedView(R.id.about_name))
    }
}
