/*
 * Stateless helpers the screens share for user messages, package and build info, handing off to
 * other apps, and turning server values into display text. The phone check uses matches, so the
 * whole string must fit; a space, a country prefix or a twelfth digit fails. An unknown channel
 * maps to "0". The date formatters widen seconds to Long before multiplying by 1000, so large
 * timestamps do not overflow Int. formatPrice and the date patterns use Locale.CHINA, which keeps
 * a dot as the decimal mark.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.widget.Toast
import com.jallevo.app.qqk.AppConfig
import com.solmevan.doctor.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Toasts, app and package info, and the formatters the screens share.
 */
object ToastHelper {

    fun showToast(message: String, context: Context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** 11 digits starting with 1. */
    fun isValidPhoneNumber(s: String): Boolean = Regex("1\\d{10}").matches(s)

    /**
     * Reads this app's own package; a null versionName is returned as an empty string.
     */
    fun getVersionName(ctx: Context): String =
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""

    /**
     * versionCode is deprecated in newer SDKs but is still read here, so the warning is
     * suppressed.
     */
    @Suppress("DEPRECATION")
    fun getVersionCode(ctx: Context): Int = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode

    fun openAppMarket(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        // Checking resolveActivity first avoids starting an intent no app can handle; without a
        // store app, the user gets a toast instead.
        if (intent.resolveActivity(activity.packageManager) == null) {
            showToast(activity.getString(R.string.view_no_market), activity)
        } else {
            activity.startActivity(intent)
        }
    }

    /** The market code of AppConfig.MARKET_CHANNEL. */
    fun getChannel(): String = when (AppConfig.MARKET_CHANNEL) {
        "huawei" -> "1"
        "vivo" -> "3"
        "xiaomi" -> "5"
        else -> "0"
    }

    /**
     * Hands the apk to the system installer. From Android 7 the file goes through the
     * FileProvider "<packageName>.fileprovider" declared in the manifest.
     */
    fun installApk(ctx: Context, path: String) {
        val file = File(path)
        val intent = Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Any failure, such as a missing provider or no installer, becomes a toast instead of a
        // crash.
        try {
            // From Android 7, file uris may not leave the app, so a content uri with a read grant
            // is used; older versions take the file uri directly.
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", file)
            } else {
                Uri.fromFile(file)
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            ctx.startActivity(intent)
        } catch (e: Exception) {
            showToast(ctx.getString(R.string.view_install_failed), ctx)
        }
    }

    /** "12.5" -> "12.50"; text that is no number counts as 0. */
    fun formatPrice(price: String): String = String.format(Locale.CHINA, "%.2f", price.toDoubleOrNull() ?: 0.0)

    /** Unix seconds as "yyyy.MM.dd". */
    fun formatDate(seconds: Int): String = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(Date(seconds * 1000L))

    /** Unix seconds as "yyyy-MM-dd HH:mm". */
    fun formatTime(seconds: Int): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(seconds * 1000L))

    /** A remaining time in seconds: whole days, else hours, else minutes. */
    fun formatRemaining(seconds: Int): String = when {
        // For example, 90000 gives 1 day, 7200 gives 2 hours and 59 gives 0 minutes. Only whole
        // units are shown, by integer division, and negative input shows 0 minutes.
        seconds >= 86400 -> "${seconds / 86400}天"
        seconds >= 3600 -> "${seconds / 3600}小时"
        else -> "${maxOf(seconds, 0) / 60}分钟"
    }
}
