package com.welvino.util.network

import com.welvino.pojo.UploadImageModel

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface RequestInterface {

    /**
     * Posts the request JSON text as the form field "Request". The reply is the raw JSON text.
     */
    @FormUrlEncoded
    @POST("service")
    fun performServerRequest(@Field("Request") request: String): Observable<ResponseBody>

    /**
     * Uploads one image part; the server picks its handler from the "method" part.
     */
    @Multipart
    @POST("upload")
    fun fileUpload(@Part file: MultipartBody.Part, @Part method: MultipartBody.Part): Call<UploadImageModel>
}
