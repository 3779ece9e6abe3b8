package com.jallevo.app.qqk.user

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.jallevo.app.qqk.AppConfig
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.jallevo.app.qqk.network.UserInfoResponse
import com.solmevan.doctor.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The signed-in user's data, kept in the SharedPreferences file "profile".
 * Gender, job and education are stored as ids and read back as names.
 */
object ProfileLocalStore {
    private const val TOKEN = "token"
    private const val USER_ID = "user_id"
    private const val USER_NAME = "user_name"
    private const val PHONE = "phone"
    private const val AVATAR = "avatar"
    private const val NICK_NAME = "nick_name"
    private const val GENDER = "gender"
    private const val BIRTHDAY = "birthday"
    private const val JOB = "job"
    private const val EDUCATION = "education"
    private const val MAJOR = "major"
    private const val GRADUATE_YEAR = "graduate_year"
    private const val DIAMOND = "diamond"
    private const val ADDITIONAL = "additional"
    private const val EXAM_GOAL = "exam_goal"
    private const val EXAM_CATEGORY = "exam_category"
    private const val EXAM_CATEGORIES = "exam_categories"
    private const val PAY_SUCCESS_MODE = "pay_success_mode"
    private const val MI_LOGIN = "mi_login"

    private lateinit var context: Context

    /** Called from App.onCreate. */
    fun init(ctx: Context) {
        context = ctx.applicationContext
    }

    private val prefs: SharedPreferences
        get() = context.getSharedPreferences("profile", Context.MODE_PRIVATE)

    private fun str(key: String): String = prefs.getString(key, "") ?: ""

    private fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun isLogin(): Boolean = token.isNotEmpty()

    fun saveLogin(token: String, userId: String, phone: String) {
        prefs.edit().putString(TOKEN, token).putString(USER_ID, userId).putString(PHONE, phone).apply()
    }

    fun clear() = prefs.edit().clear().apply()

    val token: String get() = str(TOKEN)

    fun getUserId(): String = str(USER_ID)

    val userName: String get() = str(USER_NAME)

    fun getPhone(): String = str(PHONE)

    var avatar: String
        get() = str(AVATAR)
        set(value) = put(AVATAR, value)

    val nickName: String get() = str(NICK_NAME)

    fun saveNickName(s: String) = put(NICK_NAME, s)

    val major: String get() = str(MAJOR)

    fun saveMajor(s: String) = put(MAJOR, s)

    // The name at the stored id's index in the paired arrays, "" when none matches.
    private fun nameOf(key: String, idsRes: Int, namesRes: Int): String {
        val index = context.resources.getStringArray(idsRes).indexOf(str(key))
        val names = context.resources.getStringArray(namesRes)
        return if (index in names.indices) names[index] else ""
    }

    val gender: String get() = nameOf(GENDER, R.array.gender_ids, R.array.gender_names)

    fun setGender(id: String) = put(GENDER, id)

    val job: String get() = nameOf(JOB, R.array.job_ids, R.array.job_names)

    fun setJob(id: String) = put(JOB, id)

    val education: String get() = nameOf(EDUCATION, R.array.education_ids, R.array.education_names)

    fun setEducation(id: String) = put(EDUCATION, id)

    /** "yyyy-MM-dd" of the stored milliseconds, "" when none. */
    val birthday: String
        get() {
            val millis = prefs.getLong(BIRTHDAY, 0L)
            return if (millis == 0L) "" else SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))
        }

    fun setBirthday(millis: Long) = prefs.edit().putLong(BIRTHDAY, millis).apply()

    val graduateYear: String get() = str(GRADUATE_YEAR)

    fun setGraduateYear(year: String) = put(GRADUATE_YEAR, year)

    val hasAdditional: Boolean get() = additionalText.isNotEmpty()

    val additionalText: String get() = str(ADDITIONAL)

    fun getDiamondCount(): String = str(DIAMOND).ifEmpty { "0" }

    fun saveUserInfo(info: UserInfoResponse) {
        val edit = prefs.edit()
        // An empty id or phone from the server keeps the ones stored at login.
        if (info.userId.isNotEmpty()) edit.putString(USER_ID, info.userId)
        if (info.phone.isNotEmpty()) edit.putString(PHONE, info.phone)
        // The server sends the birthday in unix seconds; the store keeps milliseconds.
        edit.putLong(BIRTHDAY, (info.birthday.toLongOrNull() ?: 0L) * 1000)
        edit.putString(USER_NAME, info.username)
            .putString(NICK_NAME, info.nickName)
            .putString(AVATAR, info.avatar)
            .putString(GENDER, info.gender)
            .putString(JOB, info.job)
            .putString(EDUCATION, info.education)
            .putString(MAJOR, info.major)
            .putString(GRADUATE_YEAR, info.graduateYear)
            .putString(DIAMOND, info.diamond)
            .putString(ADDITIONAL, info.additional)
            .apply()
    }

    fun getExamGoal(): String = str(EXAM_GOAL)

    fun setExamGoal(name: String) = put(EXAM_GOAL, name)

    fun saveExamCategories(list: List<ExamCategoryResponse>) = put(EXAM_CATEGORIES, Gson().toJson(list))

    /** The id of the chosen exam category. */
    fun setExamCategory(id: String) = put(EXAM_CATEGORY, id)

    fun getPaySuccessMode(): Int = prefs.getInt(PAY_SUCCESS_MODE, 0)

    fun setMiLogin(b: Boolean) = prefs.edit().putBoolean(MI_LOGIN, b).apply()

    fun getPayAppType(): String = AppConfig.PAY_CHANNEL
}
