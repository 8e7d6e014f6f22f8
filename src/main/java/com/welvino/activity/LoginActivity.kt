/*
 * Runs the login screen: it reads the user id and password, checks them, and sends a JSON request
 * tagged with LOGIN_REQUEST_CODE through execute. The reply comes back to onResponseHandler. A
 * Status of "0" is mapped by Gson into LoginResponse, its fields are written to preferences, and
 * MainActivity is started while this screen finishes. The device IPv4 address is read once in
 * initialize and then reused by the request, the registration intent and the saved preferences.
 * onCreate must therefore run initialize before any login click can send a request.
 */
package com.welvino.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager

import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.razorpay.Checkout
import com.welvino.R
import com.welvino.dialog.ForgetPasswordDialog
import com.welvino.pojo.LoginResponse
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

import org.json.JSONException
import org.json.JSONObject

class LoginActivity : BaseActivity() {

    /**
     * onResponseHandler handles a reply only when it arrives with this code and ignores every
     * other code.
     */
    val LOGIN_REQUEST_CODE = 1001
    /**
     * Passed as the request code when alertAlert asks for READ_PHONE_STATE.
     */
    private var MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0
    val TAG = LoginActivity::class.java.simpleName
    /**
     * Used to show the forgot-password dialog from its click listener.
     */
    private var fragmentManager: FragmentManager = supportFragmentManager
    /**
     * Stays empty until initialize runs, and also stays empty when getMobileIPAddress finds no
     * usable address.
     */
    var ipAddress = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because setupProgressBar, initialize and setListener all
        // look up views in it.
        setContentView(R.layout.activity_login)

        val bar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(bar)

