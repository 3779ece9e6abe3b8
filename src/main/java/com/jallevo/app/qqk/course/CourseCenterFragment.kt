/*
 * Shows a course center screen as one RecyclerView. Its header holds a banner, three shortcut
 * links and a count of the user's courses, its rows list recommended courses, and its footer leads
 * to the full course list. onViewCreated builds the list, header and footer once and keeps the
 * header views in fields. onResume and the b callback registered on the EasyRefreshLayout then
 * rerun the same four ApiClient requests, whose success callbacks fill the banner, the course
 * count, the book links and the rows. Banner taps are recorded and routed by bannerToDetail
 * according to each item's type and target string.
 */
package com.jallevo.app.qqk.course

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.e_2
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.app.EventBusHelper
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import com.jallevo.app.qqk.question.vip.ExPaperActivity
import com.solmevan.doctor.R

/**
 * 页面：课程中心
 */

class CourseCenterFragment : Fragment() {

    /**
     * Set in initRecyclerView from the header, then rewritten by getMyCourse with the number of
     * courses returned.
     */
    private lateinit var tv_head_course :TextView
    /**
     * Assigned in initRecyclerView, which runs from onViewCreated, so it is ready before onResume
     * passes it to initTopBanner.
     */
    private lateinit var banner:ConvenientBanner<AdsActivityResponse>
    private lateinit var recommendAdapter:CouresAdapter
    /**
     * These three keep their initial values until getPublicInfo succeeds; the book shortcut reads
     * them at click time, so a tap before the response passes the initial values to WebActivity.
     */
    private var bookUrl = ""
    private var callPhone = ""
    /**
     * Stored with a username query appended, so a base value U becomes U?username= followed by the
     * stored user name.
     */
    private var consultUrl = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_course_center, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
    }


    /**
     * Needs the fragment's view and activity, so it is called only from onViewCreated; it builds
     * the header and footer, wires their clicks and stores the banner and course-count views for
     * later requests.
     */
    private fun initRecyclerView() {
        val course_recyview = view!!.findViewById<RecyclerView>(R.id.course_recyview)
        val layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        course_recyview.setLayoutManager(layoutManager)
        recommendAdapter = CouresAdapter(R.layout.item_course_layout)
        val headView = LayoutInflater.from(activity).inflate(R.layout.header_course_layout,null)
        // Shortcut listeners are attached before the header is handed to the adapter.
        initHeadViewLayout(headView)
        recommendAdapter.setHeaderView(headView)
        val rl_course = headView.findViewById<RelativeLayout>(R.id.rl_course)
        rl_course.setOnClickListener {
            startActivity(Intent(activity,MyCourseActivity::class.java))
        }

        val footerView = LayoutInflater.from(activity).inflate(R.layout.footer_course_layout,null)
        recommendAdapter.setFooterView(footerView)
        val course_more = footerView.findViewById<ConstraintLayout>(R.id.course_more)
        course_more.setOnClickListener {
            startActivity(Intent(activity,AllCourseActivity::class.java))
        }
        banner = headView.findViewById(R.id.course_banner)
        // The adapter is attached only after its header and footer are set.
        view!!.findViewById<RecyclerView>(R.id.course_recyview).adapter = recommendAdapter

        // Opens the detail page with the id of the tapped course, read from the adapter's current
        // data list.
        recommendAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(activity, CourseDetailActivity::class.java)
            intent.putExtra("courseId",recommendAdapter.data[position].id)
            startActivity(intent)
        }
        tv_head_course= headView.findViewById(R.id.tv_head_course)
        val easyRefreshLayout = view!!.findViewById<EasyRefreshLayout>(R.id.easyRefreshLayout)
        easyRefreshLayout.setLoadMoreModel(e_2.NONE)
        easyRefreshLayout.setBackgroundColor(resources.getColor(R.color.color_white))
        // The b override reloads all four data sources, the same calls as onResume, and then calls
        // a on the layout; the a override does nothing.
        easyRefreshLayout.a(object : EasyRefreshLayout.b_2 {
            override fun a() {

            }

            override fun b() {
                initTopBanner(banner)
                getMyCourse()
                getBookInfo()
                getRecommendCourseList()
                easyRefreshLayout.a()
            }

        })

    }

     /**
      * Reloads each time the fragment returns to the foreground; each request updates its own
      * views when it succeeds, in no fixed order.
      */
     override fun onResume() {
        super.onResume()
        initTopBanner(banner)
        getMyCourse()
        getBookInfo()
        getRecommendCourseList()
    }

    private fun getBookInfo(){
        // Only a success callback is given, so when the request fails the three fields keep their
        // previous values.
        ApiClient.NetworkApi.getPublicInfo(success = {
            bookUrl = it.bookUrl
            callPhone = it.callPhone
            consultUrl = it.consultUrl + "?username=${ProfileLocalStore.userName}"

        })
    }
    private fun getRecommendCourseList(){
        // The success callback replaces all rows with the returned list through setNewData.
        ApiClient.CourseApi.getRecommendCourses("100",ProfileLocalStore.token,"1",
            success = {
                recommendAdapter.setNewData(it.list)
            })
    }

    @SuppressLint("SetTextI18n")
    private fun getMyCourse(){
        // Shows only the size of the returned list, e.g. three courses give 已添加3个课程.
        ApiClient.CourseApi.getMyCourse(ProfileLocalStore.getUserId(),ProfileLocalStore.token, success = {
            tv_head_course.text = "已添加${it.size}个课程"
        })
    }
    /**
     * Wires the three header shortcuts; the book shortcut opens WebActivity with bookUrl plus the
     * consult URL and phone gathered by getBookInfo.
     */
    private fun initHeadViewLayout(headView: View) {
        val tv_all_course = headView.findViewById<TextView>(R.id.tv_all_course)
        val tv_live_course = headView.findViewById<TextView>(R.id.tv_live_course)
        val tv_book_course = headView.findViewById<TextView>(R.id.tv_book_course)
        tv_all_course.setOnClickListener {
            startActivity(Intent(activity,AllCourseActivity::class.java))

        }
        tv_live_course.setOnClickListener {
            startActivity(Intent(activity,PublicLiveCourseActivity::class.java))

        }
        tv_book_course.setOnClickListener {
            WebActivity.open(activity!!, bookUrl,true,consultUrl,callPhone)

        }

    }

    // 加载顶部轮播图
    private fun initTopBanner(course_banner: ConvenientBanner<AdsActivityResponse>) {
        // Each success rebuilds the banner through bannerSetting with the fresh list, so a refresh
        // replaces the old pages.
        ApiClient.ActivityApi.getActivityList("3","1","3",ProfileLocalStore.token, success = {
            bannerSetting(course_banner,it)
        })
    }

    /**
     * Pages are built by LocalImageHolderView from item_banner_course_layout, with two drawables
     * for the unfocused and focused page indicator.
     */
    private fun bannerSetting(course_banner: ConvenientBanner<AdsActivityResponse>, data: ArrayList<AdsActivityResponse>) {
        course_banner.a(object : CBViewHolderCreator {
            override fun createHolder(itemView: View?): Holder<*> {
                return LocalImageHolderView(itemView)
            }

            override fun getLayoutId(): Int {
                return R.layout.item_banner_course_layout
            }
        }, data)
            .a(intArrayOf(R.drawable.indicator_unfocused, R.drawable.indicator_focused))
        course_banner.a(true)
        course_banner.b(true)
        course_banner.a(4000L)


        // The click handler captures this call's data list, so position indexes the same list that
        // built the pages.
        course_banner.a(object : com.bigkoo.convenientbanner.b.b_2{
            override fun a(position: Int) {
                // The click is recorded with an empty callback, and navigation follows at once
                // without waiting for the result.
                ApiClient.NetworkApi.recordBannerClick(data[position].id,ProfileLocalStore.getUserId()) {}
                bannerToDetail(data[position])
            }
        })
    }

    /**
     * Type "1" items route inside the app by target; any other type opens WebActivity with the
     * target and the item's url.
     */
    private fun bannerToDetail(item: AdsActivityResponse) {
        if(item.type == "1"){
            // Fixed keywords open AllCourseActivity with index 1, 0 or 2, open the public live
            // page, or post an EventBusHelper event with code 3; any other target is parsed below.
            when(item.target){
                "jp" ->{
                    AllCourseActivity.startToActivity(activity!!,1)
                }
                "yh"->{
                    AllCourseActivity.startToActivity(activity!!,0)
                }
                "gkk"->{
                    // 公开课
                    startActivity(Intent(activity,PublicLiveCourseActivity::class.java))
                }
                "futk" ->{
                    EventBusHelper.post(MessageEvent<Any>(3))
                }
                "shsh"->{
                    AllCourseActivity.startToActivity(activity!!,2)
                }
                else ->{
                    // The target is split on underscores and the second part becomes the id, e.g.
                    // mock_12 gives examId 12 and vip_7 gives courseId 7; the checks use contains,
                    // so mock_ is tested before vip_, and anything else is treated as a course id.
                    if (item.target.contains("mock_")) {
                        //模拟考场
                        val list = item.target.split("_")
                        startActivity(
                                Intent(activity, ExamSignUpActivity::class.java)
                                        .putExtra("examId", list[1])
                        )
                    }else if(item.target.contains("vip_")){
                        //vip课
                        val list = item.target.split("_")
                        startActivity(
                                Intent(activity, ExPaperActivity::class.java)
                                        .putExtra("courseId", list[1])
                        )
                    }else{
                        //具体的id，用具体的详情页
                        startActivity(
                                Intent(activity, CourseDetailActivity::class.java)
                                        .putExtra("courseId",item.target)
                        )
                    }
                }
            }
        }else{
            WebActivity.open(activity!!, item.target, true, item.url)
        }
    }

    /**
     * initView must run before updateUI, since updateUI dereferences the image view stored there;
     * each page shows the item's imageUrl with welfare_activity_default as the default image.
     */
    class LocalImageHolderView(itemView: View?) : Holder<AdsActivityResponse>(itemView) {
        private var imageView: ImageView? = null
        override fun updateUI(data: AdsActivityResponse?) {
            ImageLoader.load(imageView!!,data!!.imageUrl,R.drawable.welfare_activity_default)
        }

        override fun initView(itemView: View?) {
            imageView = itemView?.findViewById(R.id.iv_banner)
        }

    }

    /**
     * Binds each recommended course row: teachers, title, price, an optional message and the
     * purchase count.
     */
    class CouresAdapter(resId: Int) : BaseQuickAdapter<RecommmendResult,BaseViewHolder>(resId) {

        override fun convert(helper: BaseViewHolder, item: RecommmendResult) {
            initTeacherList(helper, item)
            helper.setText(R.id.tv_course_title,item.title)
            // The price string is compared to "0.00" exactly, so only that form shows 免费 in green;
            // any other string is shown in orange after formatPrice.
            if(item.price == "0.00"){
                helper.setText(R.id.tv_course_price,"免费")
                helper.setTextColor(R.id.tv_course_price,mContext.resources.getColor(R.color.color_FF00B956))
            }else{
                helper.setTextColor(R.id.tv_course_price,mContext.resources.getColor(R.color.color_FFFF5900))
                val builder = SpannableStringBuilder("¥" + ToastHelper.formatPrice(item.price))
                // Shrinks only the first character, the ¥ sign, to 60% of the text size.
                builder.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                helper.setText(R.id.tv_course_price,builder)

            }

            helper.setText(R.id.tv_course_msg,item.msg)
            // Hidden when msg is null or empty, so the row shows no blank message line.
            if(TextUtils.isEmpty(item.msg)){
                helper.setVisible(R.id.tv_course_msg,false)
            }else{
                helper.setVisible(R.id.tv_course_msg,true)
            }
            val value = "已有"+item.buyCount+"人已购买"
            val text = SpannableString(value)
            // Colors the count between 已有 and 人, e.g. buyCount 25 gives 已有25人已购买 and the span
            // covers indexes 2 to 4, the digits 25.
            text.setSpan(ForegroundColorSpan(Color.parseColor("#FF770A")), 2, value.indexOf("人"), 0)
            helper.setText(R.id.tv_buy_num,text)

        }

        /**
         * Builds a new horizontal layout manager and HeadImageAdapter on every bind, then loads
         * item.teachers, so a recycled row shows only the teachers of its current course.
         */
        private fun initTeacherList(helper: BaseViewHolder, item: RecommmendResult) {
            val  collectionRecyview = helper.getView<RecyclerView>(R.id.name_recyview)
            val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            collectionRecyview.setLayoutManager(layoutManager)
            val nameAdapter = HeadImageAdapter(R.layout.item_course_name_img)
            collectionRecyview.adapter = nameAdapter
            nameAdapter.setNewData(item.teachers)
        }


    }

    class HeadImageAdapter(resId: Int) : BaseQuickAdapter<TeacherInfo,BaseViewHolder>(resId) {
        override fun convert(helper: BaseViewHolder, item: TeacherInfo) {

            // Loads the teacher avatar cropped to a circle, showing user_avatar_default until the
            // image arrives.
            Glide.with(mContext)
                    .load(item.avatar)
                    .apply(RequestOptions().circleCrop().placeholder(R.drawable.user_avatar_default))
                    .into(helper.getView<ImageView>(R.id.iv_head_icon))


            helper.setText(R.id.tv_name,item.name)
        }

    }

}
