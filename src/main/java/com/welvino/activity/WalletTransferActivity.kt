/*
 * Lets the user send wallet money to another mobile number. Typing a ten-digit number starts a
 * lookup that fills the name label, and the submit button validates the form and posts a
 * "transferfunddownline" request. Both calls go through the inherited execute with their own
 * request codes, and onResponseHandler routes each reply by that code. A successful transfer
 * closes the screen.
 */
package com.welvino.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.welvino.R
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class WalletTransferActivity : BaseActivity() {

    /**
     * These codes tag outgoing calls so onResponseHandler can tell a transfer reply from a
     * contact-lookup reply, so they must differ from each other and from any other code checked
     * there.
     */
    private val TOPUP_TRANSFER_REQUEST_CODE = 1029
    private val CONTACT_DETAIL_REQUEST_CODE = 1038

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_transfer)
        setupProgressBar(findViewById(R.id.progressbar))
        initialize()
        setListener()
    }

    private fun setListener() {

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            transferTopup()
        }

        findViewById<TextInputEditText>(R.id.et_number).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The lookup fires only when the length is exactly 10. Any other length, such as 9
                // after deleting a digit, clears the name so an earlier match never stays beside
                // an edited number.
                if (s.toString().length == 10) {
                    getContactDetail(s.toString())
                }else{
                    findViewById<TextView>(R.id.tv_name).text =""
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

    }

    private fun initialize() {
        setHeader("Topup Transfer")
    }

    /**
     * Returns before showing progress when there is no connection. Otherwise the "contactdetail"
     * reply comes back through onResponseHandler under CONTACT_DETAIL_REQUEST_CODE.
     */
    private fun getContactDetail(toString: String) {

        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }

        showProgress()

        val obj = JSONObject()
        try {
            obj.put("MethodName", "contactdetail")
            obj.put("Mobile", toString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        execute(obj.toString(), CONTACT_DETAIL_REQUEST_CODE)
    }

    /**
     * The checks run in a fixed order (number, amount, remark, then connectivity) and only the
     * first failure is shown. For example, an empty number while offline shows just the
     * empty-mobile message.
     */
    private fun transferTopup() {
        val isConnected = ConnectionDetector.isConnected(this)

        val userId = getFromPrefs(AppConstant.MOBILE)
        val pwd = getFromPrefs(AppConstant.PASSWORD)
        val amount = findViewById<TextInputEditText>(R.id.et_amount).text.toString().trim()
        val number = findViewById<TextInputEditText>(R.id.et_number).text.toString().trim()
        val narration = findViewById<TextInputEditText>(R.id.et_remark).text.toString().trim()
        // A new UUID is made on every submit, so each tap sends a request with its own GUID.
        val randomUUID = UUID.randomUUID().toString()

        if (TextUtils.isEmpty(number)) {
            showValidationMessage(
                AppConstant.EMPTY_MOBILE_ERROR
            )
        } else if (TextUtils.isEmpty(amount)) {
            showValidationMessage(
                AppConstant.AMOUNT_ZERO_ERROR
            )
        } else if (TextUtils.isEmpty(narration)) {
            showValidationMessage(
                AppConstant.REMARK_MODE_ERROR
            )
        } else if (!isConnected) {
            showValidationMessage(
                AppConstant.INTERNET_FAILURE
            )
        } else {

            showProgress()

            val obj = JSONObject()
            try {
                obj.put("MethodName", "transferfunddownline")
                obj.put("UserID", userId)
                obj.put("Password", pwd)
                obj.put("ToMobileNumber", number)
                obj.put("Amount", amount)
                obj.put("Narration", narration)
                obj.put("GUID", randomUUID)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(obj.toString(), TOPUP_TRANSFER_REQUEST_CODE)
        }

    }


    /**
     * Maps an AppConstant code to its string resource and toasts it. A code not listed here shows
     * nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            showToast(getString(R.string.internet_failure))
        } else if (errorCode == AppConstant.EMPTY_MOBILE_ERROR) {
            showToast(getString(R.string.empty_mobile_error_message))
        } else if (errorCode == AppConstant.REMARK_MODE_ERROR) {
            showToast(getString(R.string.remark_error_message))
        } else if (errorCode == AppConstant.AMOUNT_ZERO_ERROR) {
            showToast(getString(R.string.amount_zero_message))
        }
    }

    override fun onResume() {
        // Runs on every return to this screen, before the base class's onResume.
        refreshBalance()
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        if (requestCode == TOPUP_TRANSFER_REQUEST_CODE) {
            val obj = JSONObject(response)

            val statusCode = obj.getString("Status")
            // A Status of "0" means success. The transfer then shows Description and finishes; on
            // failure it shows the message field and stays open.
            if ("0" == statusCode) {
                Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show()
                finish()
            } else {
                showToast(obj.getString("message"))
            }
        } else if (requestCode == CONTACT_DETAIL_REQUEST_CODE) {
            val obj = JSONObject(response)

            val statusCode = obj.getString("Status")
            if ("0" == statusCode) {
                // optString makes a missing Name show as an empty label. On failure, the server's
                // message is written into the same label instead.
                findViewById<TextView>(R.id.tv_name).text = obj.optString("Name")
            } else {
                findViewById<TextView>(R.id.tv_name).text = obj.getString("message")
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }
}
