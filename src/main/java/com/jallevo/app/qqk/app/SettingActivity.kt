/*
 * Builds the settings screen and wires each row to an action: changing the password, clearing the
 * image cache, checking for a new version, rating, feedback, about and logout. The version check
 * asks the server for the latest build. If that build's code is higher than the installed one, it
 * opens a dialog whose button calls downloadApk. downloadApk picks a URL for the current channel,
 * downloads into the external download folder and reports progress back into the same dialog. A
 * finished download is installed only after isSignedLikeThisApp confirms it has this app's package
 * name and signing set.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.FragmentActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.network.CheckVersionUpdateResponse
import com.jallevo.app.qqk.user.ModifyPasswordActivity
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.jallevo.app.qqk.view.NewVersionDialog
import com.jallevo.app.qqk.widget.ProfileItemView
import com.solmevan.doctor.R
import java.io.File

class SettingActivity : BaseActivity() {
    /**
     * Created in onCreate before any click can reach it, and reused by both the version-check
     * callback and the download listener, so progress appears in the dialog the user confirmed.
     */
    private lateinit var updateDialog: NewVersionDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_setting)

        //修改密码
        findViewById<ProfileItemView>(R.id.setting_modify_password).setTitle(R.string.label_modify_password)
        findViewById<ProfileItemView>(R.id.setting_modify_password).setItemValue(ProfileLocalStore.getPhone())
        findViewById<ProfileItemView>(R.id.setting_modify_password).setOnClickListener {
            startActivity(Intent(this, ModifyPasswordActivity::class.java))
        }

        //清理缓存
        findViewById<ProfileItemView>(R.id.setting_clear_cache).setTitle(R.string.label_clear_cache)
        findViewById<ProfileItemView>(R.id.setting_clear_cache).setItemValue(ImageLoader.calculateCacheSize(this))
        findViewById<ProfileItemView>(R.id.setting_clear_cache).setOnClickListener {
            ImageLoader.clearCache(this)
            // Writes a fixed "0MB" label rather than measuring the cache again after clearing.
            findViewById<ProfileItemView>(R.id.setting_clear_cache).setItemValue("0MB")
            ToastHelper.showToast("已清除缓存", this)
        }
        updateDialog = NewVersionDialog(this,R.style.CustomDialog)

        //检查更新
        findViewById<ProfileItemView>(R.id.setting_check_version).setTitle(R.string.label_check_version)
        findViewById<ProfileItemView>(R.id.setting_check_version).setItemValue("当前版本V" + ToastHelper.getVersionName(this))
        findViewById<ProfileItemView>(R.id.setting_check_version).setOnClickListener {
            // The installed code is sent as a string, and the response's code is compared
            // numerically. For example, a server "42" against an installed 41 opens the dialog,
            // while "41" shows the up-to-date toast.
            val versionCode = ToastHelper.getVersionCode(this).toString()
            ApiClient.NetworkApi.checkVersionUpdate(versionCode,ProfileLocalStore.getPayAppType()) { res ->
                if (Integer.parseInt(res.versionCode) > ToastHelper.getVersionCode(this)) {
                    updateDialog.setUpdateInfo(res.updateInfo)
                    // Any forceUpdate other than "0", such as "1", marks the update as mandatory.
                    updateDialog.setMustUpdate(res.forceUpdate != "0")
                    // The click handler captures this response, so the download uses the URL and
                    // versionName of the version just shown.
                    updateDialog.setUpdateClick {
                        downloadApk(res)
                    }
                    updateDialog.show()
                }else{
                    ToastHelper.showToast("当前已是最新版本", this)
                }
            }
        }

        //去App商店评分
        findViewById<ProfileItemView>(R.id.setting_comment_store).setTitle(R.string.label_comment_store)
        findViewById<ProfileItemView>(R.id.setting_comment_store).setOnClickListener {
            ToastHelper.openAppMarket(this)
        }

        //评论
        findViewById<ProfileItemView>(R.id.setting_comment_app).setTitle(R.string.label_comment_app)
        findViewById<ProfileItemView>(R.id.setting_comment_app).setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }

        //关于
        findViewById<ProfileItemView>(R.id.setting_about).setTitle(R.string.label_about)
        findViewById<ProfileItemView>(R.id.setting_about).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }

        //退出
        findViewById<Button>(R.id.setting_logout).setOnClickListener {
            // Logout runs only after the user confirms.
            DialogHelper.showConfirm(this,"确定要退出") {
                exitApp()
            }
        }
    }

    /**
     * 下载最新版本APK
     * @param res 服务器返回的最新版本信息
     */
    private fun downloadApk(res: CheckVersionUpdateResponse) {
        val sdCardRoot = Environment.getExternalStorageDirectory()
        val downloadDir = File(sdCardRoot, "download")
        val destFile = File(downloadDir, "QQK_" + res.versionName + ".apk")
        // Comparing canonical paths rejects a versionName that would place the file outside the
        // download folder, such as one containing "../". In that case the update is abandoned with
        // the failure toast.
        if (destFile.canonicalFile.parentFile != downloadDir.canonicalFile) {
            ToastHelper.showToast("更新失败，请重试", this)
            return
        }
        val dest = destFile.absolutePath

        // For channels "1", "3" and "5", a trailing ".apk" is removed and a channel tag plus
        // ".apk" is appended, so "x/app.apk" becomes "x/app-<tag>.apk". Any other channel
        // downloads the server URL unchanged.
        val urlBase = res.downloadUrl.removeSuffix(".apk")
        val channel = ToastHelper.getChannel()

        val downloadUrl:String = when(channel) {
            "1" -> urlBase + "-huawei.apk"
            "3" -> urlBase + "-vivo.apk"
            "5" -> urlBase + "-xiaomi.apk"
            else -> res.downloadUrl
        }

        FileDownloader.download(downloadUrl, dest, object : DownloadListener {
            override fun onSuccess() {
                // The file is installed only if it passes the signature check. Otherwise it is
                // deleted, so a rejected archive does not stay in the download folder.
                if (isSignedLikeThisApp(dest)) {
                    ToastHelper.installApk(this@SettingActivity, dest)
                } else {
                    File(dest).delete()
                    ToastHelper.showToast("更新失败，请重试", this@SettingActivity)
                }
            }

            // A true success means the download finished and closes the dialog. Otherwise the
            // value is shown as the dialog's progress.
            override fun onProgress(success: Boolean, progress: Int) {
                Log.e(TAG, "---------------->" + progress + "-------------------->" + success);
                if (success) {
                    updateDialog.dismiss()
                } else {
                    updateDialog.setUpdateProgress(progress)
                }
            }

            override fun onFailure() {
                ToastHelper.showToast("更新失败，请重试",this@SettingActivity)
            }
        })
    }

    /**
     * GET_SIGNATURES and the signatures field are deprecated platform APIs, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private fun isSignedLikeThisApp(path: String): Boolean {
        // Each lookup that yields null rejects the archive, whether the file cannot be parsed or
        // either side has no signature list.
        val archive = packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES) ?: return false
        // An archive for a different package is rejected even if it carries the same signatures.
        if (archive.packageName != packageName) return false
        val archiveSigs = archive.signatures ?: return false
        val ownSigs = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures ?: return false
        // Comparing sets ignores order. An archive with no signatures is rejected even if this
        // app's list were also empty.
        return archiveSigs.isNotEmpty() && archiveSigs.toSet() == ownSigs.toSet()
    }

    companion object {
        /**
         * Log tag used by the progress callback.
         */
        const val TAG = "SettingActivity"
    }
}
