/*
 * Shows a paged list of public live courses with two dropdown filters: a year and month popup on
 * the left and a sort-order popup on the right. Every load goes through getAllLiveList, which
 * takes the year and month from the two PopWindowAdapter selections and the sort label kept in
 * lastRight, then either replaces the list (page 1) or appends to it. pageNum is shared by
 * onStart, the load-more listener and every filter pick, and each filter pick resets it to 1
 * before reloading. The popups and their adapters are built from onCreate, so they exist before
 * onStart sends the first request. Course rows are drawn by CouresLiveAdapter, which nests a
 * horizontal row of teacher avatars from HeadImageAdapter.
 */
package com.jallevo.app.qqk.course

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ApiClient.CourseApi
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.jallevo.app.qqk.view.CustomPopuWindow
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_public_live_course.*
import kotlinx.android.synthetic.main.popupwindow_one_lv.view.*
import kotlinx.android.synthetic.main.popuwindow_two_lv.view.*

class PublicLiveCourseActivity : BaseActivity(){

    private lateinit var rightPopupWindow: CustomPopuWindow
    private lateinit var orderAdapter: CourseTabFragment.OrderByAdapter
    private lateinit var courseLiveAdapter: CouresLiveAdapter
    // The first entry is a label, not a year, so picking it clears the year filter and hides the
    // month list.
    private val yearList = arrayListOf<String>("直播日历", "2018", "2019", "2020")
    // The first entry "全部月份" has no digits, so monthValue sends an empty month for it.
    private val monthList = arrayListOf<String>("全部月份", "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月")
    // These labels are turned into request values by orderValue, and the picked one is kept in
    // lastRight.
    private val rightList = arrayListOf<String>("默认排序", "最近开课", "免费优先", "精品优先")

