package com.welvino.util.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welvino.pojo.CompanyLogoResponse

import io.reactivex.Observable

/**
 * Server calls whose reply is parsed here rather than by the screen.
 */
class AppApiHelper {

    private val requestInterface: RequestInterface = ApiClient.getClient().create(RequestInterface::class.java)

    /**
     * The GetCompanyLogo reply is a JSON array; each element carries its own Status.
     */
    fun getCompanyLogo(request: String): Observable<List<CompanyLogoResponse>> {
        return requestInterface.performServerRequest(request).map { body ->
            Gson().fromJson<List<CompanyLogoResponse>>(body.string(), object : TypeToken<List<CompanyLogoResponse>>() {}.type)
        }
    }
}
