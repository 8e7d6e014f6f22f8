/*
 * Collects an electricity bill payment form for one operator, checks it, and hands a prepared
 * "RechargeRequest" JSON to PaymentActivity instead of sending it from here. onCreate must first
 * read the operator extras, because initialize uses the operator name and image to fill the
 * header, logo and title. setListener then wires the pay button, which reads every field at click
 * time. onResponseHandler handles a JSON array of results, but only for request code 1008.
 */
package com.welvino.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.textfield.TextInputEditText
import com.welvino.R
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ElectricityActivity : BaseActivity() {
    private var operatorId = ""
    private var serviceTypeCode = ""
    private var operatorName = ""
    private var operatorImage = ""
    /**
     * Request code that onResponseHandler matches. Responses with any other code are ignored by
     * this activity.
     */
    private val ELECTRICITY_RECHARGE_REQUEST_CODE: Int = 1008
    private val TAG = ElectricityActivity::class.java.getSimpleName()
    /**
     * Wallet balance loaded from prefs in initialize. On submit it must parse as a Double, because
     * it is passed to PaymentActivity as the WALLET extra.
     */
    private var balance = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electricity)
        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressbar)
        // All four extras are forced non-null with !!, so starting this activity without any one
        // of them throws in onCreate. They must be read before initialize(), which uses
        // operatorName and operatorImage.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Electricity Bill Payment")
        balance = getFromPrefs(AppConstant.BALANCE)
        setImagedata(operatorImage, findViewById<ImageView>(R.id.iv_operator_logo), true)
        findViewById<TextView>(R.id.tv_operator_name).text = operatorName

        // Toggles the extra info section and its arrow icon
        findViewById<LinearLayout>(R.id.more_option).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The visibility of info_layout alone decides the toggle. GONE opens the section
                // and shows the up arrow. Any other value, including INVISIBLE, closes it and
                // shows the down arrow.
                if (findViewById<LinearLayout>(R.id.info_layout).visibility == View.GONE) {
                    findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_up_arrow)
                    findViewById<LinearLayout>(R.id.info_layout).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_down_arrow)
                    findViewById<LinearLayout>(R.id.info_layout).visibility = View.GONE
                }

            }
        })
    }

    private fun setListener() {
        findViewById<AppCompatButton>(R.id.btn_recharge).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val isInternetConnected = ConnectionDetector.isConnected(this@ElectricityActivity)
                val memberId: String = getFromPrefs(AppConstant.MOBILE)
                val password: String = getFromPrefs(AppConstant.PASSWORD)
                val customerName = findViewById<TextInputEditText>(R.id.et_cus_name).getText().toString().trim()
                val customerMobile = findViewById<TextInputEditText>(R.id.et_cus_mobile).getText().toString().trim()
                // A fresh random GUID is made on every click, so each submission carries its own
                // identifier in the payload.
                val guid = UUID.randomUUID().toString()
                val imei = getFromPrefs(AppConstant.IMEIid)
                val ipaddress: String = getFromPrefs(AppConstant.IPADDRESS)
                var consumerNumber = findViewById<TextInputEditText>(R.id.et_customer_acc_number).getText().toString().trim()
                var cycleNumber = findViewById<TextInputEditText>(R.id.et_billing_unit).getText().toString().trim()
                // The et_processing_cycle field supplies DueDate. This field and the customer name
                // and mobile are never validated, so they may be sent empty.
                var dueDate = findViewById<TextInputEditText>(R.id.et_processing_cycle).getText().toString().trim()
                var amount = findViewById<TextInputEditText>(R.id.et_bill_amount).getText().toString().trim()

                // Checks run in this order, and only the first failure is shown: consumer number,
                // billing unit, empty amount, amount "0", then connectivity. The zero check
                // compares text, so exactly "0" is rejected, while "00" moves on to the
                // connectivity check.
                if (consumerNumber.length == 0)
                    showValidationMessage(AppConstant.INVALID_CONSUMER_NUMBER_ERROR)

                else if (cycleNumber.length == 0)
                    showValidationMessage(AppConstant.INVALID_ACCOUNT_ERROR)

                else if (amount.length == 0)
                    showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)

                else if (amount == "0")
                    showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)

                else if (!isInternetConnected)
                    showValidationMessage(AppConstant.INTERNET_FAILURE)
                else {
                    showProgress()

                    // Payload for PaymentActivity. Circle is fixed to "1". The caNumber, Account,
                    // coupon and promo fields are fixed to empty or "0", and only the form values,
                    // credentials, device data and GUID vary.
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("MethodName", "RechargeRequest")
                        jsonObject.put("UserID", memberId)
                        jsonObject.put("Password", password)
                        jsonObject.put("Number", consumerNumber)
                        jsonObject.put("Amount", amount)
                        jsonObject.put("Operator", operatorId)
                        jsonObject.put("Circle", "1")
                        jsonObject.put("caNumber", "")
                        jsonObject.put("Cycle", cycleNumber)
                        jsonObject.put("DueDate",dueDate)
                        jsonObject.put("Account", "")
                        jsonObject.put("IPAddress", ipaddress)
                        jsonObject.put("IMEINumber", imei)
                        jsonObject.put("CustomerName", customerName)
                        jsonObject.put("CustomerMobile", customerMobile)
                        jsonObject.put("CoupanCodeStr", "")
                        jsonObject.put("CoupanAmount", "0")
                        jsonObject.put("PromoCode", "")
                        jsonObject.put("GUID", guid)
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    }

                    startActivity(
                        Intent(this@ElectricityActivity, PaymentActivity::class.java)
                            .putExtra("OBJECT", jsonObject.toString())
                            .putExtra("WALLET", balance.toDouble())
                            .putExtra("AMOUNT", amount.toDouble())
                            .putExtra("ServiceTypeCode", serviceTypeCode)
                            .putExtra("OperatorName", operatorName)
                    )
                }

            }
        })

    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        // The response is parsed as an array, and each element is handled in turn. Status "0"
        // shows Description and finishes the activity. Any other status toasts the lowercase
        // "message" key. A missing key throws JSONException, which is declared via @Throws.
        if (requestCode == ELECTRICITY_RECHARGE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject.getString("Status") == "0") {
                    Toast.makeText(this, jsonObject.getString("Description"), Toast.LENGTH_SHORT)
                        .show()
                    finish()
                } else {
                    showToast(jsonObject.getString("message"))
                }
            }
        }
    }

    /**
     * Maps a validation code to a string resource and toasts it. The when picks the first matching
     * branch, and any code not listed shows nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        val message: String
        when {
            errorCode == AppConstant.INTERNET_FAILURE -> {
                message = resources.getString(R.string.internet_failure)
                showToast(message)
            }
            errorCode == AppConstant.AMOUNT_LESS_THAN_10_MESSAGE -> {
                message = resources.getString(R.string.less_than_10_amount_error_message)
                showToast(message)
            }
            errorCode == AppConstant.EMPTY_AMOUNT_ERROR -> {
                message = resources.getString(R.string.empty_amount_message)
                showToast(message)
            }
            errorCode == AppConstant.AMOUNT_ZERO_ERROR -> {
                message = resources.getString(R.string.amount_zero_message)
                showToast(message)
            }
            errorCode == AppConstant.CIRCLE_ERROR -> {
                message = resources.getString(R.string.circle_error_message)
                showToast(message)
            }
            errorCode == AppConstant.INVALID_ACCOUNT_ERROR -> {
                message = resources.getString(R.string.account_error_message)
                showToast(message)
            }

            errorCode == AppConstant.INVALID_CONSUMER_NUMBER_ERROR -> {
                message = resources.getString(R.string.consumer_number_error_message)
                showToast(message)
            }
        }
    }

    /**
     * Errors reported here are ignored, and no message is shown.
     */
    override fun onErrorHandler(err: Throwable) {

    }


}
