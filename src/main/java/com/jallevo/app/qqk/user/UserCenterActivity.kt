/*
 * The "mine" screen: it shows profile data and study counts, lets the user upload a new avatar,
 * and offers rows that open other screens. onCreate wires every click handler and fetches the
 * customer-service link once. onStart refetches counts and the profile each time the screen
 * becomes visible; the profile is saved into ProfileLocalStore before showUserInfo reads it back.
 * onActivityResult reacts to the profile and settings screens and also forwards every result to
 * the UMeng share API.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.app.LoadingDialog
import com.jallevo.app.qqk.app.SettingActivity
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.MyCourseActivity
import com.jallevo.app.qqk.network.ApiClient.ProfileUpdater
import com.jallevo.app.qqk.network.ApiClient.NetworkApi
import com.jallevo.app.qqk.payment.GetDiamondActivity
import com.jallevo.app.qqk.payment.OrderListActivity
import com.jallevo.app.qqk.question.StudyRecordActivity
import com.jallevo.app.qqk.widget.SettingItemView
import com.jallevo.app.rx.base.image.ImagePickCallback
import com.jallevo.app.rx.base.image.ImagePicker
import com.solmevan.doctor.R
import com.umeng.socialize.UMShareAPI

class UserCenterActivity : BaseActivity() {
    companion object {
        /**
         * Request codes that onActivityResult uses to tell which launched screen is returning.
         */
        private const val OPEN_PROFILE = 0
        private const val OPEN_SETTING = 1
        const val TAG = "UserCenterActivity"
    }

    /**
     * Stays empty until the getCustomService request succeeds; the customer-service row passes
     * whatever value it holds at tap time.
     */
    private var consultUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_mine)

        findViewById<ImageView>(R.id.toolbar_setting).setOnClickListener {
            // Launched for a result so that onActivityResult can close this screen too when
            // settings returns RESULT_OK.
            startActivityForResult(Intent(this, SettingActivity::class.java), OPEN_SETTING)
        }

        findViewById<ImageView>(R.id.user_avatar).setOnClickListener {
            ImagePicker.pick(this, object : ImagePickCallback {
                override fun onResult(result: List<String>) {
                    // Only the first picked path is uploaded; an empty result does nothing and
                    // shows no loading dialog.
                    if (result.isNotEmpty()) {
                        LoadingDialog.setLoading(this@UserCenterActivity, true)
                        // Upload the picked image, then store it as the new avatar and refresh the profile
                        ProfileUpdater.uploadAvatar(result[0], { response ->
                            ProfileLocalStore.avatar = response.url
                            // updateAvatar gets the server path, while the local store already
                            // holds the URL; the full profile is refetched and redrawn only after
                            // this call answers.
                            ProfileUpdater.updateAvatar(response.path) {
                                ProfileUpdater.getUserInfo { info ->
                                    ProfileLocalStore.saveUserInfo(info)
                                    showUserInfo()
                                }
                            }
                            // Hides the dialog as soon as the upload succeeds, without waiting for
                            // updateAvatar or getUserInfo, so the avatar redraw can come after the
                            // dialog is gone.
                            LoadingDialog.setLoading(this@UserCenterActivity, false)
                        }, {
                            // Upload failure only hides the dialog; the stored avatar is left
                            // unchanged.
                            LoadingDialog.setLoading(this@UserCenterActivity, false)
                        })
                    }
                }
            })
        }

        findViewById<SettingItemView>(R.id.user_doc).apply {
            setTitle(R.string.label_my_document)
            setIcon(R.drawable.ic_profile)
            setOnClickListener {
                // Inside apply, `this` is the SettingItemView, so the activity is named
                // explicitly; OPEN_PROFILE lets the result handler redraw the header.
                this@UserCenterActivity.startActivityForResult(Intent(this@UserCenterActivity, UserProfileActivity::class.java), OPEN_PROFILE)
            }
        }

        findViewById<SettingItemView>(R.id.user_exam).apply {
            setTitle(R.string.label_exam_goal)
            setIcon(R.drawable.ic_flag)
            setOnClickListener {
                startActivity(Intent(this@UserCenterActivity, ExamGoalActivity::class.java))
            }
        }

        findViewById<SettingItemView>(R.id.user_diamond).apply {
            setTitle(R.string.label_make_diamond)
            setIcon(R.drawable.ic_diamond)
            setOnClickListener {
                startActivity(Intent(this@UserCenterActivity, GetDiamondActivity::class.java))
            }
        }

        findViewById<SettingItemView>(R.id.user_vip).apply {
            setTitle(R.string.label_my_vip_power)
            setIcon(R.drawable.ic_vip)
            setOnClickListener { }
        }

        findViewById<SettingItemView>(R.id.user_order).apply {
            setTitle(R.string.label_my_order)
            setIcon(R.drawable.ic_order)
            setOnClickListener {
                startActivity(Intent(this@UserCenterActivity, OrderListActivity::class.java))
            }
        }

        findViewById<SettingItemView>(R.id.user_coupon).apply {
            setTitle(R.string.label_my_course)
            setIcon(R.drawable.lable_my_course)
            setOnClickListener {
                startActivity(Intent(this@UserCenterActivity, MyCourseActivity::class.java))
            }
        }

        findViewById<SettingItemView>(R.id.user_report).apply {
            setTitle(R.string.label_learn_report)
            setIcon(R.drawable.mine_learn_report)
            setOnClickListener {
                startActivity(Intent(this@UserCenterActivity, StudyRecordActivity::class.java))
            }
        }

        findViewById<SettingItemView>(R.id.user_share).apply {
            setTitle(R.string.label_recommend_to_friends)
            setIcon(R.drawable.ic_share)
            setOnClickListener {
                val dialog = ShareListDialogFragment.newInstance(this@UserCenterActivity, 5)
                dialog.show(supportFragmentManager, "ShareListDialogFragment")
            }
        }

        findViewById<SettingItemView>(R.id.user_cs).apply {
            setTitle(R.string.label_online_customer_service)
            setIcon(R.drawable.ic_custom_service)
            setOnClickListener {
                // consultUrl is read at click time, so it reflects the latest getPublicInfo reply
                // rather than the value at setup.
                WebActivity.start(this@UserCenterActivity, consultUrl)
            }
        }

        // Fetched once per creation, unlike the profile and counts, which are refreshed in
        // onStart.
        getCustomService()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the counts update when the user comes back from another
        // screen; the request is keyed by the stored user id.
        ProfileUpdater.getUserTotalInfo(ProfileLocalStore.getUserId()) {
            findViewById<TextView>(R.id.user_day_count).text = it.dayCount
            findViewById<TextView>(R.id.user_question_count).text = it.questionCount
            // An empty sunbeam count is shown as "0"; the day and question counts are shown as
            // returned.
            findViewById<TextView>(R.id.user_sunbeam_count).text = if (it.sunbeamCount == "") "0" else it.sunbeamCount
        }
        // Saving before showUserInfo matters because showUserInfo reads only from
        // ProfileLocalStore.
        ProfileUpdater.getUserInfo({ info ->
            ProfileLocalStore.saveUserInfo(info)
            showUserInfo()
        })
    }

    private fun getCustomService() {
        NetworkApi.getPublicInfo({
            // Appends the stored user name as a query parameter, e.g. base "…/chat" with user "u1"
            // gives "…/chat?username=u1".
            consultUrl = "${it.consultUrl}?username=${ProfileLocalStore.userName}"
        })
    }

    /**
     * Makes no network call; it redraws from ProfileLocalStore, so callers refresh the store first
     * when they need new data.
     */
    private fun showUserInfo() {
        // An empty stored avatar falls back to the bundled default drawable.
        if (ProfileLocalStore.avatar == "") {
            ImageLoader.loadResource(findViewById<ImageView>(R.id.user_avatar), R.drawable.user_avatar)
        } else {
            ImageLoader.loadUrl(findViewById<ImageView>(R.id.user_avatar), ProfileLocalStore.avatar)
        }
        // When the nickname is empty, the user name is shown in its place.
        findViewById<TextView>(R.id.user_nick_name).text = if (ProfileLocalStore.nickName.isEmpty()) ProfileLocalStore.userName else ProfileLocalStore.nickName
        // The diamond count comes from the local store, so it changes only when saveUserInfo has
        // run.
        findViewById<TextView>(R.id.user_diamond_count).text = ProfileLocalStore.getDiamondCount()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            OPEN_PROFILE -> {
                // A cancelled profile screen leaves the header as it is.
                if (resultCode == Activity.RESULT_OK) {
                    showUserInfo()
                }
            }
            OPEN_SETTING -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Passes RESULT_OK on to whoever launched this screen before closing it.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }

        // Called for every request code after the switch, so the share SDK receives the results of
        // its own flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
