/*
 * Turns each typed API method into one shared pipeline. A grouped object picks the path and form
 * fields, and call captures the reply type through a reified TypeToken. send then encodes the
 * form, runs the request on the pool, parses the envelope with Gson and posts one callback to the
 * main thread. All calls share the base url, one Gson, one thread pool and the main Handler. The
 * stored token is read when a method is called, so a login must be saved before the next request
 * can carry it.
 */
package com.jallevo.app.qqk.network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jallevo.app.qqk.course.ClassScheduleResponse
import com.jallevo.app.qqk.course.LiveCourseListResponse
import com.jallevo.app.qqk.course.MyCourseResponse
import com.jallevo.app.qqk.course.PackageListResponse
import com.jallevo.app.qqk.course.PackageResultListResponse
import com.jallevo.app.qqk.course.PackageTypeResponse
import com.jallevo.app.qqk.course.RecommendListResponse
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import java.io.File
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * The server's API. Every request is a POST to baseUrl + path with form fields (an upload sends the file as the
 * body and the fields in the query), plus the stored token. Replies are {"code":0,"msg":"","data":...}.
 * Requests run on a worker thread; callbacks run on the main thread. code != 0 or a failed request calls the
 * error callback where one is given (a failed request: -1, "网络错误").
 */
object ApiClient {
    /**
     * Paths are appended with no separator, so the value must end with a slash. It is read on
     * every request, so changing it affects only later calls.
     */
    var baseUrl = "http://127.0.0.1:8360/"
    private val gson = Gson()
    /**
     * A cached pool reuses idle threads and starts new ones as needed, so parallel requests do not
     * wait for each other.
     */
    private val executor = Executors.newCachedThreadPool()
    /**
     * Handler on the main looper; all callbacks are delivered from here.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * Default error callback that drops failures; methods given it stay silent when a request
     * fails.
     */
    private val NONE: (Int, String) -> Unit = { _, _ -> }

    object NetworkApi {
        /**
         * call<Any> parses the reply's data and drops it, but success still needs that data to be
         * present and non-null, as send requires.
         */
        fun sendSmsCode(phone: String, success: () -> Unit, error: (Int, String) -> Unit = NONE) =
            call<Any>("sms/send", mapOf("phone" to phone), error) { success() }
        fun verifySmsCode(phone: String, code: String, success: () -> Unit, error: (Int, String) -> Unit = NONE) =
            call<Any>("sms/verify", mapOf("phone" to phone, "code" to code), error) { success() }
        fun resetPassword(phone: String, password: String, success: () -> Unit, error: (Int, String) -> Unit = NONE) =
            call<Any>("user/reset_password", mapOf("phone" to phone, "password" to password), error) { success() }
        /**
         * There is no error parameter: failures are ignored, and success simply never runs.
         */
        fun getPublicInfo(success: (PublicInfoResponse) -> Unit) = call("public/info", mapOf(), NONE, success = success)
        fun checkVersionUpdate(versionCode: String, appType: String, success: (CheckVersionUpdateResponse) -> Unit) =
            call("app/version", mapOf("version_code" to versionCode, "app_type" to appType), NONE, success = success)
        fun getOrderList(page: String, success: (ArrayList<OrderListResponse>) -> Unit) =
            call("order/list", mapOf("page" to page), NONE, success = success)
        fun getHwPayInfo(orderId: String, success: (HWResponse) -> Unit, error: (Int, String) -> Unit = NONE) =
            call("order/pay/hw", mapOf("order_id" to orderId), error, success = success)
        fun getVivoPayInfo(orderId: String, success: (VivoPayInfoResponse) -> Unit, error: (Int, String) -> Unit = NONE) =
            call("order/pay/vivo", mapOf("order_id" to orderId), error, success = success)
        fun getMiPayInfo(orderId: String, success: (MiPayInfoResponse) -> Unit, error: (Int, String) -> Unit = NONE) =
            call("order/pay/mi", mapOf("order_id" to orderId), error, success = success)
        fun recordBannerClick(id: String, userId: String, success: () -> Unit) =
            call<Any>("banner/click", mapOf("id" to id, "user_id" to userId), NONE) { success() }
    }

