/*
 * Declares the Retrofit endpoints for the account service: login with form fields, and profile
 * changes sent as a multipart request. Both return the resulting UserBean inside BaseResp.
 */
package cn.talrefen.jinju.data.api

import cn.talrefen.jinju.data.protocol.umc.UserBean

import com.velvitia.httpfinal.data.protocol.BaseResp

import kotlin.jvm.JvmSuppressWildcards

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

import rx.Observable

interface UmcApi {

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("https://b.account.example:8447/umc/services-ssl/bind!bindLogin.do")
    fun loginByAuth(
        @FieldMap map: Map<String, String>
    ): Observable<BaseResp<UserBean>>

    /**
     * 修改个人信息
     */
    @Multipart
    @POST("https://b.account.example:8447/umc/services-ssl/u!modUser.do")
    fun modUser(
        @Part filePart: MultipartBody.Part?,
        @PartMap filePartMap: @JvmSuppressWildcards Map<String, RequestBody>
    ): Observable<BaseResp<UserBean>>

}
