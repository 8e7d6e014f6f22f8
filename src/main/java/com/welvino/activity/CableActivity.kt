/*
 * Collects a cable customer ID and amount for an operator chosen on an earlier screen and hands a
 * prepared recharge request to PaymentActivity. The operator id, service type, name and logo URL
 * arrive as intent extras in onCreate before initialize() uses them. pay() validates the input,
 * builds the request JSON and reads the wallet balance from prefs. That balance is kept current by
 * onResume's refreshBalance(), whose reply onResponseHandler saves to prefs under
 * GET_BALANCE_REQUEST_CODE. onResponseHandler also turns recharge replies into status dialogs or
 * toasts.
 */
package com.welvino.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.welvino.R
import com.welvino.dialog.RechargeStatusDialog
import com.welvino.util.AppConstant
import com.welvino.util.ConnectionDetector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

class CableActivity : BaseActivity() {
    private var operatorId = ""
    private var serviceTypeCode = ""
    private var operatorName = ""
    private var operatorImage = ""
    /**
     * Request code matched in onResponseHandler to tell recharge replies apart from balance
     * replies.
     */
    private val MOBILE_RECHARGE_REQUEST_CODE = 1006
    private var balance = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The DTH layout is reused, so initialize() relabels its number field for a customer ID
        // and hides its circle spinner.
        setContentView(R.layout.activity_dth)
        val bar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(bar)
        // The caller must supply all four extras; if one is missing, `!!` throws and the screen
        // does not open.
        operatorId = intent.getStringExtra("OPERATOR_ID")!!
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")!!
        operatorName = intent.getStringExtra("OPERATOR_NAME")!!
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")!!
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Cable")

        val layout = findViewById<TextInputLayout>(R.id.til_mobile)
        layout.hint = "Enter Customer ID"

        val operatorLogo = findViewById<ImageView>(R.id.iv_operator_logo)
        setImagedata(operatorImage, operatorLogo, true)

        val operatorLabel = findViewById<TextView>(R.id.tv_operator_name)
        operatorLabel.text = operatorName
        val spinner = findViewById<Spinner>(R.id.circle_spinner)
        // The circle spinner is hidden because cable requests send an empty Circle.
        spinner.visibility = View.GONE
    }


    private fun setListener() {
        findViewById<AppCompatButton>(R.id.btn_recharge).setOnClickListener { pay() }
    }

    /**
     * Only the first failing check shows a message, so an empty customer ID with no network
     * reports just the empty ID.
     */
    private fun pay() {
        val connected = ConnectionDetector.isConnected(this)
        val userId = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val customerName = getFromPrefs(AppConstant.NAME)
        val guid = UUID.randomUUID().toString()
        val imeiNumber = getFromPrefs(AppConstant.IMEIid)
        val ipAddress = getFromPrefs(AppConstant.IPADDRESS)
        val customerId = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()
        val amount = findViewById<TextInputEditText>(R.id.et_amount).text.toString().trim()
        if (customerId.isEmpty())
            showValidationMessage(AppConstant.EMPTY_SUBSCRIBER_ID)
        else if (amount.isEmpty())
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        else if ((amount.toDoubleOrNull() ?: 0.0) == 0.0)
            showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
        else if (!connected)
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        else {
            val button = findViewById<AppCompatButton>(R.id.btn_recharge)
            // Coming back to this screen (onResume) turns the button back on.
            button.isEnabled = false
            showProgress()
            // Number carries the customer ID, and CustomerMobile reuses the logged-in user's
            // MOBILE pref. The bill, coupon and circle fields go out blank or "0".
            val `object` = JSONObject()
            try {
                `object`.put("MethodName", "RechargeRequest")
                `object`.put("UserID", userId)
                `object`.put("Password", password)
                `object`.put("Number", customerId)
                `object`.put("Amount", amount)
                `object`.put("Operator", operatorId)
                `object`.put("Circle", "")
                `object`.put("CANumber", "")
                `object`.put("Cycle", "")
                `object`.put("DueDate", "")
                `object`.put("Account", "")
                `object`.put("IPAddress", ipAddress)
                `object`.put("IMEINumber", imeiNumber)
                `object`.put("CustomerName", customerName)
                `object`.put("CustomerMobile", userId)
                `object`.put("CoupanCodeStr", "")
                `object`.put("CoupanAmount", "0")
                `object`.put("PromoCode", "")
                // A new UUID is made on each tap, so every press produces a request with its own
                // GUID.
                `object`.put("GUID", guid)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // This is the value last saved by the balance branch of onResponseHandler, refreshed
            // on every onResume.
            balance = getFromPrefs(AppConstant.BALANCE)

            startActivity(Intent(this, PaymentActivity::class.java).putExtra("OBJECT", `object`.toString()).putExtra("WALLET", balance.toDouble()).putExtra("AMOUNT", amount.toDouble()).putExtra("ServiceTypeCode", serviceTypeCode).putExtra("OperatorName", operatorName))
        }
    }

    override fun onResume() {
        // Runs on every return to this screen, for example back from PaymentActivity, so the
        // stored balance stays current and the recharge button that pay() disabled works again.
        refreshBalance()
        findViewById<AppCompatButton>(R.id.btn_recharge).isEnabled = true
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // A balance reply is a single object, while a recharge reply is an array, so each branch
        // parses it differently.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val `object` = JSONObject(response)
            // Status "0" means success. The balance is read from the first element of Data, and
            // optString yields "" if Balance is absent.
            if (`object`.getString("Status") == "0") {
                val array = `object`.getJSONArray("Data")
                val balanceObject = array.getJSONObject(0)
                val currentBalance = balanceObject.optString("Balance")
                saveIntoPrefs(AppConstant.BALANCE, currentBalance)
            } else {
                // Error replies carry their text under the lowercase key "message".
                val message = `object`.getString("message")
                showToast(message)
            }
        } else if (requestCode == MOBILE_RECHARGE_REQUEST_CODE) {
            val button = findViewById<AppCompatButton>(R.id.btn_recharge)
            button.isEnabled = true
            // Each element of the array gets its own dialog or toast, so a two-element reply shows
            // two of them.
            val replies = JSONArray(response)
            var i = 0
            val length = replies.length()
            while (i < length) {
                val reply = replies.getJSONObject(i)
                if (reply.getString("Status") == "0") {
                    val number = reply.getString("Number")
                    val amount = reply.getString("Amount")
                    val status = reply.getString("RechargeStatus")
                    val transactionId = reply.getString("TransactionID")
                    val dialog = RechargeStatusDialog.newInstance(transactionId, operatorName, number, amount, status)
                    dialog.show(supportFragmentManager)
                } else {
                    val message = reply.getString("message")
                    showToast(message)
                }
                i++
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

    /**
     * Maps a validation code to its string resource. A code not listed here shows nothing.
     */
    private fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE)
            showToast(getString(R.string.internet_failure))
        else if (errorCode == AppConstant.EMPTY_SUBSCRIBER_ID)
            showToast(getString(R.string.empty_customer_id))
        else if (errorCode == AppConstant.INVALID_SUBSCRIBER_ID_ERROR)
            showToast(getString(R.string.invalid_customer_id_error_message))
        else if (errorCode == AppConstant.EMPTY_AMOUNT_ERROR)
            showToast(getString(R.string.empty_amount_message))
        else if (errorCode == AppConstant.AMOUNT_ZERO_ERROR)
            showToast(getString(R.string.amount_zero_message))

    }
}
