/*
 * Sends a support request. The header comes from the REDIRECT_FROM extra, falling back to
 * "Support", and getSupportDetail only wires the submit button. Each tap checks the subject and
 * description, then sends both with the stored user id and password via execute. A Status of "0"
 * closes the screen; otherwise the server's message is shown as a toast.
 */
package com.welvino.activity

import android.os.Bundle
import android.widget.ProgressBar
import com.welvino.R
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_support.*
import org.json.JSONException
import org.json.JSONObject

class SupportActivity : BaseActivity() {
    val SUPPORT_REQUEST_CODE = 10030

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        var screenName = intent.getStringExtra(AppConstant.REDIRECT_FROM)
        if (!screenName.isNullOrEmpty()) {
            setHeader(screenName)
        } else {
            setHeader("Support")
        }

        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        getSupportDetail()
    }

    private fun getSupportDetail() {
        // These prefs are read once, when the listener is set up, so every submit from this screen
        // sends those same values.
        val userId = getFromPrefs(AppConstant.USER_ID)
        val userPassword = getFromPrefs(AppConstant.PASSWORD)
        tv_submit.setOnClickListener {
            val subject = tie_subject.text!!
            val discription = tie_discription.text
            // The fields are checked in order, so an empty subject is reported before the
            // description is looked at.
            if (subject.length == 0) {
                showToast("Subject can not be blank.")
            } else if (discription!!.length == 0) {
                showToast("Description can not be blank.")
            } else {

                if (!ConnectionDetector.isConnected(this)) {
                    showToast(getString(R.string.internet_failure))
                } else {

                    showProgress()

                    var jsonobj = JSONObject()

                    try {
                        jsonobj.put("MethodName", "Support")
                        jsonobj.put("UserID", userId)
                        jsonobj.put("Password", userPassword)
                        jsonobj.put("Subject", subject)
                        // The key is spelled "Discription" and is sent exactly as written.
                        jsonobj.put("Discription", discription)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    execute(jsonobj.toString(), SUPPORT_REQUEST_CODE)
                }
            }
        }


    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // Any status other than "0", including a missing one, which optString reads as empty,
        // keeps the screen open and shows the message field.
        val json = JSONObject(response)
        if (json.optString("Status") == "0") {

            finish()

        } else {
            val message = json.optString("message")
            showToast(message)
        }
    }

    override fun onErrorHandler(err: Throwable) {
        println(err)
    }

}
