/*
 * Shows profile fields read from ProfileLocalStore as titled rows and lets the user change each
 * one. Nickname and major open UserProfileEditActivity and are refreshed in onActivityResult.
 * Gender, job and education use a ProfileChoiceListDialogFragment, while birthday and graduation
 * year use a date picker. For these, the new value goes through ApiClient.ProfileUpdater, and only
 * inside that call's lambda is it written to ProfileLocalStore and shown in its row. Each
 * successful change sets RESULT_OK on this activity, so its caller can tell that something was
 * edited.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.base.BaseActivity
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_user_profile.*
import kotlinx.android.synthetic.main.include_additional_profile.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class UserProfileActivity : BaseActivity() {
    companion object {
        /**
         * Request codes tell the two edit screens apart in onActivityResult, so they must stay
         * distinct.
         */
        private const val REQUEST_MODIFY_NICK_NAME = 1
        private const val REQUEST_MODIFY_MAJOR = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)

        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_my_document)

        //昵称
        profile_nick_name.setTitle(R.string.label_nick_name)
        // Each row shows the stored value once, at creation, and is later refreshed only by the
        // handlers below.
        profile_nick_name.setItemValue(ProfileLocalStore.nickName)
        profile_nick_name.setOnClickListener {
            val i = Intent(this, UserProfileEditActivity::class.java)
            i.putExtra(UserProfileEditActivity.KEY_TYPE, UserProfileEditActivity.TYPE_NICK_NAME)
            // The current value is passed so the edit screen can start from it.
            i.putExtra(UserProfileEditActivity.KEY_OLD_CONTENT, ProfileLocalStore.nickName)
            startActivityForResult(i, REQUEST_MODIFY_NICK_NAME)
        }

        //性别
        profile_gender.setTitle(R.string.label_gender)
        profile_gender.setItemValue(ProfileLocalStore.gender)
        profile_gender.setOnClickListener {
            val f = ProfileChoiceListDialogFragment.newGenderInstance()
            f.setOnChoiceListener {
                // The store, the row and the result are updated only inside the lambda passed to
                // updateGender, not as soon as an option is chosen.
                ApiClient.ProfileUpdater.updateGender(it.id, {
                    // The store is given the option's id, while the row shows its name.
                    ProfileLocalStore.setGender(it.id)
                    profile_gender.setItemValue(it.name)
                    // Once set, RESULT_OK stays in place even if later edits are cancelled.
                    setResult(Activity.RESULT_OK)
                })
            }
            // The tag string is only the fragment manager's name for this dialog.
            f.show(supportFragmentManager, "TAG_GENDER")
        }

        //出生年月
        profile_birthday.setTitle(R.string.label_birthday)
        profile_birthday.setItemValue(ProfileLocalStore.birthday)
        profile_birthday.setOnClickListener { openBirthdayPicker() }

        //职业
        profile_job.setTitle(R.string.label_job)
        profile_job.setItemValue(ProfileLocalStore.job)
        profile_job.setOnClickListener {
            val f = ProfileChoiceListDialogFragment.newJobInstance()
            f.setOnChoiceListener {
                // Job follows the same pattern as gender: send the id, then store the id and show
                // the name.
                ApiClient.ProfileUpdater.updateJob(it.id, {
                    ProfileLocalStore.setJob(it.id)
                    profile_job.setItemValue(it.name)
                    setResult(Activity.RESULT_OK)
                })
            }
            f.show(supportFragmentManager, "TAG_JOB_OR_SCHOOL")
        }

        //学历
        profile_education.setTitle(R.string.label_education)
        profile_education.setItemValue(ProfileLocalStore.education)
        profile_education.setOnClickListener {
            val f = ProfileChoiceListDialogFragment.newEducationInstance()
            f.setOnChoiceListener {
                // Education follows the same pattern as gender and job.
                ApiClient.ProfileUpdater.updateEducation(it.id, {
                    ProfileLocalStore.setEducation(it.id)
                    profile_education.setItemValue(it.name)
                    setResult(Activity.RESULT_OK)
                })
            }
            f.show(supportFragmentManager, "TAG_EDUCATION")
        }

        //专业
        profile_major.setTitle(R.string.label_major)
        profile_major.setItemValue(ProfileLocalStore.major)
        profile_major.setOnClickListener {
            val i = Intent(this, UserProfileEditActivity::class.java)
            i.putExtra(UserProfileEditActivity.KEY_TYPE, UserProfileEditActivity.TYPE_MAJOR)
            i.putExtra(UserProfileEditActivity.KEY_OLD_CONTENT, ProfileLocalStore.major)
            startActivityForResult(i, REQUEST_MODIFY_MAJOR)
        }

        //毕业年份
        profile_graduate_year.setTitle(R.string.label_graduate_year)
        profile_graduate_year.setItemValue(ProfileLocalStore.graduateYear)
        profile_graduate_year.setOnClickListener { openGraduateYearPicker() }

        //附加信息
        if (ProfileLocalStore.hasAdditional) {
            val includeAdditional = View.inflate(this@UserProfileActivity, R.layout.include_additional_profile, null)
            profile_additional_layout.removeAllViews()
            profile_additional_layout.addView(includeAdditional)
            // additional_count belongs to the included layout, so it can only be reached after the
            // view is added above.
            additional_count.text = ProfileLocalStore.additionalText
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The returned Intent is never read. Each row is refreshed from ProfileLocalStore instead,
        // so the edit screen must have saved the value there.
        when (requestCode) {
            REQUEST_MODIFY_NICK_NAME -> {
                if (resultCode == Activity.RESULT_OK) {
                    profile_nick_name.setItemValue(ProfileLocalStore.nickName)
                    setResult(Activity.RESULT_OK)
                }
            }
            REQUEST_MODIFY_MAJOR -> {
                if (resultCode == Activity.RESULT_OK) {
                    profile_major.setItemValue(ProfileLocalStore.major)
                    setResult(Activity.RESULT_OK)
                }
            }
        }
    }

    /**
     * 打开出生日期选择控件
     */
    private fun openBirthdayPicker() {
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            val timeInMillis = date.time
            // A date after the current moment is rejected with a toast, and nothing is sent.
            if (System.currentTimeMillis() < timeInMillis) {
                ToastHelper.showToast("出生日期不得超过当前时间", this)
            } else {
                // The server receives whole seconds as a string. For example, 1500000000123 ms
                // becomes "1500000000".
                ApiClient.ProfileUpdater.updateBirthday((timeInMillis / 1000).toString(), {
                    // The store is given milliseconds, and the row then reads back its birthday
                    // value.
                    ProfileLocalStore.setBirthday(timeInMillis)
                    profile_birthday.setItemValue(ProfileLocalStore.birthday)
                    setResult(Activity.RESULT_OK)
                })
            }
        }).setType(booleanArrayOf(true, true, true, false, false, false))
                .b(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
                .c(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
                .build()
        // The picker opens at the current date.
        pvTime.setDate(Calendar.getInstance())
        pvTime.d()
    }

    /**
     * 打开毕业年份选择控件
     */
    private fun openGraduateYearPicker() {
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            val year = SimpleDateFormat("yyyy", Locale.PRC).format(date)
            // The year string is stored locally only after the lambda passed to updateGraduateYear
            // runs.
            ApiClient.ProfileUpdater.updateGraduateYear(year, {
                ProfileLocalStore.setGraduateYear(year)
                profile_graduate_year.setItemValue(ProfileLocalStore.graduateYear)
                setResult(Activity.RESULT_OK)
            })
        }).setType(booleanArrayOf(true, false, false, false, false, false))
                .b(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
                .c(ContextCompat.getColor(this, R.color.colorPrimaryGreen))
                .build()
        // The picker opens at the current year.
        pvTime.setDate(Calendar.getInstance())
        pvTime.d()
    }
}
