/*
 * Turns a notification's data URI into a jump to an app screen, then closes itself. onCreate first
 * requires a logged-in user, otherwise it sends the user to EntryActivity. It then reads the
 * url_type and url_con query parameters. jumpToActivity maps them to a target Intent and starts it
 * if one matched.
 */
package com.huawei.android.hms.agent.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.jallevo.app.qqk.app.EntryActivity
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.question.vip.ExPaperActivity
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.jallevo.app.qqk.welfare.ExamActivity
import com.jallevo.app.qqk.welfare.ExamSignUpActivity

class HwNotificationActivity : BaseActivity() {
    companion object {
        const val TAG = "HwNotificationActivity"
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The login check comes before the URI is read, so a logged-out user always goes to
        // EntryActivity, whatever the link says.
        if (!ProfileLocalStore.isLogin()) {
            startActivity(Intent(this, EntryActivity::class.java))
            finish()
            return
        }
        val data = intent.data
        if (data != null) {
            val url_type = data.getQueryParameter("url_type")
            val url_con = data.getQueryParameter("url_con")
            Log.e(TAG, "----------->$url_type-------------->$url_con")
            // Missing parameters become empty strings, which match no branch in jumpToActivity, so
            // nothing is opened.
            jumpToActivity(this, url_type ?: "", url_con ?: "")

        }
    }

    /**
     * url_type selects the screen and url_con supplies its argument. For example, type "3" with
     * content "42" opens CourseDetailActivity with courseId "42". Type "4" opens WebActivity with
     * url_con as the page URL. Type "5" passes url_con as courseId to ExPaperActivity.
     */
    private fun jumpToActivity(context: Context, urlType: String, urlCon: String) {
        var intent: Intent? = null
        when (urlType) {
            "0" -> {
                //首页
                intent = Intent(context, MainActivity::class.java)
            }
            "1" -> {
                intent = Intent(context, ExamSignUpActivity::class.java)
                intent.putExtra("examId", urlCon)
            }
            "2" -> when (urlCon) {
                "jp" -> {
                    intent = Intent(context, AllCourseActivity::class.java)
                    intent.putExtra(AllCourseActivity.TYPE, 1)
                }
                "shsh" -> {
                    intent = Intent(context, AllCourseActivity::class.java)
                    intent.putExtra(AllCourseActivity.TYPE, 2)
                }
                "gkk" -> intent = Intent(context, PublicLiveCourseActivity::class.java)
                "mock" -> intent = Intent(context, ExamActivity::class.java)
                "yh" -> {
                    intent = Intent(context, AllCourseActivity::class.java)
                    intent.putExtra(AllCourseActivity.TYPE, 0)
                }
            }
            "3" -> {
                intent = Intent(context, CourseDetailActivity::class.java)
                intent.putExtra("courseId", urlCon)
            }
            "4" -> {
                intent = Intent(context, WebActivity::class.java)
                intent.putExtra(WebActivity.KEY_URL, urlCon)
            }
            "5" -> {
                intent = Intent(context, ExPaperActivity::class.java)
                intent.putExtra("courseId", urlCon)
            }
        }
        // An unknown type or content opens nothing.
        if (intent != null) context.startActivity(intent)
        // This activity closes whether or not a target was found, so it never stays in the back
        // stack.
        finish()
    }
}