    // Page 1 replaces the list and higher pages append; load-more raises it, and onStart and every
    // filter pick set it back to 1.
    private var pageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_live_course)
        initView()
    }

    private fun initView() {
        toolbar_back.setOnClickListener {
            finish()
        }

        toolbar_title.text = "直播公开课"

        course_live_recycler.apply {
            layoutManager = LinearLayoutManager(this@PublicLiveCourseActivity, LinearLayoutManager.VERTICAL, false)
            courseLiveAdapter = CouresLiveAdapter(R.layout.item_course_layout)
            adapter = courseLiveAdapter
            // The adapter shows this view whenever its data list is empty, for example when page 1
            // comes back with no courses.
            courseLiveAdapter.setEmptyView(LayoutInflater.from(this@PublicLiveCourseActivity).inflate(R.layout.layout_empty_view, null))
            courseLiveAdapter.setOnLoadMoreListener({
                // Each further page keeps the current year, month and sort choices.
                pageNum++
                getAllLiveList(pageNum, yearValue(), monthValue(), orderValue(lastRight))
            }, course_live_recycler)
            // Only the course id is handed to the detail screen, under the key "courseId".
            courseLiveAdapter.setOnItemClickListener { adapter, view, position ->
                val intent = Intent(this@PublicLiveCourseActivity, CourseDetailActivity::class.java)
                intent.putExtra("courseId", courseLiveAdapter.data[position].id)
                startActivity(intent)
            }
        }
        initYearMothPopuwindow()
        initLivePopuwindow()


        ll_left.setOnClickListener {
            // Both lists are refilled each time the popup opens, but the adapters keep their
            // selected text, so the last pick stays highlighted.
            yearAdapter.setPopData(yearList)
            monthAdapter.setPopData(monthList)
            leftPopupWindow.showAsDropDown(it)
            // The label and arrow stay highlighted only while the popup is open; the dismiss
            // listener puts them back.
            tv_left_screen.setTextColor(getResources().getColor(R.color.color_FF00B956))// 设置文本颜色
            iv_left_arrow.setImageResource(R.mipmap.pop_up_arrow)

        }
        ll_right.setOnClickListener {
            rightPopupWindow.showAsDropDown(it)
            tv_right_screen.setTextColor(getResources().getColor(R.color.color_FF00B956))// 设置文本颜色
            iv_right_arrow.setImageResource(R.mipmap.pop_up_arrow)

        }
    }

    override fun onStart() {
        super.onStart();
        // Every time the screen becomes visible, the list reloads from page 1 with the current
        // year, month and sort choices.
        pageNum = 1
        getAllLiveList(pageNum, yearValue(), monthValue(), orderValue(lastRight))
    }

    /**
     * 获取直播公开课
     */
    private fun getAllLiveList(page: Int = 1, year: String = "", month: String = "", order: String = "default") {
        CourseApi.getLiveCourseList(
                "100",
                ProfileLocalStore.getUserId(),
                "$page",
                "10",
                year,
                month,
                order,
                "1") {
            if (page == 1) {
                courseLiveAdapter.setNewData(it.list)
                // If page 1 does not fill the screen, load-more is switched off so the listener
                // does not ask for page 2.
                courseLiveAdapter.disableLoadMoreIfNotFullPage(course_live_recycler)
            } else {
                // An empty later page ends paging; pageNum has already been raised for it and
                // stays there until the next reset.
                if (it.list.size == 0) {
                    courseLiveAdapter.loadMoreEnd()
                } else {
                    // A non-empty page is appended and load-more is re-armed for the next page.
                    courseLiveAdapter.addData(it.list)
                    courseLiveAdapter.loadMoreComplete()
                }
            }
        }
    }

    // Set by initYearMothPopuwindow; yearValue and monthValue read these adapters, so that setup
    // must run before any request.
    private lateinit var leftPopupWindow: CustomPopuWindow
    private lateinit var yearAdapter: PopWindowAdapter
    private lateinit var monthAdapter: PopWindowAdapter

    /**
     * "直播日历"和"全部月份"的PopuWindow
     */
    private fun initYearMothPopuwindow() {
        val lv_two_view = LayoutInflater.from(this).inflate(R.layout.popuwindow_two_lv, null)
        leftPopupWindow = CustomPopuWindow(lv_two_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        leftPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation)
        leftPopupWindow.setFocusable(true) //可以获取焦点
        leftPopupWindow.setOutsideTouchable(true) //设置点击外部区域可以被关闭
        leftPopupWindow.setBackgroundDrawable(BitmapDrawable())

        yearAdapter = PopWindowAdapter(this)
        lv_two_view.lv_year.adapter = yearAdapter
        lv_two_view.lv_year.setOnItemClickListener { adapterView, view, position, id ->
            yearAdapter.setSelectedPosition(position)
            // For a year pick, the left label will show just the year, for example "2019".
            lastLeft = yearAdapter.getSelectedText()
            yearAdapter.notifyDataSetChanged()
            // Clearing the month selection stops a month picked under the old year from being sent
            // with the new one; "" matches no row, so no month is highlighted.
            monthAdapter.setSelectedText("")
            monthAdapter.setPopData(monthList)
            lv_two_view.lv_month.setSelection(0)

            // Picking "直播日历" gives an empty year, which means no year filter.
            var year = if (yearAdapter.getSelectedText() == "直播日历") {
                ""
            } else {
                yearAdapter.getSelectedText()
            }
            // With no year there is no month to choose, so the popup closes and the list reloads
            // at once; a real year leaves the popup open for a month pick.
            if (year.isEmpty()) {
                lv_two_view.lv_month.visibility = View.GONE
                leftPopupWindow.dismiss()
                pageNum = 1
                getAllLiveList(pageNum, year, "", orderValue(lastRight))
            } else {
                lv_two_view.lv_month.visibility = View.VISIBLE
            }
        }

        monthAdapter = PopWindowAdapter(this)
        lv_two_view.lv_month.adapter = monthAdapter
        lv_two_view.lv_month.setOnItemClickListener { adapterView, view, position, id ->
            monthAdapter.setSelectedPosition(position)
            // The label combines both picks, for example "2019 3月"; picking "全部月份" gives "2019
            // 全部月份" and an empty month value.
            lastLeft = yearAdapter.getSelectedText() + " " + monthAdapter.getSelectedText()
            pageNum = 1
            getAllLiveList(pageNum, yearValue(), monthValue(), orderValue(lastRight))
            leftPopupWindow.dismiss()
        }
        lv_two_view.view_back_ground.setOnClickListener {
            leftPopupWindow.dismiss()
        }
        leftPopupWindow.setOnDismissListener {
            tv_left_screen.setTextColor(getResources().getColor(R.color.color_FF666666))// 设置文本颜色
            iv_left_arrow.setImageResource(R.mipmap.pop_down_arrow)  // 恢复箭头
            // The toolbar label is only refreshed when the popup closes, from lastLeft.
            tv_left_screen.text = lastLeft
        }
    }

    // Text shown on the left and right filter labels after their popups close; lastRight also
    // feeds orderValue on every request.
    private var lastLeft = "直播日历"
    private var lastRight = "默认排序"

    /**
     * "默认排序"的PopuWindow
     */
    private fun initLivePopuwindow() {
        val rightPopView = LayoutInflater.from(this).inflate(R.layout.popupwindow_one_lv, null)
        rightPopupWindow = CustomPopuWindow(rightPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rightPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation)
        rightPopupWindow.setFocusable(true)
        rightPopupWindow.setOutsideTouchable(true)
        rightPopupWindow.setBackgroundDrawable(BitmapDrawable())

        orderAdapter = CourseTabFragment.OrderByAdapter(this)
        rightPopView.pop_lv_one.adapter = orderAdapter
        orderAdapter.setData(rightList)
        rightPopView.pop_lv_one.setOnItemClickListener { adapterView, view, position, id ->
            orderAdapter.setSelectedPosition(position)
            lastRight = orderAdapter.getSelectedText()
            pageNum = 1
            getAllLiveList(pageNum, yearValue(), monthValue(), orderValue(lastRight))
            rightPopupWindow.dismiss()
        }

        rightPopView.view_back.setOnClickListener {
            rightPopupWindow.dismiss()
        }
        rightPopupWindow.setOnDismissListener {
            tv_right_screen.setTextColor(getResources().getColor(R.color.color_FF666666))// 设置文本颜色
            tv_right_screen.text = lastRight
            iv_right_arrow.setImageResource(R.mipmap.pop_down_arrow)  // 恢复箭头
        }
    }

    // The year and month sent to the server: a row label such as "直播日历" or "全部月份", or no
    // pick yet, sends none, and "3月" is sent as "3".
    private fun yearValue() = yearAdapter.getSelectedText().filter { it.isDigit() }
    private fun monthValue() = monthAdapter.getSelectedText().filter { it.isDigit() }

    // Maps a sort label from rightList to the value sent to the server; any label not listed falls
    // back to "goods", the same as "精品优先".
    private fun orderValue(value: String): String {
        return when (value) {
            "默认排序" -> "default"
            "最近开课" -> "lasted_class_tim"
            "免费优先" -> "price"
            "精品优先" -> "goods"
            else -> {
                "goods"
            }
        }
    }

    // Serves both the year and the month list. Selection is stored as row text, not as an index,
    // so a row is highlighted when its text equals selectedText.
    internal class PopWindowAdapter(val mContext: Context) : BaseAdapter() {

        private val dataList = ArrayList<String>()
        /**
         * The default matches the first row of yearList, so that row starts highlighted; in the
         * month list it matches no row and monthValue reads it as an empty month.
         */
        private var selectedText: String = "直播日历"

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder
            // Reuses a recycled row when there is one; its ViewHolder is kept in the view's tag,
            // so findViewById runs only once for each new row.
            if (convertView == null) {
                view = LayoutInflater.from(parent?.context).inflate(R.layout.item_lv_live, null)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                view = convertView
                holder = view.tag as ViewHolder
            }
            holder.tv_date.text = dataList[position]
            if (this.selectedText == dataList[position]) {
                holder.tv_date.setTextColor(mContext.resources.getColor(R.color.color_FF00B956))
            } else {
                holder.tv_date.setTextColor(mContext.resources.getColor(R.color.color_FF333333))
            }
            return view
        }

        override fun getItem(position: Int): Any = dataList[position]


        override fun getItemId(position: Int) = position.toLong()


        override fun getCount() = dataList.size


        fun setPopData(dataList: List<String>) {
            this.dataList.clear()
            this.dataList.addAll(dataList)
            notifyDataSetChanged()
        }

        fun setSelectedPosition(position: Int) {
            // A position at or beyond the row count is ignored and the previous selection stays.
            if (position < count) {
                this.selectedText = dataList.get(position)
            }
        }

        fun getSelectedText(): String {
            return selectedText
        }

        fun setSelectedText(text: String) {
            selectedText = text
        }

    }

    // Holds the one text view of an item_lv_live row for PopWindowAdapter.getView.
    class ViewHolder(itemView: View) {
        var tv_date: TextView = itemView.findViewById(R.id.tv_date)

    }

    internal class CouresLiveAdapter(resId: Int) : BaseQuickAdapter<LiveCourseResponse, BaseViewHolder>(resId) {
        override fun convert(helper: BaseViewHolder, item: LiveCourseResponse) {
            initTeacherInfo(helper, item)
            // An empty start time leaves tv_buy_num as the layout set it; "0" hides the field, but
            // its text is still set.
            if (item.startTime.length != 0) {
                if (item.startTime == "0") {
                    helper.setVisible(R.id.tv_buy_num, false)
                } else {
                    helper.setVisible(R.id.tv_buy_num, true)
                }
                helper.setText(R.id.tv_buy_num, "开课时间:" + ToastHelper.formatTime((item.startTime.toInt())))
            }
            helper.setText(R.id.tv_course_title, item.title)
            // Only the exact string "0.00" counts as free; "0" or "0.0" would go to the priced
            // branch.
            if (item.price.equals("0.00")) {
                helper.setText(R.id.tv_course_price, "免费")
                helper.setTextColor(R.id.tv_course_price, mContext.getResources().getColor(R.color.color_FF00B956))
            } else {
                helper.setTextColor(R.id.tv_course_price, mContext.getResources().getColor(R.color.color_FFFF5900))
                var span = SpannableStringBuilder("¥" + ToastHelper.formatPrice(item.price))
                // The span covers only index 0, the "¥" sign, drawing it at 60% of the price text
                // size.
                span.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.tv_course_price, span)
            }
            helper.setText(R.id.tv_course_msg, item.msg)
            // TextUtils.isEmpty is true for both null and "", so either hides the message line.
            if (TextUtils.isEmpty(item.msg)) {
                helper.setVisible(R.id.tv_course_msg, false)
            } else {
                helper.setVisible(R.id.tv_course_msg, true)
            }

        }

        /**
         * Each bind gives the nested horizontal list a new layout manager and a new
         * HeadImageAdapter filled with this course's teachers.
         */
        private fun initTeacherInfo(holder: BaseViewHolder, item: LiveCourseResponse) {
            val name_recyview = holder.getView<RecyclerView>(R.id.name_recyview)
            name_recyview.setLayoutManager(LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false))
            val adapter = HeadImageAdapter(R.layout.item_course_name_img)
            holder.getView<RecyclerView>(R.id.name_recyview).adapter = adapter
            adapter.setNewData(item.teachers)
        }
    }

    internal class HeadImageAdapter(resId: Int) : BaseQuickAdapter<TeacherInfo, BaseViewHolder>(resId) {
        override fun convert(helper: BaseViewHolder, item: TeacherInfo) {
            // Avatars are cropped to a circle, and the default avatar drawable is shown until the
            // image has loaded.
            Glide.with(mContext).load(item.avatar)
                    .apply(RequestOptions().circleCrop().placeholder(R.drawable.user_avatar_default))
                    .into(helper.getView<ImageView>(R.id.iv_head_icon))
            helper.setText(R.id.tv_name, item.name)
        }
    }

    companion object {
        val TAG: String = "PublicLiveCourseActivity"
    }
}