    object ProfileUpdater {
        /**
         * EntryActivity waits on getUserInfo after login before leaving the login screen.
         */
        fun getUserInfo(onSuccess: (UserInfoResponse) -> Unit) = call("user/info", mapOf(), NONE, success = onSuccess)
        fun getUserTotalInfo(userId: String, onSuccess: (UserTotalInfoResponse) -> Unit) =
            call("user/total_info", mapOf("user_id" to userId), NONE, success = onSuccess)
        /**
         * Each wrapper passes onError through, so callers that omit it get NONE.
         */
        fun updateNickName(name: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit = NONE) = update("nickName", name, onSuccess, onError)
        fun updateMajor(major: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit = NONE) = update("major", major, onSuccess, onError)
        fun updateGender(id: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit = NONE) = update("gender", id, onSuccess, onError)
        fun updateJob(id: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit = NONE) = update("job", id, onSuccess, onError)
        fun updateEducation(id: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit = NONE) = update("education", id, onSuccess, onError)
        /** seconds: unix seconds as a string. */
        fun updateBirthday(seconds: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit = NONE) = update("birthday", seconds, onSuccess, onError)
        fun updateGraduateYear(year: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit = NONE) = update("graduateYear", year, onSuccess, onError)
        /** path: the uploaded file's path from uploadAvatar. */
        fun updateAvatar(path: String, onSuccess: () -> Unit) = update("avatar", path, onSuccess, NONE)
        /** Sends the image file at path; the reply holds its url and its server path. */
        fun uploadAvatar(path: String, onSuccess: (UploadResponse) -> Unit, onError: (String) -> Unit = {}) =
            call("user/avatar", mapOf("name" to File(path).name), { _, msg -> onError(msg) }, File(path), onSuccess)
        /**
         * All profile fields share one endpoint: the field name and value travel as form fields.
         */
        private fun update(field: String, value: String, onSuccess: () -> Unit, onError: (Int, String) -> Unit) =
            call<Any>("user/update", mapOf("field" to field, "value" to value), onError) { onSuccess() }
    }

    object CourseApi {
        /**
         * The explicit token here overrides the stored one, because send adds params after it.
         */
        fun getRecommendCourses(typeId: String, token: String, page: String, success: (RecommendListResponse) -> Unit) =
            call("course/recommend", mapOf("type_id" to typeId, "token" to token, "page" to page), NONE, success = success)
        fun getMyCourse(userId: String, token: String, success: (ArrayList<MyCourseResponse>) -> Unit) =
            call("course/mine", mapOf("user_id" to userId, "token" to token), NONE, success = success)
        fun getLiveCourseList(typeId: String, userId: String, page: String, pageSize: String, year: String, month: String,
                              order: String, isPublic: String, success: (LiveCourseListResponse) -> Unit) =
            call("course/live", mapOf("type_id" to typeId, "user_id" to userId, "page" to page, "page_size" to pageSize,
                    "year" to year, "month" to month, "order" to order, "is_public" to isPublic), NONE, success = success)
        /**
         * Returns the schedule tree as a list of top-level entries, each with its children.
         */
        fun getClassSchedule(id: String, success: (ArrayList<ClassScheduleResponse>) -> Unit) =
            call("course/schedule", mapOf("id" to id), NONE, success = success)
    }

    object PackageRepository {
        fun getPackageResult(type: String, order: String, page: String, flag: String, gradeId: String, token: String,
                             success: (PackageResultListResponse) -> Unit) =
            call("package/list", mapOf("type" to type, "order" to order, "page" to page, "flag" to flag,
                    "grade_id" to gradeId, "token" to token), NONE, success = success)
        /**
         * Shares package/list with getPackageResult; only class_type is added.
         */
        fun getClassPackageResult(type: String, order: String, page: String, flag: String, classType: String, gradeId: String,
                                  token: String, success: (PackageResultListResponse) -> Unit) =
            call("package/list", mapOf("type" to type, "order" to order, "page" to page, "flag" to flag,
                    "class_type" to classType, "grade_id" to gradeId, "token" to token), NONE, success = success)
        fun getPackageTypes(token: String, isPackage: String, success: (ArrayList<PackageTypeResponse>) -> Unit) =
            call("package/types", mapOf("token" to token, "is_package" to isPackage), NONE, success = success)
        fun loadPackages(productId: String, payTime: String, success: (ArrayList<PackageListResponse>) -> Unit) =
            call("package/mine", mapOf("product_id" to productId, "pay_time" to payTime), NONE, success = success)
    }

