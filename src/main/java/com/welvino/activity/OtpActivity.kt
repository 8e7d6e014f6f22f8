/*
 * Runs the one-time-password step of registration. The JSON request object, mobile number, name
 * and password arrive as intent extras, and initialize stores them in fields before any request is
 * sent. It asks the server for a code at once and again on each resend tap. Submitting adds the
 * typed code to the stored object and sends it. A reply with Status "0" copies the member profile
 * into prefs and opens MainActivity. Both requests go through execute with their own request code,
 * which onResponseHandler uses to tell the replies apart.
 */
package com.welvino.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.welvino.R
import com.welvino.pojo.LoginResponse
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import org.json.JSONException
import org.json.JSONObject

class OtpActivity : BaseActivity() {
    /**
     * Request body received from the previous screen; submitOtp adds fields to this same object on
     * each submit.
     */
    private lateinit var obj: JSONObject
    private var fragmentManager: FragmentManager = supportFragmentManager
    val TAG = OtpActivity::class.java.simpleName
    val SUBMIT_OTP_REQUEST_CODE = 1004
    val GET_OTP_REQUEST_CODE = 1003
    /**
     * Written into prefs on success together with ipAddress.
     */
    var IMEINumber = ""
    var ipAddress = ""
    private var MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0
    private var mobile:String=""
    private var name:String=""
    private var password:String=""



    /**
     * initialize runs before the listeners are set, so mobile, name and obj are filled before any
     * click can send a request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)
        initialize()
        setClickListeners()
    }

    private fun initialize() {
        setHeader("OTP")
        setupProgressBar(findViewById(R.id.progressbar))
        // Each extra is forced non-null, so starting this screen without all four extras throws
        // here; obj then throws JSONException if the string is not valid JSON.
        var jsonObj = intent.getStringExtra("OBJECT")!!
        mobile = intent.getStringExtra("NUMBER")!!
        name = intent.getStringExtra("NAME")!!
        password = intent.getStringExtra("PASSWROD")!!
        obj = JSONObject(jsonObj)
        getOtp()

    }

    private fun setClickListeners() {
       findViewById<TextView>(R.id.tv_resend_otp).setOnClickListener(object :View.OnClickListener{
           override fun onClick(p0: View?) {
               getOtp()
           }
       })
        findViewById<AppCompatButton>(R.id.btn_submit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                submitOtp()
            }
        })
    }

    /**
     * Checks in order: an empty code is reported before connectivity, so with both problems only
     * the empty-code toast appears.
     */
    private fun submitOtp() {
      var isInternetAvailable=ConnectionDetector.isConnected(this)
     var otp:String=findViewById<EditText>(R.id.et_otp).text.toString().trim()
        if (otp.isEmpty()){
            showValidationMessage(AppConstant.EMPTY_OTP_ERROR)
        }else if (!isInternetAvailable){
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }else{
            showProgress()
            try {
                // JSONObject.put replaces existing keys, so repeated submits overwrite MethodName
                // and otp rather than adding duplicates.
                obj.put("MethodName","getregistrationList")
                obj.put("otp",otp)
            }catch (e:JSONException){
                e.printStackTrace()
            }
         val request = obj.toString()
            execute(request,SUBMIT_OTP_REQUEST_CODE)
        }


    }



    /**
     * Builds a fresh object on each call, so the registration data in obj is not sent with the
     * code request.
     */
    private fun getOtp() {
        var isInternetAvailable=ConnectionDetector.isConnected(this)
        if (!isInternetAvailable){
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }else{
            showProgress()
            var obj=JSONObject()
            try {
                obj.put("MethodName","send_Otp")
                obj.put("mobile_no",mobile)
                obj.put("name",name)
            }catch (e:JSONException){
                e.printStackTrace()
            }
            val request = obj.toString()
            execute(request,GET_OTP_REQUEST_CODE)
        }
    }

    /**
     * Any parsing failure, missing key or null profile field in either branch lands in the catch
     * and shows the invalid-reply toast instead of navigating.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        try {
            if (requestCode==SUBMIT_OTP_REQUEST_CODE){
                var json= JSONObject(response)
                var registrationResponse= Gson().fromJson(json.toString(),LoginResponse::class.java)
                // Status is compared as the string "0"; any other value, including a missing one,
                // shows errorDescription.
                if (registrationResponse.Status=="0"){
                    updateUserInSharedPref(registrationResponse)
                }else{
                    showToast(registrationResponse.errorDescription!!)
                }


            }else if (requestCode==GET_OTP_REQUEST_CODE){
                val json= JSONObject(response)
                // Both branches show the server message; only a non-"0" status also closes this
                // screen, returning to the previous one.
                if (json.getString("Status")=="0"){
                    showToast(json.getString("message"))
                }else{
                    showToast(json.getString("message"))
                    finish()
                }
            }

        }catch (e:Exception){
            e.printStackTrace()
            showToast(getString(R.string.invalid_reply_error))
        }
    }

    /**
     * Each profile field is forced non-null, so one null field throws part-way and the save ends
     * in onResponseHandler's catch without opening MainActivity.
     */
    private fun updateUserInSharedPref(registrationResponse: LoginResponse?) {
         saveIntoPrefs(AppConstant.USER_ID,registrationResponse?.MemberID!! )
         saveIntoPrefs(AppConstant.NAME, registrationResponse.Name!!)
         saveIntoPrefs(AppConstant.First_Name, registrationResponse.FirstName!!)
         saveIntoPrefs(AppConstant.Last_Name, registrationResponse.LastName!!)
         saveIntoPrefs(AppConstant.EMAIL, registrationResponse.Email!!)
         saveIntoPrefs(AppConstant.MOBILE, registrationResponse.Mobile!!)
         saveIntoPrefs(AppConstant.BALANCE, registrationResponse.Balance!!)
         saveIntoPrefs(AppConstant.ADDRESS, registrationResponse.Address!!)
         saveIntoPrefs(AppConstant.PICTURE, registrationResponse.Picture!!)
         saveIntoPrefs(AppConstant.DATE_OF_BIRTH, registrationResponse.DateOfBirth!!)
         saveIntoPrefs(AppConstant.PACKAGE_ID, registrationResponse.PackageID!!)
         saveIntoPrefs(AppConstant.MEMBER_TYPE_ID, registrationResponse.MemberTypeID!!)
         saveIntoPrefs(AppConstant.PASSWORD, password)
         saveIntoPrefs(AppConstant.IMEIid, IMEINumber)
        saveIntoPrefs(AppConstant.IPADDRESS, ipAddress)
        // finish after startActivity removes this screen, so Back from MainActivity does not
        // return to the code entry.
        var i=Intent(this,MainActivity::class.java)
           startActivity(i)
        finish()
    }

    /**
     * Codes other than the two handled show nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE){
            showToast(getString(R.string.internet_failure))
        }else if (errorCode==AppConstant.EMPTY_OTP_ERROR){
          showToast(getString(R.string.empty_otp_error_message))
        }
    }

    /**
     * Every transport error is reported as an internet failure, whatever its cause.
     */
    override fun onErrorHandler(err: Throwable) {
        showToast(getString(R.string.internet_failure))
    }
}
