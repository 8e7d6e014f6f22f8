package com.welvino.pojo

import com.google.gson.annotations.SerializedName

/**
 * One element of the GetCompanyLogo reply, which is a JSON array.
 */
data class CompanyLogoResponse(
    @SerializedName("Status")
    var status: String? = null,
    @SerializedName("CompanyLogo")
    var companyLogo: String? = null,
    @SerializedName("message")
    var errorDescription: String? = null
)
