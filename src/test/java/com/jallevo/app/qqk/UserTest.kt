/*
 * Robolectric tests that drive the user screens from log-in to profile editing. The screens
 * covered are the entry screen with wrong and right passwords, the exam goal list, the user
 * centre's counts, links, share and avatar upload, and profile fields edited through the edit
 * screen. Each test logs in, opens an activity with start, acts on its views and waits with until
 * for results that arrive asynchronously. Activities launched by the code under test are taken
 * from started and rebuilt with start from that intent. Results travel back along the chain with
 * receiveResult, as the system would deliver them.
 */
package com.jallevo.app.qqk

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.app.EntryActivity
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.payment.GetDiamondActivity
import com.jallevo.app.qqk.user.*
import com.jallevo.app.qqk.user.UserProfileEditActivity.Companion.KEY_TYPE
import com.solmevan.doctor.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

class UserTest : Base() {
    /**
     * Reads a profile row's value: finds the row view by id, then the text of view_item_value
     * inside it; used for the job, education, gender, nick name and birthday rows.
     */
    private fun Activity.value(id: Int) = findViewById<View>(id).txt(R.id.view_item_value)

    @Test fun logIn() {
        val e = start(EntryActivity::class.java)
        // The wrong password must only raise the error toast and leave the screen open; the right
        // one is then tried on the same screen.
        e.set(R.id.entry_phone, "13800138000"); e.set(R.id.entry_password, "bad")
        e.click(R.id.entry_login)
        until { toast() == "账号或密码错误" }
        e.set(R.id.entry_password, "123456"); e.click(R.id.entry_login)
        // A good log-in goes first to the exam goal choice and closes the entry screen; the stored
        // user name is the phone number with qqk in front, e.g. qqk13800138000.
        val g = started(ExamGoalActivity::class.java)
        assertTrue(e.isFinishing)
        assertEquals("qqk13800138000", ProfileLocalStore.userName)
        val goal = start(ExamGoalActivity::class.java, g)
        val rv = goal.rv(R.id.goal_list)
        until { rows(rv) == 2 }
        row(rv, 0).performClick()
        // Once a goal is picked, the main screen follows; reopening the entry screen then finishes
        // it at once and forwards to the main screen, since a session and a goal now exist.
        started(MainActivity::class.java); assertTrue(goal.isFinishing)
        assertTrue(start(EntryActivity::class.java).isFinishing)
        started(MainActivity::class.java)
    }

    @Test fun examGoal() {
        login()
        val a = start(ExamGoalActivity::class.java)
        val rv = a.rv(R.id.goal_list)
        until { rows(rv) == 2 }
        assertEquals("临床执业医师", (row(rv, 0) as TextView).text)
        row(rv, 1).performClick()
        // The choice is stored asynchronously; then the picked row turns white while the other row
        // takes the green colour.
        until { ProfileLocalStore.getExamGoal() == "临床执业助理医师" }
        until { (row(rv, 1) as TextView).currentTextColor == a.getColor(R.color.color_white) }
        assertEquals(a.getColor(R.color.color_FF00B956), (row(rv, 0) as TextView).currentTextColor)
        assertFalse(a.isFinishing)
    }

    @Test fun userCenter() {
        login()
        val a = start(UserCenterActivity::class.java)
        // Both fields come from the network, so the test waits until both are filled before
        // reading the other counts.
        until { a.txt(R.id.user_day_count) == "12" && a.txt(R.id.user_nick_name) == "小林" }
        assertEquals("356", a.txt(R.id.user_question_count))
        assertEquals("0", a.txt(R.id.user_sunbeam_count))
        assertEquals("120", a.txt(R.id.user_diamond_count))
        a.click(R.id.user_diamond); started(GetDiamondActivity::class.java)
        // The customer service link carries the logged-in user name as its username query
        // parameter.
        assertEquals("https://m.vendor.example/service/consult.html?username=qqk13800138000", a.link(R.id.user_cs))
        // Share first shows a dialog; its first choice must open the system chooser.
        a.click(R.id.user_share); dialogPick(0)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        a.click(R.id.user_avatar)
        val pick = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val uri = Uri.parse("content://pics/1")
        // A 64-byte stream of ones stands for the picked image so the upload has content; the
        // stored avatar must then begin with the server's uploads/10001_ path.
        shadowOf(a.contentResolver).registerInputStream(uri, ByteArray(64) { 1 }.inputStream())
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        until { ProfileLocalStore.avatar.startsWith(srv.url() + "uploads/10001_") }
    }