        initialize()
        setListener()
    }

    private fun initialize() {

        val imgURL = getFromPrefs(AppConstant.LOGO)

        val logo = findViewById<ImageView>(R.id.iv_logo)
        setImagedata(imgURL, logo, false)
        // The address is read only here, so a network change after the screen opens is not
        // reflected in later requests.
        ipAddress = getMobileIPAddress()

        //Init Razorpay gateway
        Checkout.preload(applicationContext)
    }

    private fun setListener() {

        val btnLogin = findViewById<AppCompatButton>(R.id.tv_server_login)
        btnLogin.setOnClickListener {
            doLogin()
        }

        val forgotPass: TextView = findViewById(R.id.tv_forgot_password)
        forgotPass.setOnClickListener {

            val dialog = ForgetPasswordDialog.newInstance()
            dialog.show(fragmentManager)
        }

        val tvRegDirect: TextView = findViewById(R.id.btn_register_nav)
        tvRegDirect.setOnClickListener {
            // Hands the cached address to registration under the "IPADDRESS" extra.
            startActivity(Intent(this, RegisterPlatinumActivity::class.java).putExtra("IPADDRESS",ipAddress))

        }
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside it, and only its positive button
     * triggers the READ_PHONE_STATE request.
     */
    private fun alertAlert(msg: String) {
        val dialog = AlertDialog.Builder(this)
            .setTitle("Permission Request")
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(android.R.string.yes) { dialog, which ->
                ActivityCompat.requestPermissions(
                    this@LoginActivity,
                    arrayOf(Manifest.permission.READ_PHONE_STATE),
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE
                )
            }

        dialog.show()
    }

    fun getMobileIPAddress(): String {
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        val ip = inetAddress.hostAddress
                        return ip
                    }
                }
            }
        } catch (ex: SocketException) {
            Log.e("IP Address", "Exception in Get IP Address: $ex")
        }
        return ""
    }

    /**
     * Checks run in a fixed order: empty user id, then empty password, then connectivity. If both
     * fields are blank, only the user-id message appears. Both values are trimmed, so a field
     * holding only spaces counts as empty.
     */
    fun doLogin() {
        val isOnline = ConnectionDetector.isConnected(this)
        val etUserId = findViewById<TextInputEditText>(R.id.et_email)
        val userId = etUserId.text.toString().trim()
        val etPassword = findViewById<TextInputEditText>(R.id.et_password)
        val password = etPassword.text.toString().trim()
        getAndroidId()

        if (userId.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_USER_ID_ERROR)
        } else if (password.isEmpty()) {
            showValidationMessage(AppConstant.EMPTY_PASSWORD_ERROR)
        } else if (!isOnline) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            // The progress bar appears only on the path that actually sends a request.
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "GetLoginDetails")
                obj.put("UserID", userId)
                obj.put("Password", password)
                obj.put("IPAddress",ipAddress)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val request = obj.toString()
            execute(request, LOGIN_REQUEST_CODE)
        }
    }

    /**
     * Displays the validation error for the given code as a toast.
     * @param errorCode - one of {AppConstant.INTERNET_FAILURE, AppConstant.EMPTY_USER_ID_ERROR, AppConstant.EMPTY_PASSWORD_ERROR}
     */
    private fun showValidationMessage(errorCode: Int) {

        // Any code other than these three shows nothing.
        if (errorCode == AppConstant.INTERNET_FAILURE) {

            val string = getString(R.string.internet_failure)
            showToast(string)
        } else if (errorCode == AppConstant.EMPTY_USER_ID_ERROR) {

            val string = getString(R.string.empty_user_id_error_message)
            showToast(string)
        } else if (errorCode == AppConstant.EMPTY_PASSWORD_ERROR) {

            val string = getString(R.string.empty_password_error_message)
            showToast(string)
        }
    }

    /**
     * Login response handler for user verification.
     * If everything is okay then saved user details in shared preference
     * and navigate to Main activity.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == LOGIN_REQUEST_CODE) {
            try {
                val obj = JSONObject(response)
                val status = obj.getString("Status")

                // Success is the string "0". For any other status, the server's "message" text is
                // shown, and if that key is missing the catch below reports an invalid reply.
                if (status == "0") {

                    val gson = Gson()
                    // Gson reparses the whole reply object, so top-level keys map onto
                    // LoginResponse fields.
                    val userModel = gson.fromJson(obj.toString(), LoginResponse::class.java)
                    updateUserInSharedPref(userModel)
                } else {
                    val msg = obj.getString("message")
                    showToast(msg)
                }

            } catch (e: Exception) {
                // Catches malformed JSON and a missing Status. It also catches a
                // NullPointerException thrown while saving, since updateUserInSharedPref runs
                // inside this try.
                e.printStackTrace()
                showToast(getString(R.string.invalid_reply_error))
            }
        }
    }

    /**
     * This method will be used for storing user info in the shared preference.
     */
    private fun updateUserInSharedPref(loginResponse: LoginResponse?) {

        // Each !! throws if that field is null. In that case, the keys written so far stay saved,
        // navigation never happens, and the caller shows the invalid-reply toast.
        saveIntoPrefs(AppConstant.USER_ID, loginResponse?.MemberID!!)
        saveIntoPrefs(AppConstant.NAME, loginResponse.Name!!)
        saveIntoPrefs(AppConstant.First_Name, loginResponse.FirstName!!)
        saveIntoPrefs(AppConstant.Last_Name, loginResponse.LastName!!)
        saveIntoPrefs(AppConstant.EMAIL, loginResponse.Email!!)
        saveIntoPrefs(AppConstant.MOBILE, loginResponse.Mobile!!)
        saveIntoPrefs(AppConstant.BALANCE, loginResponse.Balance!!)
        saveIntoPrefs(AppConstant.PICTURE, loginResponse.Picture!!)
        saveIntoPrefs(AppConstant.DATE_OF_BIRTH, loginResponse.DateOfBirth!!)
        saveIntoPrefs(AppConstant.PACKAGE_ID, loginResponse.PackageID!!)
        saveIntoPrefs(AppConstant.MEMBER_TYPE_ID, loginResponse.MemberTypeID!!)
        val etPassword = findViewById<TextInputEditText>(R.id.et_password)
        // The password is read again from the field when the reply arrives and is saved untrimmed,
        // unlike the trimmed value that was sent.
        saveIntoPrefs(AppConstant.PASSWORD, etPassword.text.toString())
        saveIntoPrefs(AppConstant.IPADDRESS, ipAddress)
        saveIntoPrefs(AppConstant.ADDRESS, loginResponse.Address!!)
        saveIntoPrefs(AppConstant.STATE_ID, loginResponse.state_id!!)
        saveIntoPrefs(AppConstant.CITY_ID, loginResponse.city_id!!)
        // City and state names are optional, and when one is null no write is made for that key.
        if (loginResponse.city_name != null) {
            saveIntoPrefs(AppConstant.CITY_NAME, loginResponse.city_name!!)
        }
        if (loginResponse.state_name != null) {
            saveIntoPrefs(AppConstant.STATE_NAME, loginResponse.state_name!!)
        }
        saveIntoPrefs(AppConstant.PINCODE, loginResponse.pincode!!)
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the login screen, so pressing back from MainActivity does not return
        // here.
        finish()
    }

    /**
     * The body is empty, so any error delivered here is dropped without a message.
     */
    override fun onErrorHandler(err: Throwable) {
    }
}
