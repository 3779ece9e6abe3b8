package com.jallevo.app.qqk.network

// The server's replies (the "data" of {"code","msg","data"}), filled by Gson. Every field has a default.

data class ExamCategoryResponse(val id: String = "", val name: String = "")

/** One mock paper; status "1" means done (it has a report). */
data class ExamInfoListResponse(val paperId: String = "", val title: String = "", val errorNum: String = "0",
                                val peopleNum: String = "0", val progress: String = "0", val status: String = "0",
                                val examLength: String = "0")

/** The mock papers of one course. */
data class ExamVipInfoResponse(val title: String = "", val list: ArrayList<ExamInfoListResponse> = ArrayList())

data class ExerciseQuestionResponse(val id: String = "")

/** Huawei pay order, as HWPayUtils puts it into a PayReq. */
data class HWResponse(val productName: String = "", val productDesc: String = "", val merchantId: String = "",
                      val applicationId: String = "", val amount: String = "", val requestId: String = "",
                      val country: String = "", val currency: String = "", val merchantName: String = "",
                      val sign: String = "")

data class OrderListResponse(val orderId: String = "", val title: String = "", val image: String = "",
                             val goodsType: String = "", val price: String = "", val orderTime: String = "",
                             val payEndTime: String = "", val waitingPay: Boolean = false,
                             val hasBook: Boolean = false, val hasVideo: Boolean = false)

data class CheckVersionUpdateResponse(val versionCode: String = "0", val versionName: String = "",
                                      val updateInfo: String = "", val forceUpdate: String = "0",
                                      val downloadUrl: String = "")

data class VivoPayInfoResponse(val orderNumber: String = "", val signature: String = "", val signMethod: String = "",
                               val vivoSignature: String = "", val money: String = "", val bizNo: String = "",
                               val accessKey: String = "")

data class MiPayInfoResponse(val bizNo: String = "", val payToken: String = "")

/** gender, job, education are ids; birthday is unix seconds ("" none); diamond is a count. */
data class UserInfoResponse(val userId: String = "", val username: String = "", val nickName: String = "",
                            val avatar: String = "", val phone: String = "", val gender: String = "",
                            val birthday: String = "", val job: String = "", val education: String = "",
                            val major: String = "", val graduateYear: String = "", val diamond: String = "",
                            val additional: String = "")

data class UserTotalInfoResponse(val dayCount: String = "0", val questionCount: String = "0", val sunbeamCount: String = "")

data class LoginResponse(val token: String = "", val userId: String = "")

data class PublicInfoResponse(val consultUrl: String = "", val bookUrl: String = "", val callPhone: String = "")

/** An uploaded file: url to show it, path to name it in later requests. */
data class UploadResponse(val url: String = "", val path: String = "")