    object Account {
        /**
         * send adds the stored token to this request too.
         */
        fun login(phone: String, password: String, success: (LoginResponse) -> Unit, error: (Int, String) -> Unit = NONE) =
            call("user/login", mapOf("phone" to phone, "password" to password), error, success = success)
        /** The reply is the user's diamond count. */
        fun sync(userId: String, success: (String) -> Unit) = call("user/sync", mapOf("user_id" to userId), NONE, success = success)
        fun refresh(success: (LoginResponse) -> Unit) = call("user/refresh", mapOf(), NONE, success = success)
    }

    object Service {
        fun examCategory(success: (ArrayList<ExamCategoryResponse>) -> Unit) = call("exam/category", mapOf(), NONE, success = success)
    }

    object Vip {
        fun getExamVipInfo(courseId: String, success: (ExamVipInfoResponse) -> Unit) =
            call("vip/papers", mapOf("course_id" to courseId), NONE, success = success)
    }

    object ActivityApi {
        /** type: "3" the course-centre banner, "5" the activities. */
        fun getActivityList(type: String, page: String, pageSize: String, user: String, success: (ArrayList<AdsActivityResponse>) -> Unit) =
            call("activity/list", mapOf("type" to type, "page" to page, "page_size" to pageSize, "user" to user), NONE, success = success)
    }

    /**
     * reified T lets TypeToken<T> keep the full generic type, for example
     * ArrayList<MyCourseResponse>, so Gson builds typed elements rather than generic maps. The
     * later cast back to T is unchecked but matches what Gson built. The lambdas are noinline
     * because they are passed on to send.
     */
    internal inline fun <reified T> call(path: String, params: Map<String, String>, noinline error: (Int, String) -> Unit,
                                         file: File? = null, noinline success: (T) -> Unit) =
        send(path, params, file, object : TypeToken<T>() {}.type, error) { success(it as T) }

    @PublishedApi
    internal fun send(path: String, params: Map<String, String>, file: File?, type: Type,
                      error: (Int, String) -> Unit, success: (Any) -> Unit) {
        // Built on the caller's thread. Map plus keeps token first but lets a params token win: a
        // params token t and page 2 give "token=t&page=2". Keys and values are form-encoded in
        // UTF-8.
        val form = (mapOf("token" to ProfileLocalStore.token) + params).entries
            .joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
        executor.execute {
            val (code, msg, data) = try {
                // With a file, as uploadAvatar sends, the form moves into the query string because
                // the body carries the file.
                val c = URL(baseUrl + path + if (file != null) "?$form" else "").openConnection() as HttpURLConnection
                c.connectTimeout = 10_000
                c.readTimeout = 30_000
                c.requestMethod = "POST"
                // doOutput makes the connection send a body, which every POST here has.
                c.doOutput = true
                c.setRequestProperty("Content-Type",
                    if (file != null) "application/octet-stream" else "application/x-www-form-urlencoded; charset=UTF-8")
                // The whole file is read into memory before it is written.
                c.outputStream.use { it.write(file?.readBytes() ?: form.toByteArray()) }
                // A non-2xx status makes inputStream throw, and a body that is not a JSON object
                // or lacks code makes parsing throw; both end in the catch.
                val reply = JsonParser.parseString(c.inputStream.bufferedReader().use { it.readText() }).asJsonObject
                val code = reply.get("code").asInt
                // Data is parsed only for code 0; any other code carries the server's msg to the
                // error callback.
                val data: Any? = if (code == 0) gson.fromJson<Any>(reply.get("data"), type) else null
                // A code-0 reply whose data is absent or JSON null becomes the failed-request
                // error, so success never receives null.
                if (code == 0 && data == null) Triple(-1, "网络错误", null) else Triple(code, reply.get("msg").asString, data)
            } catch (e: Exception) {
                Triple(-1, "网络错误", null)
            }
            // Exactly one callback runs for each request, on the main thread.
            main.post { if (data != null) success(data) else error(code, msg) }
        }
    }
}
