/*
 * Shows the about screen with the app name followed by "V" and the version name. Tapping that
 * label repeatedly adds build type, flavor and version code on a new line.
 */
package com.jallevo.app.qqk.app

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.jallevo.app.qqk.AppConfig
import com.jallevo.app.qqk.base.BaseActivity
import com.solmevan.doctor.R

class AboutActivity : BaseActivity() {

    /**
     * Counts taps on the version label. It is never reset, so the taps need not be consecutive
     * within any time window.
     */
    private var clickTimes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { this.finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_about_us)
        var versionName = getString(R.string.app_name) + "V"
        versionName += AppConfig.VERSION_NAME
        findViewById<TextView>(R.id.about_name).text = versionName
        // nine taps on the version label reveal the build details
        findViewById<TextView>(R.id.about_name).setOnClickListener {
            clickTimes++
            if (clickTimes >= 9) {
                var text = findViewById<TextView>(R.id.about_name).text.toString()
                text += "\nbuild ${AppConfig.BUILD_TYPE} ${AppConfig.FLAVOR_NAME} ${AppConfig.VERSION_CODE}"
                findViewById<TextView>(R.id.about_name).text = text
                // Removing the listener keeps the build line from being appended again on every
                // later tap.
                findViewById<TextView>(R.id.about_name).setOnClickListener(null)
            }
        }
    }
}
