/*
 * Shows all courses as three tabs, each backed by its own CourseTabFragment in one frame layout.
 * onCreate reads the TYPE extra before initView. initView passes that value to every fragment as a
 * "type" argument and also uses it to pick the opening tab. Selecting a tab later passes its
 * position to the matching fragment.
 */
package com.jallevo.app.qqk.course

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.TextView

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.jallevo.app.qqk.base.BaseActivity
import com.solmevan.doctor.R

class AllCourseActivity : BaseActivity() {

    /**
     * Defaults to 0, so a start without the extra opens the first tab.
     */
    private var type: Int = 0
    /**
     * The titles, iconSelect and iconUnSelect arrays are read at the same index, so they must keep
     * one entry per tab in the same order.
     */
    private val titles = arrayOf("优惠套餐", "精品单班", "双师带读")
    private val iconSelect = intArrayOf(R.mipmap.course_discounts_true
            , R.mipmap.course_high_quality_true
            , R.mipmap.course_teacher_reading_true)
    private val iconUnSelect = intArrayOf(R.mipmap.course_discounts_false
            , R.mipmap.course_high_quality_false
            , R.mipmap.course_teacher_reading_false)
    private var fragments = ArrayList<Fragment>()
    private var mTabEntity = ArrayList<CustomTabEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_course)
        type = intent.getIntExtra(TYPE, 0)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.toolbar_back)
                .setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).text = "全部课程"

        // All three fragments share this one Bundle, so each starts with the same type, not its
        // own tab position.
        val bundle = Bundle()
        bundle.putInt("type", type)

        val fragment1 = CourseTabFragment()
        fragment1.arguments = bundle
        val fragment2 = CourseTabFragment()
        fragment2.arguments = bundle
        val fragment3 = CourseTabFragment()
        fragment3.arguments = bundle

        fragments.add(fragment1)
        fragments.add(fragment2)
        fragments.add(fragment3)
        for (i in 0 until titles.size) {
            mTabEntity.add(CourseTabEntity(titles[i], iconSelect[i], iconUnSelect[i]))
        }
        findViewById<CommonTabLayout>(R.id.tabLayout)
                .setTabData(mTabEntity, this, R.id.frameLayout, fragments)
        // Set after setTabData; with type 1, for example, the second tab and fragment2 show first.
        findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = type
        findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(
                object : OnTabSelectListener {
                    // Only positions 0 to 2 occur, since three tabs were added; each goes to the
                    // fragment at that index.
                    override fun onTabSelect(position: Int) {
                        when (position) {
                            0 -> fragment1.setType(position)
                            1 -> fragment2.setType(position)
                            2 -> fragment3.setType(position)
                            else -> {
                            }
                        }
                    }

                    override fun onTabReselect(position: Int) {}
                })
    }

    companion object {

        const val TYPE = "type"

        /**
         * Both overloads store type under TYPE, which is the key onCreate reads back.
         */
        fun startToActivity(activity: Activity, type: Int = 0) {
            val intent = Intent(activity, AllCourseActivity::class.java)
            intent.putExtra(TYPE, type)
            activity.startActivity(intent)
        }

        fun startToActivity(activity: Context, type: Int = 0) {
            val intent = Intent(activity, AllCourseActivity::class.java)
            intent.putExtra(TYPE, type)
            activity.startActivity(intent)
        }
    }
}
