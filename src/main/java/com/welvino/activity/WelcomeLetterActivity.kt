/*
 * Fetches a page address from the server and shows it in a web view. onCreate inflates the layout
 * and calls initviews, which sets the header from the REDIRECT_FROM extra, sets up the progress
 * bar and calls getWelcomeLetter. That method posts a JSON body holding the MethodName extra plus
 * the stored user id and password through execute, tagged with WELCOME_REQUEST_CODE.
 * onResponseHandler parses the matching reply into BaseDataModel and, when Status is "0", loads
 * its url into the web view; any other status shows the server message as a toast.
 */
package com.welvino.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.ProgressBar
import com.google.gson.Gson
import com.welvino.R
import com.welvino.pojo.BaseDataModel
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import org.json.JSONException
import org.json.JSONObject

class WelcomeLetterActivity : BaseActivity() {

    val WELCOME_REQUEST_CODE = 1001



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_letter)

        initviews()
    }


    private fun initviews(){
        val heading = intent.getStringExtra(AppConstant.REDIRECT_FROM)
        // The !! throws if the activity was started without the REDIRECT_FROM extra.
        setHeader(heading!!)

        val pb = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(pb)

        getWelcomeLetter()


    }


     private fun getWelcomeLetter() {

        // When offline, only a toast appears and no request is sent.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            // If any put throws, the exception is only printed, and whatever fields were already
            // set are still posted.
            try {
                jsonObject.put("MethodName", intent.getStringExtra(AppConstant.MethodName))
                jsonObject.put("UserID", getFromPrefs(AppConstant.USER_ID))
                jsonObject.put("Password", getFromPrefs(AppConstant.PASSWORD))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val postData = jsonObject.toString()
            execute(postData, WELCOME_REQUEST_CODE)
        }
    }

    /**
     * Only INTERNET_FAILURE produces a toast; any other code is silently ignored.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            val msg = getString(R.string.internet_failure)
            showToast(msg)
        }
    }


    private fun setWebView(webView: WebView,urlPath : String)
    {
        val webSettings = webView.settings
        webView.settings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.javaScriptEnabled = true
        webView.isLongClickable = true
        webView.isHapticFeedbackEnabled = true
        webView.isFocusableInTouchMode = true
        // Swallow long presses on the web view
        webView.setOnLongClickListener { return@setOnLongClickListener true }

        webView.loadUrl(urlPath)


    }


    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == WELCOME_REQUEST_CODE) {

            val gson = Gson()
            val responseModel = gson.fromJson(response, BaseDataModel::class.java)

            // "0" is the success status here; any other value falls through to the server message.
            if (responseModel.Status == "0") {
                val wv = findViewById<WebView>(R.id.wv_welcome_letter)
                setWebView(wv,responseModel.url)
            } else {
                showToast(responseModel.message)
            }
        }
    }

    /**
     * Request errors are ignored here, so nothing is shown to the user.
     */
    override fun onErrorHandler(err: Throwable) {}




}
