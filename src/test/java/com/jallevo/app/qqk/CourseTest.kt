/*
 * Course-area screen tests against the stub server, each logged in first: the course centre,
 * banners, filtered and sorted lists, paging, schedules, bought courses and VIP papers. Lists are
 * checked by the row counts of server pages. Opening a row is checked by the started screen and
 * its id extra, and filters are driven by picking positions in the latest popup's list.
 */
package com.jallevo.app.qqk

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry.getInstrumentation
import com.flyco.tablayout.CommonTabLayout
import com.jallevo.app.qqk.app.EventBusHelper
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.course.*
import com.jallevo.app.qqk.question.vip.*
import com.jallevo.app.qqk.welfare.ExamReportActivity
import com.jallevo.app.qqk.welfare.SubjectActivity
import com.solmevan.doctor.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CourseTest : Base() {
    private val url = WebActivity.KEY_URL

    @Test fun courseCentre() {
        login()
        val m = start(MainActivity::class.java)
        val rv = m.rv(R.id.course_recyview)
        val head = m.findViewById<TextView>(R.id.tv_head_course)
        // Once loaded, the centre list has 6 rows and the header reports two added courses.
        until { rows(rv) == 6 && head.text.toString() == "已添加2个课程" }
        m.click(R.id.rl_course); started(MyCourseActivity::class.java)
        m.click(R.id.tv_live_course); started(PublicLiveCourseActivity::class.java)
        // The book link arrives in its own reply, so link keeps tapping until the web screen gets
        // a non-empty URL.
        assertEquals("https://m.vendor.example/book/index.html", m.link(R.id.tv_book_course))
        head.text = ""
        // A pull calls the layout's refresh listener.
        val srl = m.findViewById<SwipeRefreshLayout>(R.id.easyRefreshLayout)
        // The listener field is private in SwipeRefreshLayout, so reflection reads mListener and
        // calls onRefresh directly; the header, cleared above, must then fill again.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .let { (it.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        until { head.text.toString() == "已添加2个课程" }
        assertEquals("临床执业医师全程班", row(rv, 1).txt(R.id.tv_course_title))
        row(rv, 1).performClick()
        assertEquals("101", started(CourseDetailActivity::class.java).getStringExtra("courseId"))
    }

    @Test fun bannerRoutes() {
        login()
        val m = start(MainActivity::class.java)
        until { m.findViewById<View>(R.id.course_banner) != null }
        // The banner's first child is its ViewPager; instantiateItem hands back a page view so it
        // can be tapped without scrolling.
        val pager = m.findViewById<ViewGroup>(R.id.course_banner).getChildAt(0) as ViewPager
        until { pager.adapter?.count == 3 }
        fun tap(p: Int) = (pager.adapter!!.instantiateItem(pager, p) as View).performClick()
        tap(0); assertEquals("101", started(ExPaperActivity::class.java).getStringExtra("courseId"))
        tap(2); assertEquals("https://m.vendor.example/act/spring.html", started(WebActivity::class.java).getStringExtra(url))
        // The middle banner switches the main screen to its second tab instead of starting a
        // screen.
        tap(1); until { m.findViewById<CommonTabLayout>(R.id.main_tabs).currentTab == 1 }
    }

    @Test fun allCourses() {
        login()
        val a = start(AllCourseActivity::class.java)
        val rv = a.rv(R.id.course_all_recycler)
        until { rows(rv) == 10 }
        a.click(R.id.ll_left)
        // The left filter opens a popup with 3 entries; picking entry 1 narrows the list to 6 rows
        // and shows the choice as the filter label.
        until { popup(R.id.pop_lv_one).adapter.count == 3 }
        pick(popup(R.id.pop_lv_one), 1)
        until { rows(rv) == 6 }
        assertEquals("执业医师", a.txt(R.id.tv_left_screen))
        row(rv, 0).performClick()
        assertEquals("301", started(CourseDetailActivity::class.java).getStringExtra("courseId"))
        assertEquals("https://m.vendor.example/service/consult.html?username=qqk13800138000", a.link(R.id.ll_customer_service))
        // The second sort entry reorders the rows, which is checked by the first title.
        a.click(R.id.ll_right); pick(popup(R.id.pop_lv_one), 1)
        until { row(rv, 0).txt(R.id.tv_welfare_title) == "真题精讲套餐" }
        a.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(2).performClick()
        // Each tab is its own fragment with a recycler of the same id, so the third tab's list is
        // found through that fragment's view.
        val rv3 = a.supportFragmentManager.fragments[2].view!!.findViewById<android.support.v7.widget.RecyclerView>(R.id.course_all_recycler)
        until { rows(rv3) == 4 }
        assertEquals("内科双师班", row(rv3, 0).txt(R.id.tv_welfare_title))
        a.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0).performClick()
        // Back on the first tab the list shows 10 rows again, and paging to 12 works.
        until { rows(rv) == 10 }
        row(rv, 9); until { rows(rv) == 12 }
        assertEquals("入门体验套餐", row(rv, 11).txt(R.id.tv_welfare_title))
    }

    @Test fun sortKeys() {
        login()
        val a = start(AllCourseActivity::class.java)
        val rv = a.rv(R.id.course_all_recycler)
        until { rows(rv) == 10 }
        a.click(R.id.ll_right); pick(popup(R.id.pop_lv_one), 1)
        // Sort entry 1 reorders the packages and relabels the right filter; on the live list it
        // reorders lessons and relabels in the same way.
        until { row(rv, 1).txt(R.id.tv_welfare_title) == "考点速记套餐" }
        assertEquals("入门体验套餐", row(rv, 0).txt(R.id.tv_welfare_title))
        assertEquals("价格排序", a.txt(R.id.tv_right_screen))
        val l = start(PublicLiveCourseActivity::class.java)
        val lr = l.rv(R.id.course_live_recycler)
        until { rows(lr) == 10 }
        l.click(R.id.ll_right); pick(popup(R.id.pop_lv_one), 1)
        until { row(lr, 0).txt(R.id.tv_course_title) == "直播：药理学" }
        assertEquals("最近开课", l.txt(R.id.tv_right_screen))
    }

    @Test fun pagingEnds() {
        login()
        val a = start(AllCourseActivity::class.java)
        val rv = a.rv(R.id.course_all_recycler)
        until { rows(rv) == 10 }
        // Showing the last row of the first 10 asks for the next page, here 2 more; after that,
        // showing row 11 loads nothing on either list.
        row(rv, 9); until { rows(rv) == 12 }
        row(rv, 11); settle(); assertEquals(12, rows(rv))
        val l = start(PublicLiveCourseActivity::class.java)
        val lr = l.rv(R.id.course_live_recycler)
        until { rows(lr) == 10 }
        row(lr, 9); until { rows(lr) == 12 }
        row(lr, 11); settle(); assertEquals(12, rows(lr))
    }

    @Test fun schedule() {
        login()
        val a = start(CourseDetailActivity::class.java, Intent().putExtra("courseId", "101"))
        val box = a.findViewById<ViewGroup>(R.id.container)
        until { box.childCount > 0 }
        // The schedule is nested: the container's first child holds a column whose first child is
        // the chapter title and whose second holds its sections, hidden until the title is tapped.
        val col = (box.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals("第一章 心血管系统", (col.getChildAt(0) as TextView).text)
        val kids = col.getChildAt(1) as ViewGroup
        assertEquals(View.GONE, kids.visibility)
        col.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, kids.visibility)
        // Tapping the first section shows its lessons, and the first lesson is enabled.
        kids.getChildAt(0).performClick()
        val lesson = (kids.getChildAt(1) as ViewGroup).getChildAt(0) as TextView
        assertEquals("第1讲", lesson.text); assertTrue(lesson.isEnabled)
        val e = start(CourseDetailActivity::class.java, Intent().putExtra("courseId", "103"))
        val eb = e.findViewById<ViewGroup>(R.id.container)
        until { eb.childCount > 0 }
        // Course 103 has no schedule, so the container holds the empty-text view.
        assertEquals(e.getString(R.string.text_empty), (eb.getChildAt(0) as TextView).text)
        // A reply that comes after the screen is gone changes nothing.
        val g = Robolectric.buildActivity(CourseDetailActivity::class.java).setup()
        EventBusHelper.post(MessageEvent(1, "101,1")); g.pause().stop().destroy(); settle()
    }

    @Test fun myCourses() {
        login()
        val a = start(MyCourseActivity::class.java)
        val rv = a.rv(R.id.my_course_list)
        until { rows(rv) == 2 }
        row(rv, 0).performClick()
        val p = start(PackageListActivity::class.java, started(PackageListActivity::class.java))
        assertEquals("临床执业医师全程班", p.txt(R.id.toolbar_title))
        val r = p.rv(R.id.recy_list)
        until { rows(r) == 2 }
        val v = row(r, 0)
        // The date line joins the course period and the lesson count; the remaining days depend on
        // today's date, so only their form is checked.
        assertEquals("授课周期：2024.09.01-2025.03.01共(48)课时", v.txt(R.id.tv_date))
        assertTrue(v.txt(R.id.tv_time).matches(Regex("有效期剩余：\\d+天")))
        v.performClick()
        assertEquals("601", started(PackageDetailActivity::class.java).getStringExtra(PackageListActivity.PID))
    }

    @Test fun liveClasses() {
        login()
        val a = start(PublicLiveCourseActivity::class.java)
        val rv = a.rv(R.id.course_live_recycler)
        until { rows(rv) == 10 }
        a.click(R.id.ll_left)
        val pop = shadowOf(app).latestPopupWindow.contentView
        // Picking year entry 2 shows the month list, and month entry 3 narrows the list to 2
        // lessons and sets the label to that year and month.
        pick(pop.findViewById(R.id.lv_year), 2)
        assertEquals(View.VISIBLE, pop.findViewById<View>(R.id.lv_month).visibility)
        pick(pop.findViewById(R.id.lv_month), 3)
        until { rows(rv) == 2 }
        assertEquals("2019 3月", a.txt(R.id.tv_left_screen))
        row(rv, 0).performClick()
        assertEquals("204", started(CourseDetailActivity::class.java).getStringExtra("courseId"))
        // Calling onStart again, as on return from the detail screen, keeps the chosen filters, so
        // the list still has 2 rows.
        getInstrumentation().callActivityOnStart(a); settle() // back: the filters stay
        assertEquals(2, rows(rv))
    }

    @Test fun subjects() {
        login()
        val a = start(SubjectActivity::class.java)
        val rv = a.rv(R.id.subject_recy)
        until { rows(rv) == 10 }
        // Subjects page in 10 and then 3, and showing row 12 after that short page loads nothing
        // more.
        row(rv, 9); until { rows(rv) == 13 }
        row(rv, 12); settle(); assertEquals(13, rows(rv))
        row(rv, 12).performClick()
        assertEquals("https://m.vendor.example/act/a13.html", started(WebActivity::class.java).getStringExtra(url))
        // A new onStart reloads from page one, back to 10 rows, and paging to 13 works again.
        getInstrumentation().callActivityOnStart(a)
        until { rows(rv) == 10 }
        row(rv, 0); row(rv, 9); until { rows(rv) == 13 }
    }

    @Test fun vipPapers() {
        login()
        val x = start(ExPaperActivity::class.java, Intent().putExtra("courseId", "101"))
        x.click(R.id.ex_paper_mock)
        val v = start(VipExamActivity::class.java, started(VipExamActivity::class.java))
        val rv = v.rv(R.id.rcy_vip_test)
        until { rows(rv) == 3 }
        assertEquals("临床执业医师模拟考", v.txt(R.id.tv_title_info))
        // Row 0 opens the report for its paper and row 1 opens the exam itself, each with its own
        // id extra.
        row(rv, 0).performClick()
        assertEquals("7001", started(ExamReportActivity::class.java).getStringExtra("paper_relation_id"))
        row(rv, 1).performClick()
        assertEquals("7002", started(VipExamPageActivity::class.java).getStringExtra("PAPER_ID"))
        x.click(R.id.ex_paper_error)
        val e = start(VipErrorActivity::class.java, started(VipErrorActivity::class.java))
        val box = e.findViewById<ViewGroup>(R.id.fl_container)
        until { box.childCount > 0 }
        assertEquals(e.getString(R.string.screen_error_book), (box.getChildAt(0) as TextView).text)
        // recreate rebuilds the activity as a rotation does; the container must hold exactly one
        // child, so the page is not added twice.
        val r = Robolectric.buildActivity(VipErrorActivity::class.java).setup().recreate().get() // a rotation
        assertEquals(1, r.findViewById<ViewGroup>(R.id.fl_container).childCount)
    }
}
