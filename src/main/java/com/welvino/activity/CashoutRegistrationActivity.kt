/*
 * Runs a two-step cashout registration screen: the user first requests an OTP for a mobile number,
 * then fills the remaining form and submits it. Both steps validate input, build a JSON body that
 * also carries the stored userId and password, and pass it to execute with their own request code.
 * onResponseHandler routes each reply by that code. A successful OTP reply reveals the
 * registration section and relabels the button, and the click listener reads that label to choose
 * the next step. initialize must run before any request so that the stored credentials are loaded.
 */
package com.welvino.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.welvino.R
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import org.json.JSONException
import org.json.JSONObject

class CashoutRegistrationActivity : BaseActivity(){

    /**
     * The two request codes are how onResponseHandler tells a registration reply from an OTP
     * reply, so they must stay distinct.
     */
    private val REGISTER_REQUEST_CODE = 1002
    private val OTP_REQUEST_CODE = 1001
    /**
     * Filled from preferences in initialize and sent unchanged with both requests.
     */
    private var userId: String = ""
    private var password: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout_registration)

        initialize()
        setListener()
    }

    private fun setListener(){
        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            // The button label tells whether the OTP still has to be requested
            val button = findViewById<TextView>(R.id.tv_register)
            // After a successful OTP reply the label is set to the literal "Register", so from
            // then on any text other than send_otp leads to registerNow.
            if(button.text.toString() == getString(R.string.send_otp)){
                sendOTP()

            } else{
                registerNow()
            }
        }
    }

    private fun initialize(){
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)

        setHeader("Cashout Registration")
        // Loaded here, before any click can reach sendOTP or registerNow, so both requests carry
        // the stored values.
        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)
    }

    /**
     * Checks run in order and only the first failure is shown: connectivity, then an empty number,
     * then a length under 10. For example, "98765" has length 5 and triggers INVALID_MOBILE_ERROR.
     * No upper length bound is checked.
     */
    private fun sendOTP() {
        val isConnected = ConnectionDetector.isConnected(this@CashoutRegistrationActivity)
        val et_mobile = findViewById<TextInputEditText>(R.id.et_mobile)
        val mobile = et_mobile.getText().toString().trim()

        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)

        } else if (TextUtils.isEmpty(mobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)

        } else if (mobile.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)

        } else {
            showProgress()

            val postData = JSONObject()
            // A JSONException is only printed, and the request is still sent with whatever keys
            // were added before it.
            try {
                postData.put("MethodName", "outletregistrationotp")
                postData.put("UserID", userId)
                postData.put("Password", password)
                postData.put("Mobile", mobile)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(postData.toString(), OTP_REQUEST_CODE)
        }
    }
    /**
     * Reads all fields up front and then checks connectivity and each required field in a fixed
     * order (OTP, email, company, name, PAN, pincode, address), toasting only the first failure.
     */
    private fun registerNow() {
        val isConnected = ConnectionDetector.isConnected(this@CashoutRegistrationActivity)
        val et_otp = findViewById<TextInputEditText>(R.id.et_otp)
        val otp = et_otp.getText().toString().trim()

        val et_email = findViewById<TextInputEditText>(R.id.et_email)
        val email = et_email.getText().toString().trim()

        val et_company = findViewById<TextInputEditText>(R.id.et_company)
        val company = et_company.getText().toString().trim()

        val et_name = findViewById<TextInputEditText>(R.id.et_name)
        val name = et_name.getText().toString().trim()

        val et_pan_number = findViewById<TextInputEditText>(R.id.et_pan_number)
        val panNumber = et_pan_number.getText().toString().trim()

        val et_pincode = findViewById<TextInputEditText>(R.id.et_pincode)
        val pincode = et_pincode.getText().toString().trim()

        val et_address = findViewById<TextInputEditText>(R.id.et_address)
        val address = et_address.getText().toString().trim()

        val et_mobile = findViewById<TextInputEditText>(R.id.et_mobile)
        // The mobile number is read from the same field used for the OTP request and has no check
        // of its own in this method.
        val mobile = et_mobile.getText().toString().trim()

        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)

        } else if (TextUtils.isEmpty(otp)) {
            showValidationMessage(AppConstant.EMPTY_OTP_ERROR)

        } else if (TextUtils.isEmpty(email)) {
            showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR)

        } else if (TextUtils.isEmpty(company)) {
            showValidationMessage(AppConstant.EMPTY_COMPANY_ERROR_MESSAGE)

        } else if (TextUtils.isEmpty(name)) {
            showValidationMessage(AppConstant.EMPTY_OUTLET_NAME_ERROR_MESSAGE)

        } else if (TextUtils.isEmpty(panNumber)) {
            showValidationMessage(AppConstant.EMPTY_PAN_ERROR_MESSAGE)

        } else if (TextUtils.isEmpty(pincode)) {
            showValidationMessage(AppConstant.EMPTY_PINCODE_ERROR_MESSAGE)

        } else if (TextUtils.isEmpty(address)) {
            showValidationMessage(AppConstant.EMPTY_ADDRESS_ERROR_MESSAGE)

        } else {
            // The body sends the same credentials as the OTP request plus every form field, and
            // the reply arrives in onResponseHandler under REGISTER_REQUEST_CODE.
            showProgress()
            val postData = JSONObject()
            try {
                postData.put("MethodName", "outletregistration")
                postData.put("UserID", userId)
                postData.put("Password", password)
                postData.put("Otp", otp)
                postData.put("Email", email)
                postData.put("Company", company)
                postData.put("Name", name)
                postData.put("PanNumber", panNumber)
                postData.put("PinCode", pincode)
                postData.put("Address", address)
                postData.put("Mobile", mobile)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(postData.toString(), REGISTER_REQUEST_CODE)
        }
    }

    /**
     * Maps each validation code to a string resource and shows it as a toast. A code with no
     * branch here shows nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        when (errorCode) {
            AppConstant.INTERNET_FAILURE -> showToast(getString(R.string.internet_failure))
            AppConstant.EMPTY_OTP_ERROR -> showToast(getString(R.string.valid_otp_error_message))
            AppConstant.EMPTY_EMAIL_ERROR -> showToast(getString(R.string.email_error_message))
            AppConstant.EMPTY_COMPANY_ERROR_MESSAGE -> showToast(getString(R.string.empty_company_error_message))
            AppConstant.EMPTY_OUTLET_NAME_ERROR_MESSAGE -> showToast(getString(R.string.empty_outlet_name_error_message))
            AppConstant.EMPTY_PAN_ERROR_MESSAGE -> showToast(getString(R.string.empty_outlet_pan_error_message))
            AppConstant.EMPTY_PINCODE_ERROR_MESSAGE -> showToast(getString(R.string.empty_pincode_error_message))
            AppConstant.EMPTY_ADDRESS_ERROR_MESSAGE -> showToast(getString(R.string.empty_address_error_message))
            AppConstant.EMPTY_MOBILE_ERROR -> showToast(getString(R.string.empty_mobile_error_message))
            AppConstant.INVALID_MOBILE_ERROR -> showToast(getString(R.string.invalid_mobile_error_message))
        }
    }

    /**
     * A Status of "0" counts as success and shows the optional Description. Any other status reads
     * "message" with getString, which throws JSONException if the key is absent. Replies with an
     * unknown request code are ignored.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if(requestCode == REGISTER_REQUEST_CODE){
            val `object` = JSONObject(response)
            if (`object`.getString("Status") == "0") {
                val data = `object`.optString("Description")
                showToast(data)
                // A successful registration closes this screen.
                finish()

            } else {
                val msg = `object`.getString("message")
                showToast(msg)
            }

        } else if(requestCode == OTP_REQUEST_CODE){
            val `object` = JSONObject(response)
            if (`object`.getString("Status") == "0") {
                val data = `object`.optString("Description")
                showToast(data)
                // Shows the registration section and relabels the button, which switches the next
                // click from sendOTP to registerNow.
                findViewById<LinearLayout>(R.id.ll_register).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_register).setText("Register")
            } else {
                val msg = `object`.getString("message")
                showToast(msg)
            }
        }
    }

    /**
     * Errors from a request are not reported to the user by this override.
     */
    override fun onErrorHandler(err: Throwable) {
    }

}
