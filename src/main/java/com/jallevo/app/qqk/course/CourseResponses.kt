/*
 * Plain data holders that Gson fills from the server's data field, plus the tab entry the home's
 * tab bar takes. Numbers, prices and times arrive as strings, so screens convert them, for example
 * through ToastHelper.formatPrice or, after parsing to Int, formatDate.
 */
package com.jallevo.app.qqk.course

import com.flyco.tablayout.listener.CustomTabEntity

// The server's course replies, filled by Gson. Every field has a default; times are unix seconds.

/** A package or class in the all-courses lists. */
data class PackageResult(val id: String = "", val title: String = "", val startTime: String = "0",
                         val endTime: String = "0", val book: String = "0", val video: String = "0",
                         val buyNum: String = "0", val price: String = "0.00", val icon: String = "")

/**
 * Matches a data object whose list field holds the page's items.
 */
data class PackageResultListResponse(val list: ArrayList<PackageResult> = ArrayList())

/**
 * One entry of the list that getPackageTypes returns.
 */
data class PackageTypeResponse(val id: String = "", val gradeId: String = "", val name: String = "")

/** One package of a bought course; remainingTime in seconds. */
data class PackageListResponse(val productId: String = "", val title: String = "", val startDate: String = "0",
                               val endDate: String = "0", val lessonCount: String = "0", val remainingTime: String = "0")

/**
 * Used by both the live and the recommended course types for their teachers list.
 */
data class TeacherInfo(val name: String = "", val avatar: String = "")

data class LiveCourseResponse(val id: String = "", val title: String = "", val price: String = "0.00",
                              val msg: String = "", val startTime: String = "0",
                              val teachers: ArrayList<TeacherInfo> = ArrayList())

/**
 * Wraps live courses the same way, as the list field of the data object.
 */
data class LiveCourseListResponse(val list: ArrayList<LiveCourseResponse> = ArrayList())

data class RecommmendResult(val id: String = "", val title: String = "", val price: String = "0.00",
                            val msg: String = "", val buyCount: String = "0",
                            val teachers: ArrayList<TeacherInfo> = ArrayList())

data class RecommendListResponse(val list: ArrayList<RecommmendResult> = ArrayList())

/** A chapter, section or lesson of a course's schedule. */
data class ClassScheduleResponse(val id: String = "", val title: String = "",
                                 val children: ArrayList<ClassScheduleResponse> = ArrayList())

/**
 * A bought course; productId and payTime are what PackageListActivity receives to load its
 * packages.
 */
data class MyCourseResponse(val id: String = "", val title: String = "", val productId: String = "", val payTime: String = "")

/** A tab of the course screens: title and its icons when selected and not. */
class CourseTabEntity(private val title: String, private val selectedIcon: Int, private val unselectedIcon: Int) : CustomTabEntity {
    // The tab bar reads these three getters for each entry of the list given to setTabData.
    override fun getTabTitle(): String = title
    override fun getTabSelectedIcon(): Int = selectedIcon
    override fun getTabUnselectedIcon(): Int = unselectedIcon
}
