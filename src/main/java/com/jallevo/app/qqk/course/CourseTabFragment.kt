/*
 * Shows a paged list of course packages fetched through ApiClient.PackageRepository, with two
 * drop-down filters above it: the left one narrows by a gradeId taken from getPackageTypes, and
 * the right one picks a sort key. Both menus share one PopupWindow and one ListView. isLeft
 * decides which adapter is attached and which choice a tap applies. The fragment state
 * packageType, gradeId, orderBy and pageNum feeds every getPackageData call. A new filter or
 * setType restarts at page 1, while the load-more listener advances pageNum. initView creates the
 * popup and its adapters before wiring the click listeners that use them.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.jallevo.app.qqk.view.CustomPopuWindow
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.fragment_course_tab.*
import kotlinx.android.synthetic.main.popupwindow_one_lv.view.*

class CourseTabFragment : Fragment() {

    // Inflated popup content holding pop_lv_one, the single list both menus reuse;
    // createPopupWindow must assign it before any header tap.
    private lateinit var layoutView: View
    // Set by the header taps and read by the item-click and dismiss listeners to decide which
    // adapter, state and header label a pick applies to.
    private var isLeft = true
    // These labels must match the `when` branches in createPopupWindow exactly, or a pick leaves
    // orderBy unchanged.
    private val rightList = arrayListOf("默认排序", "价格排序", "购买人数", "赠送教材")
    private lateinit var popupWindow: CustomPopuWindow
    private lateinit var leftAdapter: LeftAdapter
    private lateinit var orderAdapter: OrderByAdapter
    private lateinit var courseTabAdapter: CourseTabAdapter
    // Last chosen labels, copied back onto the header texts when the popup closes.
    private var lastLeft = "全部套餐"
    private var lastRight = "默认排序"
    // Page requested next, sent as a string; load-more increments it, and a new pick or setType
    // puts it back to 1.
    private var pageNum = 1
    private var orderBy = "default"

    // Empty means no grade filter; the leading entry LeftAdapter.setData inserts carries an empty
    // gradeId.
    private var gradeId = ""

    // Filled asynchronously by getCustomService, so it stays empty until getPublicInfo's callback
    // has run.
    private var consultUrl = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_course_tab, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    // Selects the request branch in getPackageData: 0, 1, or any other value.
    private var packageType = 0

    // The adapter and popup are built before the listeners, because the header and load-more
    // listeners reach leftAdapter, orderAdapter and layoutView.
    private fun initView() {
        course_all_recycler.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        courseTabAdapter = CourseTabAdapter()
        course_all_recycler.adapter = courseTabAdapter
        courseTabAdapter.setEmptyView(LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null))
        createPopupWindow()

        ll_left.setOnClickListener { v ->
            isLeft = true
            // Each header swaps its own adapter onto the shared list before showing the popup
            // under the tapped view.
            layoutView.pop_lv_one.adapter = leftAdapter
            popupWindow.showAsDropDown(v)
            iv_left_arrow.setImageResource(R.mipmap.pop_up_arrow)
            tv_left_screen.setTextColor(resources.getColor(R.color.color_FF00B956))
        }
        ll_right.setOnClickListener { v ->
            isLeft = false
            layoutView.pop_lv_one.adapter = orderAdapter
            // The sort list is refilled on every open; the check mark survives because
            // OrderByAdapter matches by label, not position.
            orderAdapter.setData(rightList.toMutableList())
            popupWindow.showAsDropDown(v)
            iv_right_arrow.setImageResource(R.mipmap.pop_up_arrow)
            tv_right_screen.setTextColor(resources.getColor(R.color.color_FF00B956))
        }
        courseTabAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity, CourseDetailActivity::class.java)
            intent.putExtra("courseId", courseTabAdapter.data[position].id)
            startActivity(intent)
        }

        courseTabAdapter.setOnLoadMoreListener(
            {
                // Further pages repeat the current sort, type and grade, so appended results match
                // the rows already shown.
                pageNum++
                getPackageData(orderBy, pageNum.toString(), packageType, gradeId)
            }, course_all_recycler
        )
        ll_customer_service.setOnClickListener {
            WebActivity.start(activity!!, consultUrl)
        }
        if (isAdded) {
            // arguments!! throws if the fragment was created without a Bundle; a missing "type"
            // key falls back to 0.
            packageType = arguments!!.getInt("type", 0)
            getPackageData(type = packageType)
        }
        getCustomService()
    }

    // Called from outside to switch the package type: clears both filters and loads page 1 with
    // the default order and an empty gradeId through getPackageData's defaults.
    fun setType(type: Int) {
        packageType = type
        pageNum = 1
        reSetStatue()
        getPackageData(type = packageType)
    }

    // Touches the header views and both adapters, so it only works once initView has run.
    private fun reSetStatue() {
        tv_right_screen.text = "默认排序"
        tv_left_screen.text = "全部套餐"
        lastLeft = "全部套餐"
        lastRight = "默认排序"
        orderBy = "default"
        gradeId = ""
        leftAdapter.removeSelectState()
        orderAdapter.removeSelectState()
    }


    private fun getCustomService() {
        ApiClient.NetworkApi.getPublicInfo {
            // The stored consult link is the server URL with the saved username appended as a
            // query parameter.
            consultUrl = it.consultUrl + "?username=" + ProfileLocalStore.userName
        }
    }

    // Page "1" replaces the list and turns off load-more when the first page doesn't fill the
    // screen; later pages are appended, and an empty later page ends load-more. For example, type
    // 2, page "3" calls getClassPackageResult("1", order, "3", "0", "1", gradeId, token) and
    // appends the rows.
    private fun getPackageData(
        order: String = "default", page: String = "1", type: Int = 0,
        gradeId: String = ""
    ) {
        if (type == 0) {
            ApiClient.PackageRepository.getPackageResult(
                "9", order, page, "0", gradeId, ProfileLocalStore.token
            ) {
                Log.e(TAG, "-------优惠套餐------->${it.list}")
                if (page.toInt() == 1) {
                    courseTabAdapter.setNewData(it.list.toMutableList())
                    courseTabAdapter.disableLoadMoreIfNotFullPage(course_all_recycler)
                } else {
                    // loadMoreEnd stops the adapter from firing the load-more listener again.
                    if (it.list.size == 0) courseTabAdapter.loadMoreEnd()
                    else {
                        courseTabAdapter.addData(it.list.toMutableList())
                        courseTabAdapter.loadMoreComplete()
                    }
                }
            }
            // The left menu is refreshed only with the first page; type 0 asks getPackageTypes
            // with "1", while both other branches pass "0".
            if (page == "1") {
                ApiClient.PackageRepository.getPackageTypes(
                    ProfileLocalStore.token, "1"
                ) { leftAdapter.setData(it) }
            }

        } else if (type == 1) {
            // Types 1 and other differ only in the fifth argument, "0" here and "1" in the else
            // branch.
            ApiClient.PackageRepository.getClassPackageResult(
                "1", order, page, "0", "0", gradeId, ProfileLocalStore.token
            ) {

                Log.e(TAG, "-------精品单班------->${it.list}")

                if (page.toInt() == 1) {
                    courseTabAdapter.setNewData(it.list.toMutableList())
                    courseTabAdapter.disableLoadMoreIfNotFullPage(course_all_recycler)
                } else {
                    if (it.list.size == 0) courseTabAdapter.loadMoreEnd()
                    else {
                        courseTabAdapter.addData(it.list.toMutableList())
                        courseTabAdapter.loadMoreComplete()
                    }
                }

            }

            if (page == "1") {
                ApiClient.PackageRepository.getPackageTypes(
                    ProfileLocalStore.token, "0"
                ) { leftAdapter.setData(it) }
            }
        } else {
            ApiClient.PackageRepository.getClassPackageResult(
                "1", order, page, "0", "1", gradeId, ProfileLocalStore.token
            ) {
                if (page.toInt() == 1) {
                    courseTabAdapter.setNewData(it.list.toMutableList())
                    courseTabAdapter.disableLoadMoreIfNotFullPage(course_all_recycler)
                } else {
                    if (it.list.size == 0) courseTabAdapter.loadMoreEnd()
                    else {
                        courseTabAdapter.addData(it.list.toMutableList())
                        courseTabAdapter.loadMoreComplete()
                    }
                }

            }
            if (page == "1") {
                ApiClient.PackageRepository.getPackageTypes(
                    ProfileLocalStore.token, "0"
                ) { leftAdapter.setData(it) }
            }
        }
    }

    private fun createPopupWindow() {
        layoutView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_one_lv, null)
        popupWindow = CustomPopuWindow(
            layoutView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        popupWindow.animationStyle = R.style.PopupWindowAnimation
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        // A background drawable lets the focusable, outside-touchable popup close on a touch
        // outside it.
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        leftAdapter = LeftAdapter(activity!!)
        orderAdapter = OrderByAdapter(activity!!)
        // The one list view serves both popups; isLeft tells which adapter the tapped position
        // selects in and which pick is applied.
        layoutView.pop_lv_one.setOnItemClickListener { _, _, position, _ ->
            if (isLeft) leftAdapter.setSelectedPosition(position)
            else orderAdapter.setSelectedPosition(position)
            // Any new pick restarts paging, so the request below always asks for page "1" and
            // replaces the list.
            if (pageNum != 1) pageNum = 1
            if (isLeft) {
                lastLeft = leftAdapter.getSelectedText()
                // Position 0 is the synthetic all entry with an empty gradeId, so choosing it
                // drops the grade filter.
                gradeId = (leftAdapter.getItem(position) as PackageTypeResponse).gradeId
            } else {
                lastRight = orderAdapter.getSelectedText()
                // map the displayed sort label to the server's sort key
                when (lastRight) {
                    "默认排序" -> orderBy = "default"
                    "价格排序" -> orderBy = "price"
                    "购买人数" -> orderBy = "buy_num"
                    "赠送教材" -> orderBy = "book"
                }
            }

            // Dismissing first runs the dismiss listener, which restores the arrows and colours
            // and writes the chosen label, before the refetch starts.
            popupWindow.dismiss()
            getPackageData(orderBy, pageNum.toString(), packageType, gradeId)

        }
        layoutView.view_back.setOnClickListener { popupWindow.dismiss() }
        popupWindow.setOnDismissListener {
            iv_left_arrow.setImageResource(R.mipmap.pop_down_arrow)
            iv_right_arrow.setImageResource(R.mipmap.pop_down_arrow)
            tv_left_screen.setTextColor(resources.getColor(R.color.color_FF666666))
            tv_right_screen.setTextColor(resources.getColor(R.color.color_FF666666))
            // Only the header of the menu that was open gets its label updated.
            if (isLeft) tv_left_screen.text = lastLeft
            else {
                tv_right_screen.text = lastRight
            }
        }
    }

    class ViewHolder(itemView: View) {
        var tv_condition: TextView = itemView.findViewById<TextView>(R.id.tv_condition)
    }

    class RightViewHolder(itemView: View) {
        var tv_condition: TextView = itemView.findViewById<TextView>(R.id.tv_condition)

    }

    // Left menu adapter; the selection is kept as a name, so it survives setData refreshes while
    // that name is still present, and rows sharing a name all show as selected.
    class LeftAdapter(val mContext: FragmentActivity) : BaseAdapter() {
        private val list = ArrayList<PackageTypeResponse>()
        private var selectedText = ""

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var vh: ViewHolder
            var view: View
            if (null == convertView) {
                view = View.inflate(parent?.context, R.layout.item_lv_screen, null)
                vh = ViewHolder(view)
                view.tag = vh
            } else {
                view = convertView
                vh = convertView.tag as ViewHolder
            }
            vh.tv_condition.text = list[position].name
            val drawable = mContext.resources.getDrawable(R.mipmap.pop_selected)
            if (selectedText == list[position].name) {
                // setCompoundDrawables draws nothing without bounds, so they are set from the
                // drawable's minimum size before attaching it.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                vh.tv_condition.setCompoundDrawables(null, null, drawable, null)
                vh.tv_condition.setTextColor(mContext.resources.getColor(R.color.color_FF00B956))
            } else {
                vh.tv_condition.setCompoundDrawables(null, null, null, null)
                vh.tv_condition.setTextColor(mContext.resources.getColor(R.color.color_FF666666))
            }
            return view
        }

        override fun getItem(position: Int): Any = list[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getCount(): Int = list.size

        /**
         * Always puts an all entry with empty fields first, so count is data.size + 1 and server
         * rows start at position 1.
         */
        fun setData(data: List<PackageTypeResponse>) {
            list.clear()
            list.add(PackageTypeResponse("", "", "全部套餐"))
            list.addAll(data)
            notifyDataSetChanged()
        }

        fun setSelectedPosition(position: Int) {
            // A position at or past count leaves the previous selection unchanged.
            if (position < count) selectedText = list[position].name
        }

        fun getSelectedText() = selectedText

        fun removeSelectState() {
            selectedText = ""
            notifyDataSetChanged()
        }
    }

    // Sort menu adapter, following the same label-matching selection scheme as LeftAdapter but
    // over plain strings.
    class OrderByAdapter(val mContext: FragmentActivity) : BaseAdapter() {
        private val list = ArrayList<String>()
        private var selectedText = ""

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var vh: RightViewHolder
            var view: View
            if (null == convertView) {
                view = View.inflate(parent?.context, R.layout.item_lv_screen, null)
                vh = RightViewHolder(view)
                view.tag = vh
            } else {
                view = convertView
                vh = convertView.tag as RightViewHolder
            }
            vh.tv_condition.text = list[position]
            val drawable = mContext.resources.getDrawable(R.mipmap.pop_selected)
            // A row is checked when its label equals the stored selection, whatever position it
            // now sits at.
            if (selectedText == list[position]) {
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                vh.tv_condition.setCompoundDrawables(null, null, drawable, null)
                vh.tv_condition.setTextColor(mContext.resources.getColor(R.color.color_FF00B956))
            } else {
                vh.tv_condition.setCompoundDrawables(null, null, null, null)
                vh.tv_condition.setTextColor(mContext.resources.getColor(R.color.color_FF666666))
            }
            return view
        }

        override fun getItem(position: Int): Any = list[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getCount(): Int = list.size

        fun setData(data: List<String>) {
            list.clear()
            list.addAll(data)
            notifyDataSetChanged()
        }

        fun setSelectedPosition(position: Int) {
            if (position < count) selectedText = list[position]
        }

        fun getSelectedText() = selectedText

        fun removeSelectState() {
            selectedText = ""
            notifyDataSetChanged()
        }
    }

    companion object {
        const val TAG = "CourseTabFragment"
    }

    // Binds each PackageResult row; the row position of a tapped item indexes data for the
    // courseId extra in initView.
    class CourseTabAdapter : BaseQuickAdapter<PackageResult, BaseViewHolder>(R.layout.item_welfare_layout) {

        override fun convert(helper: BaseViewHolder, item: PackageResult) {
            helper.setText(R.id.tv_welfare_title, item.title)
            helper.setText(
                R.id.tv_time, "开课：${ToastHelper.formatDate(item.startTime.toInt())}-${ToastHelper.formatDate(
                    item.endTime.toInt())}"
            )
            // setGone(id, false) hides the tag; a value of "0" hides it, and any other value shows
            // it with its label.
            if (item.book == "0") helper.setGone(R.id.tv_book_tag, false)
            else {
                helper.setGone(R.id.tv_book_tag, true)
                helper.setText(R.id.tv_book_tag, "含教材")
            }
            if (item.video == "0") helper.setGone(R.id.tv_video_tag, false)
            else {
                helper.setGone(R.id.tv_video_tag, true)
                helper.setText(R.id.tv_video_tag, "含录播")
            }
            // For buyNum "12" the text is "12人已购买", length 6. indexOf finds 人 at 2, so chars 0–2
            // become orange at 40px and the grey span runs from 2 to 5.
            val string = item.buyNum + "人已购买"
            val style = SpannableString(string)
            style.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF770A")), 0, string.indexOf("人", 0, false),
                0
            )
            style.setSpan(AbsoluteSizeSpan(40), 0, string.indexOf("人", 0, false), 0)
            style.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF3F3F3F")), string.indexOf("人", 0, false), string.length - 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            helper.setText(R.id.tv_person_num, style)
            // Only the exact string "0.00" counts as free; other forms such as "0" go through the
            // price branch.
            if (item.price == "0.00") {
                helper.setText(R.id.tv_type, "免费")
                helper.setTextColor(R.id.tv_type, Color.parseColor("#00B956"))
            } else {
                val spannableStringBuilder =
                    SpannableStringBuilder("¥" + ToastHelper.formatPrice(item.price))
                // The currency sign is scaled to 60% so it reads smaller than the formatted amount
                // that follows.
                spannableStringBuilder.setSpan(
                    RelativeSizeSpan(0.6f), 0, "¥".length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                helper.setText(R.id.tv_type, spannableStringBuilder)
                helper.setTextColor(R.id.tv_type, Color.parseColor("#FF5900"))
            }
            // The default drawable is passed for use when the icon can't be shown.
            ImageLoader.load(
                helper.getView(R.id.iv_icon), item.icon, R.drawable.welfare_activity_default
            )
        }
    }
}
