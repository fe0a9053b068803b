/*
 * Wraps the UmcApi Retrofit service for signing in and changing a user's profile, with instances
 * obtained through AbsModel.getInstance. loginByAuth sends a flat string map. modUser builds a
 * multipart request from an optional icon file and text parts. Both map the response through
 * BaseFunc to a UserBean and subscribe via RetrofitFactory.toSubscribe, returning the
 * Subscription. modUser reads the uid from UserManager's userBean, so a user must already be
 * stored there.
 */
package cn.talrefen.jinju.model

import cn.talrefen.jinju.controllers.UserManager
import cn.talrefen.jinju.data.api.UmcApi
import cn.talrefen.jinju.data.protocol.umc.UserBean
import cn.talrefen.jinju.utilities.auth.AuthUtil

import com.velvitia.httpfinal.data.net.RetrofitFactory
import com.velvitia.httpfinal.model.AbsModel
import com.velvitia.httpfinal.rx.BaseFunc

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import rx.Subscriber
import rx.Subscription

class UmcModel : AbsModel() {
    companion object {
        fun getInstance(): UmcModel {
            return AbsModel.getInstance(UmcModel::class.java) as UmcModel
        }
    }

    private var umcApi = RetrofitFactory.getInstance().create(UmcApi::class.java)

    /**
     * type, account and a token without a uid are always sent. nick and iconUrl are added only
     * when non-null and non-empty.
     */
    fun loginByAuth(type: String, account: String, nick: String?, iconUrl: String?,
                    subscriber: Subscriber<UserBean>): Subscription {
        val map = HashMap<String, String>()
        map["authToken"] = AuthUtil.getAuthToken()
        map["type"] = type
        map["account"] = account
        if (nick.isNullOrEmpty().not()) {
            map["nick"] = nick!!
        }
        if (iconUrl.isNullOrEmpty().not()) {
            map["iconUrl"] = iconUrl!!
        }
        return RetrofitFactory.toSubscribe(umcApi.loginByAuth(map).map(BaseFunc()), subscriber)
    }



    fun modUser(nick: String?, iconPath: String?,
                subscriber: Subscriber<UserBean>): Subscription {
        // filePart stays null when the path is null or empty, the file is missing, or its length
        // is 0. Otherwise the file is sent as the "iconFile" part under its own name.
        val filePart: MultipartBody.Part? = if (iconPath.isNullOrEmpty()) {
            null
        } else {
            val file = File(iconPath)
            if(!file.exists() || file.length()<=0) {
                null
            } else {
                val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                MultipartBody.Part.createFormData("iconFile", file.name, body)
            }
        }
        val bodyMap = HashMap<String, RequestBody>()
        // The token is derived from the stored uid, which is also sent as the uid part.
        bodyMap["authToken"] = toRequestBody(AuthUtil.getAuthToken(UserManager.getInstance().userBean.uid.toString()))
        bodyMap["uid"] = toRequestBody(UserManager.getInstance().userBean.uid.toString())
        // A null or empty nick leaves the nick part out, so only the token, the uid and any icon
        // are sent.
        if (nick.isNullOrEmpty().not()) {
            bodyMap["nick"] = toRequestBody(nick!!)
        }
        return RetrofitFactory.toSubscribe(umcApi.modUser(filePart, bodyMap).map(BaseFunc()), subscriber)
    }
}