    @Test fun linksWithoutPublicInfo() {
        login(); ApiClient.baseUrl = "http://127.0.0.1:1/" // no server: the public info fails
        // Both links must still open the web screen when the public info request fails.
        start(UserCenterActivity::class.java).click(R.id.user_cs); started(WebActivity::class.java)
        start(MainActivity::class.java).click(R.id.tv_book_course); started(WebActivity::class.java)
    }

    @Test fun editProfile() {
        login("13900139000", "abc12345")
        val c = start(UserCenterActivity::class.java); settle()
        c.click(R.id.user_doc)
        val p = started(UserProfileActivity::class.java)
        val a = start(UserProfileActivity::class.java, p)
        assertEquals("护士", a.value(R.id.profile_job))
        assertEquals("大专", a.value(R.id.profile_education))
        assertEquals("护士资格考试", a.txt(R.id.additional_count))
        // The first gender choice is 男, and the stored gender must follow what the row shows.
        a.click(R.id.profile_gender); dialogPick(0)
        until { a.value(R.id.profile_gender) == "男" }
        assertEquals("男", ProfileLocalStore.gender)
        a.click(R.id.profile_nick_name)
        val i = started(UserProfileEditActivity::class.java)
        val e = start(UserProfileEditActivity::class.java, i)
        e.set(R.id.edit_content, "小王"); e.click(R.id.tv_right)
        until { e.isFinishing }
        // The edit screen reports OK; feeding that to the profile screen makes it show the new
        // name and report OK itself, which is then fed to the user centre so it shows the name
        // too.
        assertEquals(Activity.RESULT_OK, shadowOf(e).resultCode)
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null)
        assertEquals("小王", a.value(R.id.profile_nick_name))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        shadowOf(c).receiveResult(p, Activity.RESULT_OK, null)
        assertEquals("小王", c.txt(R.id.user_nick_name))
        var s = ""
        // Reads the profile back from the server: the nick name followed by the gender, which
        // comes back as 1 for 男, so 小王1 shows that both updates reached it.
        ApiClient.ProfileUpdater.getUserInfo { s = it.nickName + it.gender }
        until { s == "小王1" }
    }

    @Test fun nicknameMajorLimits() {
        login("13900139000", "abc12345")
        // Opens the edit screen for one field type, types s and presses save; a refused entry
        // leaves the screen open and shows a toast.
        fun edit(type: String, s: String) = start(UserProfileEditActivity::class.java, Intent().putExtra(KEY_TYPE, type))
                .apply { set(R.id.edit_content, s); click(R.id.tv_right) }
        val nick = UserProfileEditActivity.TYPE_NICK_NAME
        // Blank input, spaces only, counts as empty and is refused.
        assertFalse(edit(nick, "  ").isFinishing); assertEquals("输入内容不能为空", toast())
        // The limits are 30 characters for the nick name and 60 for the major; exactly 30 is
        // accepted and saved.
        assertFalse(edit(nick, "a".repeat(31)).isFinishing); assertEquals("昵称不能超过30个字符", toast())
        assertFalse(edit("TYPE_MAJOR", "b".repeat(61)).isFinishing); assertEquals("专业不能超过60个字符", toast())
        val ok = edit(nick, "c".repeat(30))
        until { ok.isFinishing }
        assertEquals("c".repeat(30), ProfileLocalStore.nickName)
    }

    @Test fun futureBirthdayRefused() {
        login("13900139000", "abc12345")
        val a = start(UserProfileActivity::class.java)
        // Picks year y, May 20 (DatePicker months start at 0, so 4 is May) and confirms with the
        // positive button.
        fun pickDate(y: Int) {
            a.click(R.id.profile_birthday)
            (dialog() as DatePickerDialog).apply { updateDate(y, 4, 20); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        }
        // A date in next year is in the future whatever today is, so it must be refused with a
        // toast and leave the birthday empty.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1)
        until { toast() == "出生日期不得超过当前时间" }
        settle(); assertEquals("", a.value(R.id.profile_birthday))
        pickDate(1990)
        // A past date is accepted and shown as year, month and day, e.g. 1990-05-20.
        until { a.value(R.id.profile_birthday) == "1990-05-20" }
    }
}
