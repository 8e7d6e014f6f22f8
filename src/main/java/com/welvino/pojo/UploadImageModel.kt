package com.welvino.pojo

import com.google.gson.annotations.SerializedName

/**
 * Reply of the multipart UploadImage call. Status "0" means the file was stored under imagename.
 */
data class UploadImageModel(
    @SerializedName("Status")
    val status: String,
    @SerializedName("imagename")
    val imagename: String,
    @SerializedName("message")
    val message: String
)
